/*
 * Wraps the framework LocationManager for the GPS and network providers and passes results to a
 * single OnLocationReceivedListener. Set the listener before calling startLocationUpdates. That
 * method checks permission and that a provider is switched on, registers this object with each
 * enabled provider and then reports onConnected, or it reports onConnectionFailed with the reason.
 * Fixes reach the listener through onLocationChanged. Switching off the last provider reports
 * onConnectionSuspended, and stopLocationUpdates unregisters from every provider. getLastLocation
 * works on its own and returns the newest cached fix.
 */
package com.jalnoria.eber.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Location from the framework's LocationManager, over the GPS and network providers.
 */
public class LocationHelper implements LocationListener {
    /**
     * Minimum time between updates in milliseconds, so 5 s; the distance threshold passed with it
     * is 0, so any movement qualifies.
     */
    private static final long UPDATE_INTERVAL = 5000;
    /**
     * The order decides ties in getLastLocation: when two fixes have equal times, the GPS fix,
     * seen first, is kept.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager locationManager;
    private OnLocationReceivedListener locationReceivedListener;

    public LocationHelper(Context context) {
        this.context = context;
        // The system service comes from the application context; the given context is kept only
        // for permission checks.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationReceivedListener(OnLocationReceivedListener locationReceivedListener) {
        this.locationReceivedListener = locationReceivedListener;
    }

    private boolean hasPermission(Context context) {
        // True when either fine or coarse location has been granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Enabled means switched on in system settings, not that a fix is available yet.
     */
    private boolean isAnyProviderEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates go to the listener's onLocationChanged; onConnected tells they started,
     * onConnectionFailed why they could not.
     */
    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        // Permission is checked before providers, so a missing grant reports
        // SERVICE_MISSING_PERMISSION even when the providers are also off.
        if (!hasPermission(context)) {
            locationReceivedListener.onConnectionFailed(new ConnectionResult(
                    ConnectionResult.SERVICE_MISSING_PERMISSION, null, "Location permission not granted"));
        } else if (!isAnyProviderEnabled()) {
            locationReceivedListener.onConnectionFailed(new ConnectionResult(
                    ConnectionResult.SERVICE_DISABLED, null, "No location provider enabled"));
        } else {
            // The same object is registered with each enabled provider, so GPS and network fixes
            // both arrive, interleaved, through onLocationChanged.
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
                }
            }
            // No extras are sent; the Bundle is always null.
            locationReceivedListener.onConnected(null);
        }
    }

    public void stopLocationUpdates() {
        // One call removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    /**
     * Gives the newest last known fix of the providers, or null when there is none or no
     * permission.
     */
    @SuppressWarnings("MissingPermission")
    public void getLastLocation(Activity activity, OnSuccessListener<Location> listener) {
        // The listener is called at once on the calling thread, with null when permission is
        // missing or no provider has a cached fix.
        Location best = null;
        if (hasPermission(activity)) {
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only fix times are compared, not accuracy: a GPS fix ten minutes old loses to a
                // network fix one minute old.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        listener.onSuccess(best);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no listener is set are dropped.
        if (locationReceivedListener != null) {
            locationReceivedListener.onLocationChanged(location);
        }
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * A provider that was off when startLocationUpdates ran is picked up only by calling
     * startLocationUpdates again.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Updates stop arriving once the last provider is switched off.
     */
    @Override
    public void onProviderDisabled(String provider) {
        // The listener hears nothing while the other provider is still on; the cause passed is
        // always 0.
        if (locationReceivedListener != null && !isAnyProviderEnabled()) {
            locationReceivedListener.onConnectionSuspended(0);
        }
    }

    /**
     * Shaped like a connection callback: onConnected and onConnectionSuspended get a Bundle and a
     * cause that this class always passes as null and 0.
     */
    public interface OnLocationReceivedListener {
        void onLocationChanged(Location location);

        void onConnected(Bundle bundle);

        void onConnectionFailed(ConnectionResult connectionResult);

        void onConnectionSuspended(int cause);
    }
}
