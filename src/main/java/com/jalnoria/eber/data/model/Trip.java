package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trip as the server reports it: the running trip, an invoice, a history entry or a scheduled
 * booking. Amounts are in the trip's currency.
 */
public class Trip {
    @SerializedName("_id")
    private String id;

    /**
     * Number shown to the user for the trip.
     */
    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("invoice_number")
    private String invoiceNumber;

    /**
     * Empty until a driver accepts.
     */
    @SerializedName("provider_id")
    private String providerId;

    /**
     * Driver progress: 1 accepted, 2 started to pickup, 4 arrived, 6 trip started, 9 trip ended.
     */
    @SerializedName("is_provider_status")
    private int isProviderStatus;

    @SerializedName("request_status")
    private int requestStatus;

    /**
     * 0 normal; 11 airport, 12 zone and 13 city trips have fixed prices.
     */
    @SerializedName("trip_type")
    private int tripType;

    @SerializedName("is_fixed_price")
    private boolean isFixedPrice;

    /**
     * 1 when the total was raised to the type's minimum fare.
     */
    @SerializedName("min_fare_applied")
    private int minFareApplied;

    /**
     * 0 card, 1 cash.
     */
    @SerializedName("payment_type")
    private int paymentType;

    /**
     * Payment state at trip end: 0 not yet asked, 1 paid, 2 waiting for the user to pay.
     */
    @SerializedName("payment_mode")
    private int paymentMode;

    /**
     * Card gateway of the trip; 11, 12 and 13 charge the card amount as the total.
     */
    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;

    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * Distance unit: 1 kilometres, 0 miles.
     */
    @SerializedName("unit")
    private int unit;

    /**
     * Pickup address.
     */
    @SerializedName("source_address")
    private String sourceAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * [latitude, longitude] of the pickup.
     */
    @SerializedName("source_location")
    private List<Double> sourceLocation;

    /**
     * [latitude, longitude]; null or empty without a destination.
     */
    @SerializedName("destination_location")
    private List<Double> destinationLocation;

    /**
     * Start of a scheduled trip, in UTC in the server's web time format.
     */
    @SerializedName("start_time")
    private String startTime;

    /**
     * Time zone id of the pickup city, for example "Asia/Kolkata".
     */
    @SerializedName("timezone")
    private String timezone;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Distance driven, in the trip's unit.
     */
    @SerializedName("distance")
    private double distance;

    /**
     * Minutes since the trip started, or its length once ended.
     */
    @SerializedName("trip_time")
    private int tripTime;

    /**
     * Seconds of paid waiting at pickup; negative while the free wait still runs.
     */
    @SerializedName("total_wait_time")
    private int totalWaitTime;

    /**
     * Empty when no promo is applied.
     */
    @SerializedName("promo_id")
    private String promoId;

    @SerializedName("is_promo_used")
    private int isPromoUsed;

    @SerializedName("is_allow_tip")
    private boolean isAllowTip;

    /**
     * 0 while no tip was given or refused, 1 after.
     */
    @SerializedName("tip_status")
    private int tipStatus;

    @SerializedName("is_provider_rated")
    private int isProviderRated;

    @SerializedName("driver_rating")
    private double driverRating;

    @SerializedName("base_distance_cost")
    private double baseDistanceCost;

    @SerializedName("distance_cost")
    private double distanceCost;

    @SerializedName("time_cost")
    private double timeCost;

    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;

    @SerializedName("tax_fee")
    private double taxFee;

    @SerializedName("tip_amount")
    private double tipAmount;

    /**
     * Fare before bonuses are taken off.
     */
    @SerializedName("payment")
    private double payment;

    @SerializedName("promo_payment")
    private double promoPayment;

    @SerializedName("referral_payment")
    private double referralPayment;

    @SerializedName("card_payment")
    private double cardPayment;

    /**
     * What the user pays.
     */
    @SerializedName("total")
    private double total;

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getProviderId() {
        return providerId;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public int getTripType() {
        return tripType;
    }

    public boolean isFixedPrice() {
        return isFixedPrice;
    }

    public int getMinFareApplied() {
        return minFareApplied;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getUnit() {
        return unit;
    }

    public String getAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getDistance() {
        return distance;
    }

    public int getTripTime() {
        return tripTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public boolean isAllowTip() {
        return isAllowTip;
    }

    public int getTipStatus() {
        return tipStatus;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public double getDriverRating() {
        return driverRating;
    }

    public double getBaseDistanceCost() {
        return baseDistanceCost;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getPayment() {
        return payment;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getTotal() {
        return total;
    }
}
