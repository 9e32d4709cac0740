/*
 * Holds app-wide settings filled by Gson, each field from the JSON key in its annotation and read
 * only through getters. Keys missing from the JSON leave Java defaults: false for flags and null
 * for strings, so callers must handle null text values.
 */
package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server-wide settings sent with the config response.
 */
public class AppSettings {
    /**
     * Held as text, so comparing it with an integer version code needs parsing first, and that
     * parsing can fail on null or non-numeric input.
     */
    @SerializedName("android_user_app_version_code")
    private String androidUserAppVersionCode;

    /**
     * Only the getter reads this flag; acting on it, such as blocking the app until an update, is
     * left to the caller.
     */
    @SerializedName("is_android_user_app_force_update")
    private boolean isAndroidUserAppForceUpdate;

    @SerializedName("is_otp_required")
    private boolean isOtpRequired;

    @SerializedName("is_email_required")
    private boolean isEmailRequired;

    @SerializedName("is_path_draw")
    private boolean isPathDraw;

    @SerializedName("is_twilio_call_mask_enable")
    private boolean isTwilioCallMaskEnable;

    @SerializedName("google_api_key")
    private String googleApiKey;

    @SerializedName("google_server_key")
    private String googleServerKey;

    @SerializedName("admin_phone")
    private String adminPhone;

    @SerializedName("admin_email")
    private String adminEmail;

    @SerializedName("terms_url")
    private String termsUrl;

    @SerializedName("privacy_url")
    private String privacyUrl;

    public String getAndroidUserAppVersionCode() {
        return androidUserAppVersionCode;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return isAndroidUserAppForceUpdate;
    }

    public boolean isOtpRequired() {
        return isOtpRequired;
    }

    public boolean isEmailRequired() {
        return isEmailRequired;
    }

    public boolean isPathDraw() {
        return isPathDraw;
    }

    public boolean isTwilioCallMaskEnable() {
        return isTwilioCallMaskEnable;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public String getGoogleServerKey() {
        return googleServerKey;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
