/*
 * Robolectric tests of the home screen's map against the backend used by HomeBase. Once a location
 * fix arrives, the vehicle types load and the pickup is kept in the shared LocationSession. The
 * first test picks a type and a searched destination, then checks the shown fare against a fare
 * estimate it posts itself, and checks that the toolbar icon returns to the selection. The second
 * test turns GPS off and then on again and checks that the map recentres on the new fix. The third
 * test searches for an address before any fix.
 */
package com.jalnoria.eber.home;

import android.app.Activity;
import android.app.Dialog;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.jalnoria.eber.R;
import com.jalnoria.eber.components.TopSheet.TopSheetBehavior;
import com.jalnoria.eber.data.preferences.LocationSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends HomeBase {
    /**
     * Assertions read the pickup, destination, distance and duration from this singleton and
     * compare them with what the screen shows.
     */
    private final LocationSession session = LocationSession.getInstance();

    /**
     * Clicking the destination address opens the picker dialog. The typed text starts a search
     * that fills the list later, so callers wait on its count before using it.
     */
    private ListView search(String text) {
        home.findViewById(R.id.tvMapDestinationAddress).performClick();
        Dialog picker = dialog();
        ((TextView) picker.findViewById(R.id.etAddressSearch)).setText(text);
        return picker.findViewById(R.id.lvAddress);
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the lambda
     * and until waits for the callback to run.
     */
    private GoogleMap map() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.homeMapView)).getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void locationTypeAndDestinationGiveTheEstimateAndBackReturnsToTheSelection() throws Exception {
        grant();
        start();
        moveTo(12.97, 77.59);
        RecyclerView types = home.findViewById(R.id.rcvMapVehicleTypes);
        // The types arrive after the location fix, so this wait comes before the session
        // assertions.
        until(() -> types.getAdapter().getItemCount() == 3);
        assertEquals(new LatLng(12.97, 77.59), session.getSourceLatLng());
        assertEquals("Metro City", session.getSourceCity());
        assertEquals(session.getSourceAddress(), ((TextView) home.findViewById(R.id.tvMapPickupAddress)).getText().toString());
        // Index 1 is the second type, which is why the estimate below is requested for
        // "citytype2".
        tap(types, 1);
        ListView results = search("City Park");
        until(() -> results.getCount() > 0);
        shadowOf(results).performItemClick(0);
        TextView fare = home.findViewById(R.id.tvMapFareEstimate);
        until(() -> fare.length() > 0);
        // The same distance and duration the session holds are posted again, so the fare on screen
        // must equal the server's estimated_fare in INR format.
        JSONObject estimate = post("getfareestimate", asUser(new JSONObject().put("service_type_id", "citytype2")
                .put("distance", session.getTotalDistance()).put("time", session.getTotalDuration())));
        assertEquals(home.responseValidator.getCurrencyFormat("INR").format(estimate.getDouble("estimated_fare")),
                fare.getText().toString());
        // With a destination chosen, the selection panel hides and the request button shows.
        assertEquals(View.GONE, home.findViewById(R.id.llMapSelection).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMapRequest).getVisibility());
        // Going back clears the destination but keeps the pickup city, and it leaves the drawer's
        // top sheet collapsed.
        tapToolbarIcon();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llMapSelection).getVisibility());
        assertNull(session.getDestLatLng());
        assertEquals("Metro City", session.getSourceCity());
        assertEquals(TopSheetBehavior.STATE_COLLAPSED,
                TopSheetBehavior.from(home.findViewById(R.id.llDrawer)).getState());
    }

    @Test
    public void returningFromTheLocationSettingsRecentresOnTheNewLocation() throws Exception {
        grant();
        start();
        moveTo(12.97, 77.59);
        until(() -> session.getSourceAddress().length() > 0);
        // Disabling the GPS provider through the shadow location manager should make the screen
        // show its GPS-disabled dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        until(() -> dialog().isShowing());
        assertEquals(home.getString(R.string.msg_gps_disabled),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().findViewById(android.R.id.button1).performClick();
        until(() -> true);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        // 32 is the request code the screen must use when it opens the location settings.
        assertEquals(32, settings.requestCode);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The new fix is set before the result is delivered, so recentring must pick up 12.99,
        // 77.61 and not the first position.
        moveTo(12.99, 77.61);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        LatLng now = new LatLng(home.currentLocation.getLatitude(), home.currentLocation.getLongitude());
        // A tolerance of 0.001 allows for floating-point error in the location.
        assertEquals(12.99, now.latitude, 0.001);
        assertEquals(now, session.getSourceLatLng());
        assertEquals(now, map().getCameraPosition().target);
    }

    @Test
    public void withoutALocationTheAddressSearchSaysSo() throws Exception {
        grant();
        start();
        // moveTo is never called here, so there is no location fix when the search runs.
        ListView results = search("City Park");
        until(() -> true);
        assertEquals(home.getString(R.string.text_location_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getCount());
    }
}
