/*
 * Holds the reply to applying a promo code. When the code is accepted, the reply carries the
 * promo's id.
 */
package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

public class PromoResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Null when the reply has no promo_id key, so read it only after checking success.
     */
    @SerializedName("promo_id")
    private String promoId;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getPromoId() {
        return promoId;
    }
}
