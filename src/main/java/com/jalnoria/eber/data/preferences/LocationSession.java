/*
 * Keeps one shared record of the chosen pickup and drop-off: LatLng points, address parts, and
 * distance and duration figures, all read and written through plain getters and setters. The clear
 * methods reset chosen groups of fields. clearDestination also zeroes TripSession's freeDistance,
 * so the two singletons change together. String fields read null before their first set but ""
 * after a clear, so callers should treat both as empty.
 */
package com.jalnoria.eber.data.preferences;

import com.google.android.gms.maps.model.LatLng;

public class LocationSession {

    /**
     * Built once at class load and never reassigned here, so every getInstance caller shares this
     * one state.
     */
    private static LocationSession INSTANCE = new LocationSession();
    /**
     * No setter touches a sibling field, so setting a new destLatLng leaves the previous
     * destAddress and destCity in place until they are set again or cleared.
     */
    private LatLng sourceLatLng, destLatLng;
    private String sourceAddress, sourceCity, sourceCountry, sourceState, sourcePostalCode;
    private String destAddress, destCity, destCountry, destState, destPostalCode;
    /**
     * clearSource, clearDestination and clearAll leave these as they are; only the two metrics
     * clear methods put them back to 0.
     */
    private double totalDistance, totalDuration, sourceDistance, sourceDuration;

    private LocationSession() {

    }

    public static LocationSession getInstance() {
        return INSTANCE;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setSourceLatLng(LatLng sourceLatLng) {
        this.sourceLatLng = sourceLatLng;
    }

    public void setSourceCountry(String sourceCountry) {
        this.sourceCountry = sourceCountry;
    }

    public String getSourceCountry() {
        return sourceCountry;
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setDestLatLng(LatLng destLatLng) {
        this.destLatLng = destLatLng;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceDistance(double sourceDistance) {
        this.sourceDistance = sourceDistance;
    }

    public void setSourceCity(String sourceCity) {
        this.sourceCity = sourceCity;
    }

    public String getSourceCity() {
        return sourceCity;
    }

    public void setSourceDuration(double sourceDuration) {
        this.sourceDuration = sourceDuration;
    }

    public void setSourceState(String sourceState) {
        this.sourceState = sourceState;
    }

    public String getSourceState() {
        return sourceState;
    }

    public void setSourcePostalCode(String sourcePostalCode) {
        this.sourcePostalCode = sourcePostalCode;
    }

    public String getSourcePostalCode() {
        return sourcePostalCode;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public LatLng getSourceLatLng() {
        return sourceLatLng;
    }

    public void setDestCity(String destCity) {
        this.destCity = destCity;
    }

    public LatLng getDestLatLng() {
        return destLatLng;
    }

    public void setDestState(String destState) {
        this.destState = destState;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestCountry(String destCountry) {
        this.destCountry = destCountry;
    }

    public String getDestCity() {
        return destCity;
    }

    public void setDestPostalCode(String destPostalCode) {
        this.destPostalCode = destPostalCode;
    }

    public String getDestState() {
        return destState;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalDuration() {
        return totalDuration;
    }

    public double getSourceDistance() {
        return sourceDistance;
    }

    public double getSourceDuration() {
        return sourceDuration;
    }

    public String getDestCountry() {
        return destCountry;
    }

    public String getDestPostalCode() {
        return destPostalCode;
    }

    /**
     * Keeps destState, destCountry and the totals. The last step reaches into TripSession, so
     * clearing the destination also drops the free distance stored there.
     */
    public void clearDestination() {
        setDestLatLng(null);
        setDestAddress("");
        setDestCity("");
        setDestPostalCode("");
        TripSession.getInstance().setFreeDistance(0);
    }

    /**
     * Keeps sourceCity, sourcePostalCode and the source distance and duration, and unlike
     * clearDestination it leaves TripSession untouched.
     */
    public void clearSource() {
        setSourceLatLng(null);
        setSourceAddress("");
        setSourceState("");
        setSourceCountry("");
    }

    /**
     * Runs source first, then destination, so TripSession's freeDistance is zeroed as well.
     */
    public void clearAll() {
        clearSource();
        clearDestination();
    }

    /**
     * Keeps destLatLng, destAddress, destState and destPostalCode, so a destination can remain
     * chosen while its city, country and totals are gone.
     */
    public void clearDestinationMetrics() {
        setDestCity("");
        setTotalDistance(0);
        setTotalDuration(0);
        setDestCountry("");
    }

    /**
     * Keeps sourceLatLng, sourceAddress, sourceCity and sourceCountry; this is the pickup
     * counterpart of clearDestinationMetrics.
     */
    public void clearSourceMetrics() {
        setSourceState("");
        setSourceDistance(0);
        setSourceDuration(0);
        setSourcePostalCode("");
    }
}
