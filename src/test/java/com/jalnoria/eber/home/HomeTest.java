/*
 * Tests the home screen in three parts. The toolbar icon opens a drawer whose nine rows each start
 * their screen, and back first closes the drawer, then asks before exiting. A refused location
 * permission either explains and asks again or points to the app's settings, after which the map
 * opens once granted; fresh starts open the map, the accepted trip, its invoice and the map again
 * as the trip moves on.
 */
package com.jalnoria.eber.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnoria.eber.BookingActivity;
import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.DocumentActivity;
import com.jalnoria.eber.FavouriteDriverActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.ProfileActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.ReferralDisplayActivtiy;
import com.jalnoria.eber.SettingActivity;
import com.jalnoria.eber.TripHistoryActivity;
import com.jalnoria.eber.components.TopSheet.TopSheetBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends HomeBase {
    /**
     * Two denials, one for each entry of LOCATION.
     */
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    @Test
    public void menuOpensDrawerWhoseRowsOpenTheirScreensAndBackClosesItThenAsksToExit() throws Exception {
        start();
        // Permission is not granted yet, so no map is shown.
        assertFalse(shows("MapFragment"));
        grant();
        // Request code 2 is the code the app asks with, as the rationale test checks; both results
        // are granted, PERMISSION_GRANTED being 0.
        home.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, 0});
        until(() -> shows("MapFragment"));
        TopSheetBehavior<?> drawer = TopSheetBehavior.from(home.findViewById(R.id.llDrawer));
        tapToolbarIcon();
        assertEquals(TopSheetBehavior.STATE_EXPANDED, drawer.getState());
        until(() -> true);
        // Listed in the drawer's row order: row i must start screens[i].
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, BookingActivity.class,
                TripHistoryActivity.class, DocumentActivity.class, ReferralDisplayActivtiy.class,
                SettingActivity.class, FavouriteDriverActivity.class, ContactUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap((RecyclerView) home.findViewById(R.id.listViewDrawer), i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The first back press only collapses the open drawer; the second, with it closed, asks
        // before exiting.
        home.onBackPressed();
        assertEquals(TopSheetBehavior.STATE_COLLAPSED, drawer.getState());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertEquals(home.getString(R.string.msg_are_you_sure), message(dialog()));
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedWhileRationaleMayShowExplainsThenRetryAsksAgainAndTheOtherButtonExits() throws Exception {
        for (String permission : LOCATION) {
            // With a rationale allowed, a refusal is answered by the explanation dialog instead of
            // the settings offer the next test expects.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        start();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        home.onRequestPermissionsResult(2, LOCATION, REFUSED);
        assertEquals(home.getString(R.string.msg_reason_for_permission_location), message(dialog()));
        dialog().findViewById(R.id.btnDialogRight).performClick();
        // A new request object shows the permissions were asked for once more.
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        assertFalse(shows("MapFragment"));
        home.onRequestPermissionsResult(2, LOCATION, REFUSED);
        dialog().findViewById(R.id.btnDialogLeft).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedForGoodOffersTheSettingsWhichOpenTheMapOnceGranted() throws Exception {
        start();
        // No rationale is set here, so the refusal is treated as final and the settings dialog
        // appears.
        home.onRequestPermissionsResult(2, LOCATION, REFUSED);
        assertEquals(home.getString(R.string.msg_permission_notification), message(dialog()));
        dialog().findViewById(R.id.btnDialogRight).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        grant();
        // Even a cancelled result opens the map once the permission is granted.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        until(() -> shows("MapFragment"));
    }

    @Test
    public void freshStartOpensTheAcceptedTripThenItsInvoiceUntilSubmitted() throws Exception {
        grant();
        // A trip request that no driver has accepted yet leaves the user on the map.
        post("createtrip", asUser(new JSONObject().put("service_type_id", "citytype1")
                .put("latitude", 12.97).put("longitude", 77.59).put("payment_type", 1)));
        start();
        assertTrue(shows("MapFragment"));
        // Each stage stops the activity, changes the trip on the backend and starts again as a new
        // process, so the screen chosen comes from the backend's state at start.
        stop();
        backend.acceptTrip();
        start();
        assertTrue(shows("tripFragment"));
        assertFalse(shows("MapFragment"));
        stop();
        backend.endTrip();
        start();
        assertTrue(shows("InvoiceFragment"));
        stop();
        // Submitting the invoice closes the trip, so the next start returns to the map.
        post("user_submit_invoice", asUser(new JSONObject()));
        start();
        assertTrue(shows("MapFragment"));
    }
}
