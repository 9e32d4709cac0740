/*
 * Drives a finished cash ride from its invoice to the feedback screen and checks that the screen
 * shows the trip's driver, time and distance, that a rating is required and then sent, and that
 * the favourite heart follows the server's answers. The @Before step waits for FeedbackFragment
 * and keeps the backend's trip object, which later assertions read again after the app's requests
 * have changed it. Both tests rely on InvoiceChatBase for sign-in, the home activity and the
 * polling helper waitFor.
 */
package com.jalnoria.eber;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends InvoiceChatBase {
    /**
     * The backend's current trip, held from setup so the rating test can read the driver_rating
     * and review that the server stores into it.
     */
    private JsonObject trip;

    @Before
    public void toFeedback() throws Exception {
        // A cash ride (payment type 1) is used, which in InvoiceTest shows no dialog in front of
        // the invoice, so Done can be pressed at once.
        toInvoice(1);
        trip = backend.currentTrip();
        // Done submits the invoice, and the feedback fragment only appears after that, hence the
        // wait.
        clickDone();
        waitFor(() -> fragment("FeedbackFragment"));
    }

    @Test
    public void showsDriverAndTripAndSendsTheRating() throws Exception {
        assertEquals("Ravi Kumar", text(home, R.id.tvDriverFullName));
        // Time is shown as a whole number of minutes, and distance as the server's string plus km.
        assertEquals(trip.get("trip_time").getAsInt() + " mins", text(home, R.id.tvTripTime));
        assertEquals(trip.get("distance").getAsString() + " km", text(home, R.id.tvTripDistance));
        // Pressing Done before a rating is set sends nothing and only shows a toast.
        home.findViewById(R.id.btnFeedBackDone).performClick();
        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) home.findViewById(R.id.etComment)).setText("Smooth ride");
        // The next usergiverating request is made to fail, so the first real send only closes its
        // progress dialog; the second click then succeeds and returns to the map.
        backend.failNext.add("usergiverating");
        home.findViewById(R.id.btnFeedBackDone).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.btnFeedBackDone).performClick();
        waitFor(() -> fragment("MapFragment"));
        // The rating and comment reached the server, which stored them on the held trip object.
        assertEquals(4, trip.get("driver_rating").getAsDouble(), 0);
        assertEquals("Smooth ride", trip.get("review").getAsString());
    }

    /**
     * Returns the resource id the favourites icon's drawable was created from, so icons are
     * compared by resource rather than by pixels.
     */
    private int heart() {
        return shadowOf(((ImageView) home.findViewById(R.id.ivFavourites)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks the server directly, with the test's own user and token, how many favourite drivers it
     * holds.
     */
    private int favourites() throws Exception {
        return post("get_favourite_driver", "{user_id:'" + userId + "',token:'" + token + "'}")
                .getAsJsonArray("providers").size();
    }

    @Test
    public void heartFollowsTheServersAnswer() throws Exception {
        // The heart starts as the stroke icon, and each tap toggles it only after the server
        // answers, which the server count confirms.
        assertEquals(R.drawable.ic_favorite_strock, heart());
        home.findViewById(R.id.llFavourite).performClick();
        waitFor(() -> heart() == R.drawable.ic_favorite_fill);
        assertEquals(1, favourites());
        home.findViewById(R.id.llFavourite).performClick();
        waitFor(() -> heart() == R.drawable.ic_favorite_strock);
        assertEquals(0, favourites());
        // Signing in again gives a new token, but the app's preferences keep the old one, so the
        // next tap is refused with Error 451 and the heart and the server list stay unchanged.
        token = post("userslogin", "{country_phone_code:'+91',phone:'" + phone() + "',login_by:'manual',"
                + "password:'secret1'}").getAsJsonObject("user_detail").get("token").getAsString();
        home.findViewById(R.id.llFavourite).performClick();
        waitFor(() -> "Error 451".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_favorite_strock, heart());
        assertEquals(0, favourites());
    }
}
