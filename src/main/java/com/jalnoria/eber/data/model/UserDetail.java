package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as sent by login, registration and profile update.
 */
public class UserDetail {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("token")
    private String token;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("phone")
    private String phone;

    /**
     * Path below the image base address; empty when the user has no photo.
     */
    @SerializedName("picture")
    private String picture;

    @SerializedName("referral_code")
    private String referralCode;

    /**
     * 1 once a referral code was applied or skipped, 0 while the referral screen is still due.
     */
    @SerializedName("is_referral")
    private int isReferral;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getIsReferral() {
        return isReferral;
    }
}
