/*
 * Checks the favourite drivers screen: a driver stored through the API is listed, Add switches the
 * list to drivers of past trips, and the row action first adds the past trip's driver and later
 * removes a favourite. favourites() reads the server's list directly to confirm each change.
 */
package com.jalnoria.eber.drawer;

import android.support.v7.widget.RecyclerView;

import com.jalnoria.eber.FavouriteDriverActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.FavouriteDriver;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavouriteDriverTest extends DrawerTestBase {
    private List<FavouriteDriver> favourites() throws Exception {
        return call(api.getFavouriteDrivers(json(user()))).getProviders();
    }

    @Test
    public void addsADriverOfAPastTripAndRemovesOne() throws Exception {
        // A trip that a driver accepted and the user then cancelled gives the user a past driver,
        // whose id is kept for the checks.
        String tripId = createTrip(null);
        backend.acceptTrip();
        String driverId = backend.currentTrip().get("provider_id").getAsString();
        call(api.cancelTrip(json(user("trip_id", tripId))));
        // Driver p2 is added directly, so the screen opens with one favourite.
        call(api.addFavouriteDriver(json(user("provider_id", "p2"))));
        FavouriteDriverActivity screen = openFromDrawer(7, FavouriteDriverActivity.class);
        RecyclerView drivers = list(screen, R.id.rcvFavouriteDrivers, 1);
        assertEquals("Asha Rao", text(row(drivers, 0), R.id.tvDriverName));

        // Add switches the list to past-trip drivers: a single row with a different name appears,
        // and the Add button hides.
        click(screen, R.id.btnAddFavouriteDriver);
        idle(() -> drivers.getAdapter().getItemCount() == 1 && row(drivers, 0) != null
                && !text(row(drivers, 0), R.id.tvDriverName).equals("Asha Rao"));
        assertFalse(shown(screen, R.id.btnAddFavouriteDriver));
        // The action on that row adds the driver. The screen returns to the favourites with two
        // rows and the Add button, and the server lists the new driver second.
        click(row(drivers, 0), R.id.ivAction);
        list(screen, R.id.rcvFavouriteDrivers, 2);
        assertTrue(shown(screen, R.id.btnAddFavouriteDriver));
        assertEquals(driverId, favourites().get(1).getId());

        // The action on the first favourite row removes it, which leaves only the trip's driver on
        // the server.
        click(row(drivers, 0), R.id.ivAction);
        list(screen, R.id.rcvFavouriteDrivers, 1);
        assertEquals(1, favourites().size());
        assertEquals(driverId, favourites().get(0).getId());
    }
}
