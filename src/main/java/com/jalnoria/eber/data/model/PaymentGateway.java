package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A way to pay. The app adds cash itself with id 1.
 */
public class PaymentGateway {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
