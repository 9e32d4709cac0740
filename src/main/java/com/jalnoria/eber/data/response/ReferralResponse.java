/*
 * Holds a reply shared by several plain actions. MapFragment, for example, receives one in
 * onResult after a trip is cancelled from the waiting dialog and uses only success, error_code and
 * message.
 */
package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * The shared result of plain actions. Only the referral calls fill the fields after message.
 */
public class ReferralResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Reads 0 when the reply has no total_referral_credit key, as in the non-referral replies.
     */
    @SerializedName("total_referral_credit")
    private double totalReferralCredit;

    /**
     * An int flag rather than a boolean. It reads 0 when the key is absent.
     */
    @SerializedName("is_referral")
    private int isReferral;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public double getTotalReferralCredit() {
        return totalReferralCredit;
    }

    public int getIsReferral() {
        return isReferral;
    }
}
