/*
 * Holds the reply for provider lookups. A single-provider call fills provider, and the nearby
 * search fills providers. Gson sets the fields from their annotated keys.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.FavouriteDriver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * provider answers get_provider_info; providers answers getnearbyprovider.
 */
public class ProviderDetailResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null when a reply lacks this key, so callers read the field that matches the call they
     * made.
     */
    @SerializedName("provider")
    private FavouriteDriver provider;

    /**
     * Null, not empty, when the key is absent from the reply.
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

    public FavouriteDriver getProvider() {
        return provider;
    }

    public List<FavouriteDriver> getProviders() {
        return providers;
    }
}
