/*
 * Drives one accepted trip through its statuses on the backend and checks what the trip screen
 * shows at each step: addresses, driver and car details, the status dialogs and their sounds, a
 * counting wait timer, the labels switched once the ride is under way, and the invoice after the
 * end. A second test moves the statuses on while the screen is stopped and expects the latest one
 * on return. A third expects a cancelled trip to send the user back to the map.
 */
package com.jalnoria.eber.fragment;

import android.media.SoundPool;
import android.view.View;

import com.jalnoria.eber.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripStatusTest extends TripTestBase {

    @Test
    public void fillsTripAndFollowsDriverStatuses() throws Exception {
        TripFragment fragment = openTrip();
        assertEquals("1 Pickup Road, Metro City", text(R.id.tvPickupAddress));
        assertEquals("9 Drop Street, Metro City", text(R.id.tvDestinationAddress));
        assertEquals(driverName + " Rao", text(R.id.tvDriverName));
        assertEquals("Sedan", text(R.id.tvCarModal));
        assertEquals("5", text(R.id.tvRatting));
        assertEquals(string(R.string.text_trip_number) + backend.currentTrip().get("unique_id").getAsString(),
                activity.toolbarTitle.getText().toString());
        assertEquals(3, map().getMarkers().size());
        // Reads the fragment's private sound pool by reflection and reports this sound as loaded,
        // so a later play request is recorded by the shadow and can be checked.
        ShadowSoundPool sounds = shadowOf((SoundPool) field(fragment, "soundPool"));
        sounds.notifyResourceLoaded(R.raw.bullitin, true);

        backend.driverComing();
        awaitMessage(R.string.text_driver_started);
        assertTrue(sounds.wasResourcePlayed(R.raw.bullitin));
        dialog().findViewById(R.id.btnDialogOk).performClick();
        // The OK tap closed the dialog; the changed address reaches the screen only through the
        // refresh this broadcast starts, and no new status dialog may open with it.
        backend.currentTrip().addProperty("destination_address", "5 New Street");
        broadcast("eber.client.PROVIDER_STARTED");
        await(() -> text(R.id.tvDestinationAddress).equals("5 New Street"));
        assertFalse(dialog().isShowing());

        backend.currentTrip().addProperty("total_wait_time", -120);
        prefs.setDriverArrivedSound(false);
        backend.driverArrived();
        awaitMessage(R.string.text_driver_arrvied);
        assertFalse(sounds.wasResourcePlayed(R.raw.driver_arrived_at_pickup));
        // The trip carries -120 as its wait time; the screen is expected to show 119s and, after
        // two seconds of looper clock, 117s, one second less for each second.
        await(() -> text(R.id.tvWaitTimeValue).equals("119s"));
        idleFor(2);
        assertEquals("117s", text(R.id.tvWaitTimeValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWaitTime).getVisibility());

        backend.currentTrip().addProperty("trip_time", 12);
        backend.startTrip();
        awaitMessage(R.string.text_trip_started);
        assertEquals(string(R.string.text_total_time), text(R.id.tvLabelCarId));
        assertEquals(string(R.string.text_total_distance), text(R.id.tvLabelPlateNo));
        // trip_time 12 is expected as 12 followed by the minutes unit, in the view that held the
        // car model before.
        assertEquals("12 " + string(R.string.text_unit_mins), text(R.id.tvCarModal));
        assertEquals(View.GONE, activity.findViewById(R.id.llWaitTime).getVisibility());
        assertEquals(string(R.string.text_sos), text(R.id.btnTripCancel));

        backend.endTrip();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("InvoiceFragment") != null);
    }

    @Test
    public void tripStartedWhileAwayShowsOnReturn() throws Exception {
        openTrip();
        // The three statuses change while the activity is stopped, so no dialog can show until it
        // starts again.
        controller.pause().stop();
        backend.driverComing();
        backend.driverArrived();
        backend.startTrip();
        controller.start().resume();
        awaitMessage(R.string.text_trip_started);
        assertEquals(string(R.string.text_sos), text(R.id.btnTripCancel));
    }

    @Test
    public void refusedStatusReturnsToMap() throws Exception {
        openTrip();
        backend.currentTrip().addProperty("is_cancelled", true);
        broadcast("eber.client.TRIP_START");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
    }
}
