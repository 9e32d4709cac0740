/*
 * Tests changing the destination during a trip. pickLakeRoad taps the destination field, types
 * into the AddressPickerDialog search, waits for suggestions, then picks the first and returns its
 * coordinates. After a failed first attempt, the second must reach the backend trip, place a third
 * map marker and yield a route ending near the picked point. Fixed-price trips must not open the
 * picker.
 */
package com.jalnoria.eber.fragment;

import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.jalnoria.eber.R;
import com.jalnoria.eber.components.AddressPickerDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TripDestinationTest extends TripTestBase {

    private LatLng pickLakeRoad() throws Exception {
        tap(R.id.tvDestinationAddress);
        AddressPickerDialog picker = (AddressPickerDialog) dialog();
        ((EditText) picker.findViewById(R.id.etAddressSearch)).setText("Lake Road");
        ListView list = picker.findViewById(R.id.lvAddress);
        await(() -> list.getAdapter().getCount() > 0);
        // The coordinates are read from the activity's adapter before the click, so the test knows
        // which point row 0 stands for.
        LatLng picked = activity.addressAdapter.getLatLng(0);
        list.performItemClick(null, 0, 0);
        return picked;
    }

    @Test
    public void pickedDestinationIsSetMarkedAndRouted() throws Exception {
        openTrip();
        driveTo(4);
        // The first destination update fails and the picker closes. The pick is then repeated and
        // must succeed.
        backend.failNext.add("usersetdestination");
        pickLakeRoad();
        await(() -> !dialog().isShowing());
        LatLng picked = pickLakeRoad();

        // Index 1 of destination_location holds the longitude, compared exactly with the picked
        // one.
        await(() -> backend.currentTrip().getAsJsonArray("destination_location").get(1).getAsDouble() == picked.longitude);
        // The destination marker is expected at index 2 of the map's markers.
        assertEquals(picked, map().getMarkers().get(2).getPosition());
        await(() -> {
            try {
                for (Polyline line : map().getPolylines()) {
                    LatLng end = line.getPoints().get(line.getPoints().size() - 1);
                    // The tolerance is on the summed differences: an end point off by 1e-5 on each
                    // axis sums to 2e-5 and does not count.
                    if (Math.abs(end.latitude - picked.latitude) + Math.abs(end.longitude - picked.longitude) < 2e-5) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // map() can throw a checked exception, which the condition lambda has to wrap.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void fixedRateTripKeepsDestination() throws Exception {
        backend.currentTrip().addProperty("is_fixed_price", true);
        openTrip();
        tap(R.id.tvDestinationAddress);
        // For a fixed-price trip, the tap may show some dialog, but not the address picker.
        assertFalse(dialog() instanceof AddressPickerDialog);
    }
}
