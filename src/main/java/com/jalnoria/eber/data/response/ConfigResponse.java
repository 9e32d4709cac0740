/*
 * Holds the configuration reply: the shared success, error_code and message fields, the app
 * settings object, and the trip the user is still waiting on, if any. Gson fills every field.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.AppSettings;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("app_settings")
    private AppSettings appSettings;

    // the user's trip that a driver accepted, until its invoice is submitted
    @SerializedName("trip_id")
    private String tripId;

    /**
     * Gson maps is_trip_end here and isTripEnd() returns it. It reads false when the key is
     * missing.
     */
    @SerializedName("is_trip_end")
    private boolean isTripEnd;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Null when the reply has no trip_id key, so callers check it before use.
     */
    public String getTripId() {
        return tripId;
    }

    public boolean isTripEnd() {
        return isTripEnd;
    }
}
