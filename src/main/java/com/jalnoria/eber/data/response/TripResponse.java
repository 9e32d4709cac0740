/*
 * Holds the trip-status reply. MapFragment's onTimeout asks for it on each scheduler tick while a
 * ride request waits. Gson fills each field from its annotated key.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.PaymentGateway;
import com.jalnoria.eber.data.model.Trip;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's running trip; success is false when there is none.
 */
public class TripResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply has no trip key, which is the case MapFragment treats as a trip the
     * server no longer has.
     */
    @SerializedName("trip")
    private Trip trip;

    /**
     * Vehicle type and prices of the trip.
     */
    @SerializedName("trip_service")
    private CityType tripService;

    /**
     * A list, so one reply can name several payment gateways. The field is null when the key is
     * absent.
     */
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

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

    public CityType getTripService() {
        return tripService;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }
}
