/*
 * Tests the bookings list, drawer entry 2, and trip history, drawer entry 3. A trip created with a
 * scheduled time must appear in bookings with its date, time and address. With no trips, the empty
 * label is shown and the adapter holds no items. History must list exactly one trip when there is
 * a scheduled trip plus an immediate trip that was cancelled.
 */
package com.jalnoria.eber.drawer;

import android.support.v7.widget.RecyclerView;

import com.jalnoria.eber.BookingActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.TripHistoryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bookings and trip history. */
public class TripListsTest extends DrawerTestBase {
    @Test
    public void listsBookingsInTheirOwnTimeZone() throws Exception {
        // The scheduled time is given in UTC, and the displayed values below are derived from it.
        createTrip("2030-01-10T10:00:00.000Z");
        BookingActivity screen = openFromDrawer(2, BookingActivity.class);
        RecyclerView trips = list(screen, R.id.rcvBookings, 1);
        // The date uses an ordinal day and the full month name.
        assertEquals("10th January 2030", text(row(trips, 0), R.id.tvBookingDate));
        // 10:00 UTC is shown as 3:30 PM, a shift of five and a half hours.
        assertEquals("3:30 PM", text(row(trips, 0), R.id.tvBookingTime));
        assertEquals("MG Road", text(row(trips, 0), R.id.tvBookingAddress));
        assertFalse(shown(screen, R.id.tvNoBookings));
    }

    @Test
    public void saysSoWithoutBookings() throws Exception {
        BookingActivity screen = openFromDrawer(2, BookingActivity.class);
        // Waiting on the empty label, then checking the adapter count, makes sure the label is not
        // shown over rows.
        idle(() -> shown(screen, R.id.tvNoBookings));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rcvBookings)).getAdapter().getItemCount());
    }

    @Test
    public void listsPastTrips() throws Exception {
        // Two trips exist, but history must reach exactly one row, so the scheduled booking is not
        // counted there.
        createTrip("2030-01-10T10:00:00.000Z");
        String tripId = createTrip(null);
        call(api.cancelTrip(json(user("trip_id", tripId))));
        TripHistoryActivity screen = openFromDrawer(3, TripHistoryActivity.class);
        RecyclerView trips = list(screen, R.id.rcvTripHistory, 1);
        assertEquals("MG Road", text(row(trips, 0), R.id.tvBookingAddress));
        // Only the AM or PM suffix is checked, since the cancelled trip's time depends on when the
        // test runs.
        assertTrue(text(row(trips, 0), R.id.tvBookingTime).endsWith("M"));
    }
}
