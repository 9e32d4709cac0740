// Stand-in for the Google Maps SDK (needs the Play services app, absent on these machines): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // As the SDK does: latitude is clamped to [-90, 90], longitude wrapped to [-180, 180).
        this.latitude = Math.max(-90.0D, Math.min(90.0D, latitude));
        this.longitude = -180.0D <= longitude && longitude < 180.0D ? longitude
                : ((longitude - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
