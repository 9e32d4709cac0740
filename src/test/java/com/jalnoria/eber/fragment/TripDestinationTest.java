package com.jalnoria.eber.fragment;

import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.jalnoria.eber.R;
import com.jalnoria.eber.components.AddressPickerDialog;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TripDestinationTest extends TripTestBase {

    @Test
    public void pickedDestinationIsSetMarkedAndRouted() throws Exception {
        openTrip();
        driveTo(4);
        tap(R.id.tvDestinationAddress);
        AddressPickerDialog picker = (AddressPickerDialog) dialog();
        ((EditText) picker.findViewById(R.id.etAddressSearch)).setText("12.8,77.7");
        ListView list = picker.findViewById(R.id.lvAddress);
        await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);

        await(() -> backend.currentTrip().getAsJsonArray("destination_location").get(1).getAsDouble() == 77.7);
        assertEquals(new LatLng(12.8, 77.7), map().getMarkers().get(2).getPosition());
        await(() -> {
            try {
                for (Polyline line : map().getPolylines()) {
                    List<LatLng> points = line.getPoints();
                    if (points.get(points.size() - 1).equals(new LatLng(12.8, 77.7))) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void fixedRateTripKeepsDestination() throws Exception {
        backend.currentTrip().addProperty("is_fixed_price", true);
        openTrip();
        tap(R.id.tvDestinationAddress);
        assertFalse(dialog() instanceof AddressPickerDialog);
    }
}
