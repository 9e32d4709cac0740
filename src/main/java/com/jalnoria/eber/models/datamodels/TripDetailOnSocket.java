package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of the trip room's socket event: either a notice that the trip changed, or the driver's
 * latest position, bearing and distance so far.
 */
public class TripDetailOnSocket {
    @SerializedName("is_trip_update")
    private boolean isTripUpdate;

    /**
     * [latitude, longitude].
     */
    @SerializedName("provider_location")
    private List<Double> providerLocation;

    /**
     * Degrees clockwise from north.
     */
    @SerializedName("bearing")
    private double bearing;

    /**
     * Distance driven since the trip started, in the trip's unit.
     */
    @SerializedName("total_distance")
    private double totalDistance;

    public boolean isTripUpdate() {
        return isTripUpdate;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    public double getBearing() {
        return bearing;
    }

    public double getTotalDistance() {
        return totalDistance;
    }
}
