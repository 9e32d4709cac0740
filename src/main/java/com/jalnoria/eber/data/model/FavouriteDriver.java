package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A driver as the server describes one: in the favourite and all-driver lists, and as the
 * provider of the provider-info and nearby-provider calls.
 */
public class FavouriteDriver {
    @SerializedName("_id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Path below the image base address.
     */
    @SerializedName("picture")
    private String picture;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("phone")
    private String phone;

    @SerializedName("rate")
    private double rate;

    @SerializedName("car_model")
    private String carModel;

    @SerializedName("car_number")
    private String carNumber;

    /**
     * [latitude, longitude]; null or empty when the driver's position is unknown.
     */
    @SerializedName("provider_location")
    private List<Double> providerLocation;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public double getRate() {
        return rate;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }
}
