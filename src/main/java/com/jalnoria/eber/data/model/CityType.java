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

    @SerializedName("base_price")
    private double basePrice;

    /**
     * Distance covered by the base price.
     */
    @SerializedName("base_price_distance")
    private double basePriceDistance;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("price_for_total_time")
    private double priceForTotalTime;

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;

    @SerializedName("waiting_time_start_after_minute")
    private int waitingTimeStartAfterMinute;

    @SerializedName("cancellation_fee")
    private double cancellationFee;

    /**
     * Tax in percent of the fare.
     */
    @SerializedName("tax")
    private double tax;

    @SerializedName("max_space")
    private int maxSpace;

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

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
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

    public int getWaitingTimeStartAfterMinute() {
        return waitingTimeStartAfterMinute;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public double getTax() {
        return tax;
    }

    public int getMaxSpace() {
        return maxSpace;
    }
}
