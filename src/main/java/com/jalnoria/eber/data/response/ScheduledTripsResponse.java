/*
 * Holds the server's reply listing the user's scheduled trips. Gson fills every field from its
 * annotated key, and the class has getters only.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.Trip;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduledTripsResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null when the reply has no scheduled_trips key, so callers check it before iterating.
     */
    @SerializedName("scheduled_trips")
    private List<Trip> scheduledTrips;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }
}
