package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Saved home and work addresses; a location is [latitude, longitude] or empty.
 */
public class SaveAddressResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("home_address")
    private String homeAddress;

    @SerializedName("home_location")
    private List<Double> homeLocation;

    @SerializedName("work_address")
    private String workAddress;

    @SerializedName("work_location")
    private List<Double> workLocation;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public List<Double> getHomeLocation() {
        return homeLocation;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public List<Double> getWorkLocation() {
        return workLocation;
    }
}
