package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle type as offered in one city, with that city's prices for it. Prices per distance use
 * the city's unit and prices per time are per minute.
 */
public class CityType {
    /**
     * Marks the type selected in the vehicle list. It is screen state only, never sent or read
     * as JSON.
     */
    public transient boolean active;

    @SerializedName("_id")
    private String id;

    @SerializedName("type_index")
    private int typeIndex;

    @SerializedName("type_details")
    private TypeDetails typeDetails;

    @SerializedName("min_fare")
    private double minFare;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("price_for_total_time")
    private double priceForTotalTime;

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;

    @SerializedName("cancellation_fee")
    private double cancellationFee;

    public String getId() {
        return id;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public TypeDetails getTypeDetails() {
        return typeDetails;
    }

    public double getMinFare() {
        return minFare;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }
}
