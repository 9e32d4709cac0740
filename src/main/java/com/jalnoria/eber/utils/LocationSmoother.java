package com.jalnoria.eber.utils;

/**
 * A one-state Kalman filter over GPS fixes: each fix is weighed by its accuracy against how far
 * the position may have drifted since the last one, given a speed in metres per second.
 */
public class LocationSmoother {
    private static final float MIN_ACCURACY = 1;
    private final float metresPerSecond;
    private long timeStamp;
    private double latitude;
    private double longitude;
    // negative while no fix has been processed
    private float variance = -1;

    public LocationSmoother(float metresPerSecond) {
        this.metresPerSecond = metresPerSecond;
    }

    public void process(double lat, double lng, float accuracy, long time) {
        if (accuracy < MIN_ACCURACY) {
            accuracy = MIN_ACCURACY;
        }
        if (variance < 0) {
            timeStamp = time;
            latitude = lat;
            longitude = lng;
            variance = accuracy * accuracy;
            return;
        }
        long elapsed = time - timeStamp;
        if (elapsed > 0) {
            variance += elapsed * metresPerSecond * metresPerSecond / 1000;
            timeStamp = time;
        }
        float gain = variance / (variance + accuracy * accuracy);
        latitude += gain * (lat - latitude);
        longitude += gain * (lng - longitude);
        variance = (1 - gain) * variance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }
}
