/*
 * Gson target for a one-time-code reply; the annotations map JSON keys to fields, and absent keys
 * leave false, 0 or null.
 */
package com.jalnoria.eber.data.response;

import com.google.gson.annotations.SerializedName;

public class OtpResponse {
    @SerializedName("userSms")
    private boolean userSms;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * The JSON key is otpForSMS, which differs in case from the field, so renaming the field must
     * keep this annotation value.
     */
    @SerializedName("otpForSMS")
    private String otpForSms;

    public boolean isUserSms() {
        return userSms;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOtpForSms() {
        return otpForSms;
    }
}
