/*
 * Tests of asking for a ride from the home screen, with trips held by the backend the tests share.
 * choose prepares a pickup, the default type, a destination and its fare, and request presses the
 * request button and checks that waiting has started. The tests then end the wait in four ways: a
 * driver accepts, the user cancels in the waiting dialog, the server cancels the trip, or the
 * request is refused because a trip is already open. After each path, checks confirm that the
 * progress dialog and the scheduler flag were cleared.
 */
package com.jalnoria.eber.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoria.eber.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RideTest extends HomeBase {

    /** Home with a pickup, the first type, a searched destination and its estimate. */
    private void choose() throws Exception {
        grant();
        start();
        moveTo(12.97, 77.59);
        RecyclerView types = home.findViewById(R.id.rcvMapVehicleTypes);
        // Only the count is awaited because no type is tapped, so the default type, "citytype1",
        // is the one requested later.
        until(() -> types.getAdapter().getItemCount() > 0);
        home.findViewById(R.id.tvMapDestinationAddress).performClick();
        ((TextView) dialog().findViewById(R.id.etAddressSearch)).setText("Museum");
        ListView results = dialog().findViewById(R.id.lvAddress);
        until(() -> results.getCount() > 0);
        shadowOf(results).performItemClick(0);
        // A non-empty fare shows that the destination was accepted, which request relies on.
        until(() -> ((TextView) home.findViewById(R.id.tvMapFareEstimate)).length() > 0);
    }

    private void request() throws Exception {
        home.findViewById(R.id.btnMapRequest).performClick();
        // The waiting dialog and the scheduler flag together mark a request that is being polled.
        until(() -> home.progressDialog != null && home.progressDialog.isShowing());
        assertTrue(home.schedulerStarted);
    }

    /**
     * Every path that returns to the map must clear the dialog, the scheduler flag and the
     * request-in-progress preference, and show the selection panel again.
     */
    private void assertBackOnTheMap() {
        assertNull(home.progressDialog);
        assertFalse(home.schedulerStarted);
        assertFalse(prefs.isRequestInProgress());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llMapSelection).getVisibility());
    }

    @Test
    public void requestWaitsForADriverAndOpensTheTripWhenOneAccepts() throws Exception {
        choose();
        request();
        // The trip id saved in the preferences must be the id of the trip the backend created.
        assertEquals(prefs.getTripId(), backend.currentTrip().get("_id").getAsString());
        assertEquals("citytype1", backend.currentTrip().get("service_type_id").getAsString());
        backend.acceptTrip();
        // Acceptance must close the waiting state and open the trip fragment.
        until(() -> shows("tripFragment"));
        assertNull(home.progressDialog);
        assertFalse(home.schedulerStarted);
    }

    @Test
    public void cancelInTheWaitingDialogCancelsOnTheServerAndReturnsToTheMap() throws Exception {
        choose();
        request();
        home.progressDialog.findViewById(R.id.btnCancelTrip).performClick();
        until(() -> home.progressDialog == null);
        // The status route fails once no open trip remains, which proves the cancel reached the
        // server.
        assertFalse(post("usergettripstatus", asUser(new JSONObject())).getBoolean("success"));
        assertBackOnTheMap();
    }

    @Test
    public void aRequestTheServerCancelsIsReported() throws Exception {
        choose();
        request();
        // The cancel comes from outside the screen, so the screen can only learn of it while
        // polling; the wait is on the scheduler flag.
        post("canceltrip", asUser(new JSONObject().put("trip_id", prefs.getTripId())));
        until(() -> !home.schedulerStarted);
        assertEquals(home.getString(R.string.text_trip_cancelled),
                ((TextView) dialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        assertBackOnTheMap();
    }

    @Test
    public void aRefusedRequestShowsTheServerMessage() throws Exception {
        choose();
        // A trip is created first so the screen's own request meets an open trip and is refused
        // with 482, the code formatted into the toast.
        post("createtrip", asUser(new JSONObject().put("service_type_id", "citytype1")
                .put("latitude", 12.97).put("longitude", 77.59)));
        home.findViewById(R.id.btnMapRequest).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.msg_error_code, 482), ShadowToast.getTextOfLatestToast());
        // A refused request must never show the waiting dialog or start the scheduler.
        assertNull(home.progressDialog);
        assertFalse(home.schedulerStarted);
    }
}
