/*
 * Holds the invoice reply for a finished trip: the trip record and the vehicle type with the
 * prices it was charged with. Gson fills every field from its annotated key.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.Trip;
import com.google.gson.annotations.SerializedName;

public class InvoiceResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null when the reply has no trip key, for example on an error reply, so check success
     * first.
     */
    @SerializedName("trip")
    private Trip trip;

    /**
     * The vehicle type and prices the trip was charged with.
     */
    @SerializedName("trip_service")
    private CityType tripService;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Trip getTrip() {
        return trip;
    }

    /**
     * Null when the reply has no trip_service key.
     */
    public CityType getTripService() {
        return tripService;
    }
}
