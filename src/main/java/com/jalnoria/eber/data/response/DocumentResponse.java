/*
 * Holds the server's reply listing the user's documents. Gson fills each field from its annotated
 * key, and the class has getters only.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.Document;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null when the reply has no documents key, so callers check it before iterating.
     */
    @SerializedName("documents")
    private List<Document> documents;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
