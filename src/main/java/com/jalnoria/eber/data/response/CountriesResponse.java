/*
 * Holds the server's list of countries. Gson fills the fields from their annotated keys, and the
 * class offers getters only.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.Country;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountriesResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null when the key is missing, so callers check it before iterating.
     */
    @SerializedName("countries")
    private List<Country> countries;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Country> getCountries() {
        return countries;
    }
}
