/*
 * Holds the reply to a ride request, which carries the new trip's id when success is true.
 */
package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

public class CreateTripResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * MapFragment saves this id in preferences and sets the request-in-progress flag before it
     * starts polling for a driver.
     */
    @SerializedName("trip_id")
    private String tripId;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getTripId() {
        return tripId;
    }
}
