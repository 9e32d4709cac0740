/*
 * Tests the route lines drawn on the trip map. hasLine looks for a polyline of a given color whose
 * first and last points lie within 1e-5 degrees of the given ends. A stored path must give a blue
 * line from the start to the point 0.05 degrees away. With google_path blank, the same blue line
 * is expected after driveTo(6), and driver moves must add a red line at the latest driver
 * position.
 */
package com.jalnoria.eber.fragment;

import android.support.v4.content.res.ResourcesCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.jalnoria.eber.R;

import org.junit.Test;

import java.util.List;

public class TripPathTest extends TripTestBase {

    private boolean hasLine(int colorId, LatLng from, LatLng to) {
        // The color resource is resolved to the packed color value that Polyline.getColor returns,
        // so the two can be compared.
        int color = ResourcesCompat.getColor(activity.getResources(), colorId, null);
        try {
            for (Polyline line : map().getPolylines()) {
                List<LatLng> points = line.getPoints();
                if (line.getColor() == color && near(points.get(0), from) && near(points.get(points.size() - 1), to)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each axis must differ by less than 1e-5 degrees.
     */
    private static boolean near(LatLng a, LatLng b) {
        return Math.abs(a.latitude - b.latitude) < 1e-5 && Math.abs(a.longitude - b.longitude) < 1e-5;
    }

    @Test
    public void storedPathIsDrawn() throws Exception {
        openTrip();
        driveTo(4);
        await(() -> hasLine(R.color.color_app_blue_path, new LatLng(lat, lng), new LatLng(lat + 0.05, lng + 0.05)));
    }

    @Test
    public void directionsRouteAndDrivenPath() throws Exception {
        // Blanking google_path means the blue line cannot come from a stored path.
        backend.currentTrip().addProperty("google_path", "");
        openTrip();
        driveTo(6);
        await(() -> hasLine(R.color.color_app_blue_path, new LatLng(lat, lng), new LatLng(lat + 0.05, lng + 0.05)));
        backend.moveDriver(lat + 0.01, lng + 0.01, 45);
        idleFor(3);
        backend.moveDriver(lat + 0.02, lng + 0.02, 45);
        // The red line's first and last points are both expected at the second position.
        // idleAndFalse makes each failed check idle one second before the next.
        await(() -> hasLine(R.color.color_app_red_path, new LatLng(lat + 0.02, lng + 0.02),
                new LatLng(lat + 0.02, lng + 0.02)) || idleAndFalse());
    }

    private static boolean idleAndFalse() {
        idleFor(1);
        return false;
    }
}
