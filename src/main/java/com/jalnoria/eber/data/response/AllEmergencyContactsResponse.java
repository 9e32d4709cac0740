/*
 * Holds the server's reply that lists a user's emergency contacts. Gson fills each private field
 * from the JSON key named in its annotation, and callers read the values through the getters only.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.EmergencyContact;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllEmergencyContactsResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Under this key the reply carries a list. In EmergencyContactResponse the same key holds a
     * single object. The field stays null when the key is absent, so check it before iterating.
     */
    @SerializedName("emergency_contact_data")
    private List<EmergencyContact> emergencyContactData;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<EmergencyContact> getEmergencyContactData() {
        return emergencyContactData;
    }
}
