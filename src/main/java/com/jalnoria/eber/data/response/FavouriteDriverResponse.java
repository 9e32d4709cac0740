/*
 * Holds the server's reply listing the user's favourite drivers. Gson fills every field from its
 * annotated key, and the class has getters only.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.FavouriteDriver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavouriteDriverResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * The drivers come under the providers key, not a favourites key. The field stays null when
     * that key is absent.
     */
    @SerializedName("providers")
    private List<FavouriteDriver> providers;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<FavouriteDriver> getProviders() {
        return providers;
    }
}
