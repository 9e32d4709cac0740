/*
 * Gson target for a reply carrying a destination point; each field comes from its annotated JSON
 * key, and a missing key leaves false, 0 or null.
 */
package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DestinationResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Null when the key is absent, so check it before indexing.
     */
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;


    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }


    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
