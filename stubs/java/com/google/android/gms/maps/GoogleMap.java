// Stand-in for the Google Maps SDK (needs the Play services app, absent on these machines): a map that keeps its
// markers, polylines, camera and padding, and draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MAX_ZOOM = 21.0F;
    private static final float MIN_ZOOM = 2.0F;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0D, 0.0D), MIN_ZOOM, 0.0F, 0.0F);
    private final int[] padding = new int[4];
    private CancelableCallback runningCallback;
    private Runnable runningFinish;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        cameraPosition = resolve(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The camera takes its end position at once; the callback finishes after durationMs on the
     * main thread, or is cancelled by a camera move that comes first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        cameraPosition = resolve(update);
        if (callback != null) {
            runningCallback = callback;
            runningFinish = new Runnable() {
                @Override
                public void run() {
                    runningCallback = null;
                    runningFinish = null;
                    callback.onFinish();
                }
            };
            // A duration of zero or less is posted as it is (the one-argument form passes 0),
            // whereas the SDK throws IllegalArgumentException unless durationMs is strictly
            // positive.
            handler.postDelayed(runningFinish, durationMs);
        }
    }

    private void cancelAnimation() {
        if (runningCallback != null) {
            CancelableCallback callback = runningCallback;
            handler.removeCallbacks(runningFinish);
            runningCallback = null;
            runningFinish = null;
            callback.onCancel();
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            return update.position;
        }
        LatLngBounds bounds = update.bounds;
        float zoom = cameraPosition.zoom;
        int width = view.getWidth() - padding[0] - padding[2] - 2 * update.padding;
        int height = view.getHeight() - padding[1] - padding[3] - 2 * update.padding;
        // When no room is left, because the view has not been laid out or the padding takes it
        // all, this stub keeps the old zoom and moves only the target, while the SDK throws
        // IllegalStateException for bounds before layout.
        if (width > 0 && height > 0) {
            // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each level.
            float density = view.getResources().getDisplayMetrics().density;
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0D;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                    / (2.0D * Math.PI);
            double zoomX = log2(width / density / 256.0D / lngFraction);
            double zoomY = log2(height / density / 256.0D / latFraction);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        }
        return new CameraPosition(bounds.getCenter(), zoom, 0.0F, 0.0F);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85.0D, Math.min(85.0D, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0D + radians / 2.0D));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0D);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /**
     * The type is ignored here, while the SDK switches the kind of map tiles it shows.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The style is not read and true comes back every time, while the SDK returns false when it
     * finds problems in the style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    /** Stand-in only: the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the polylines now on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }
}
