package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A document the user must or may upload. The upload call answers with the updated document
 * itself, carrying success and error_code beside its fields.
 */
public class Document {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Path of the uploaded image below the image base address; empty before an upload.
     */
    @SerializedName("document_picture")
    private String documentPicture;

    /**
     * 1 for a document the user must provide (shown as required).
     */
    @SerializedName("option")
    private int option;

    @SerializedName("is_expired_date")
    private boolean isExpiredDate;

    @SerializedName("expired_date")
    private String expiredDate;

    @SerializedName("is_unique_code")
    private boolean isUniqueCode;

    @SerializedName("unique_code")
    private String uniqueCode;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    public int getOption() {
        return option;
    }

    public boolean isExpiredDate() {
        return isExpiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public boolean isUniqueCode() {
        return isUniqueCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }
}
