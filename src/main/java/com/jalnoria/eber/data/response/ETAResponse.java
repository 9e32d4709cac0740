/*
 * Holds the fare-estimate reply for a pickup, destination and vehicle type. MapFragment requests
 * it once the road distance is known and shows only estimatedFare.
 */
package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Fare estimate for a pickup, destination and vehicle type.
 */
public class ETAResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * A bare number with no currency attached. MapFragment formats it with the currency code taken
     * from the last vehicle-types reply.
     */
    @SerializedName("estimated_fare")
    private double estimatedFare;

    /**
     * In the city's distance unit.
     */
    @SerializedName("distance")
    private double distance;

    /**
     * In minutes.
     */
    @SerializedName("time")
    private double time;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public double getEstimatedFare() {
        return estimatedFare;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Read as a double, so a fractional minute count keeps its fraction.
     */
    public double getTime() {
        return time;
    }
}
