/*
 * Holds the server's reply listing the user's past trips. Gson fills every field from its
 * annotated key.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.Trip;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripHistoryResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null, not empty, when the key is missing, so callers check it first.
     */
    @SerializedName("trips")
    private List<Trip> trips;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Trip> getTrips() {
        return trips;
    }
}
