package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The city-independent part of a vehicle type. Image values are paths below the image base
 * address.
 */
public class TypeDetails {
    @SerializedName("_id")
    private String id;

    @SerializedName("typename")
    private String typeName;

    @SerializedName("type_image_url")
    private String typeImageUrl;

    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }
}
