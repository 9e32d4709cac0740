package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.FavouriteDriver;
import com.jalnoria.eber.data.model.Trip;
import com.google.gson.annotations.SerializedName;

public class TripHistoryDetailResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("trip")
    private Trip trip;

    @SerializedName("provider")
    private FavouriteDriver provider;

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

    public FavouriteDriver getProvider() {
        return provider;
    }

    public CityType getTripService() {
        return tripService;
    }
}
