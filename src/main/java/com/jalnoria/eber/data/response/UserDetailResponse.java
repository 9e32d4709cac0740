/*
 * Gson target for a reply carrying one user's details with success, error code and message;
 * annotations map JSON keys, and missing keys leave false, 0 or null.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.UserDetail;
import com.google.gson.annotations.SerializedName;

public class UserDetailResponse {
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * Parsed by Gson into UserDetail; null when the key is absent.
     */
    @SerializedName("user_detail")
    private UserDetail userDetail;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }
}
