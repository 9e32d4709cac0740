package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The city a pickup falls in, with the payment and promo rules that apply there. The switches
 * are 1 for allowed and 0 for not allowed.
 */
public class CityDetail {
    @SerializedName("_id")
    private String id;

    @SerializedName("city_name")
    private String cityName;

    /**
     * Distance unit of the city: 1 for kilometres, 0 for miles.
     */
    @SerializedName("unit")
    private int unit;

    @SerializedName("is_payment_mode_card")
    private int paymentCard;

    @SerializedName("is_payment_mode_cash")
    private int paymentCash;

    @SerializedName("is_promo_apply_for_card")
    private int promoApplyForCard;

    @SerializedName("is_promo_apply_for_cash")
    private int promoApplyForCash;

    public String getId() {
        return id;
    }

    public int getUnit() {
        return unit;
    }

    public int getPaymentCard() {
        return paymentCard;
    }

    public int getPaymentCash() {
        return paymentCash;
    }

    public int getPromoApplyForCard() {
        return promoApplyForCard;
    }

    public int getPromoApplyForCash() {
        return promoApplyForCash;
    }

    @Override
    public String toString() {
        return "CityDetail{" +
                "_id = '" + id + '\'' +
                ",city_name = '" + cityName + '\'' +
                "}";
    }
}
