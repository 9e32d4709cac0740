/*
 * Holds the server's reply after adding or updating one emergency contact. Gson fills the fields
 * from their annotated keys.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.EmergencyContact;
import com.google.gson.annotations.SerializedName;

/**
 * The contact as stored after an add or update.
 */
public class EmergencyContactResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Uses the same key as AllEmergencyContactsResponse, but here it holds a single object rather
     * than a list. It is null when the key is absent.
     */
    @SerializedName("emergency_contact_data")
    private EmergencyContact emergencyContactData;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public EmergencyContact getEmergencyContactData() {
        return emergencyContactData;
    }
}
