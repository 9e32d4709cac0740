package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The corporate account a user belongs to or has been invited to.
 */
public class CorporateDetail {
    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * 0 while the invitation is pending, 1 once accepted.
     */
    @SerializedName("status")
    private int status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
