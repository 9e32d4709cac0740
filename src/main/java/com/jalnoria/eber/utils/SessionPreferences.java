/*
 * Keeps session data in one private SharedPreferences file behind a lazily created singleton. That
 * covers the auth token and user profile, the current trip, settings from the server such as keys,
 * contact details, feature flags and payment options, and the user's own choices such as language
 * and sounds. Every write goes through apply, so the next getter sees the value at once while the
 * disk write finishes in the background. Getters return fixed defaults for keys never written, and
 * clear removes only the session and trip keys.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The signed-in user, the app settings from the server and the user's choices, kept in one
 * SharedPreferences file.
 */
public class SessionPreferences {
    /**
     * The file name; changing it leaves every stored value behind in the old file.
     */
    private static final String PREF_NAME = "eber_session";
    /**
     * These key strings are what is stored on disk, so renaming one makes values already saved
     * under it unreadable.
     */
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String PHONE = "phone";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String IS_REFERRAL = "is_referral";
    private static final String TRIP_ID = "trip_id";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String GOOGLE_API_KEY = "google_api_key";
    private static final String GOOGLE_SERVER_KEY = "google_server_key";
    private static final String ADMIN_PHONE = "admin_phone";
    private static final String ADMIN_EMAIL = "admin_email";
    private static final String TERMS_URL = "terms_url";
    private static final String PRIVACY_URL = "privacy_url";
    private static final String EMAIL_REQUIRED = "email_required";
    private static final String OTP_REQUIRED = "otp_required";
    private static final String PATH_DRAW = "path_draw";
    private static final String TWILIO_CALL_MASK = "twilio_call_mask";
    private static final String PAYMENT_CARD = "payment_card";
    private static final String PAYMENT_CASH = "payment_cash";
    private static final String PROMO_FOR_CARD = "promo_apply_for_card";
    private static final String PROMO_FOR_CASH = "promo_apply_for_cash";
    private static final String TRIP_STATUS_SOUND = "trip_status_sound";
    private static final String DRIVER_ARRIVED_SOUND = "driver_arrived_sound";
    private static final String PUSH_SOUND = "push_notification_sound";
    private static final String FEEDBACK_MODE = "feedback_mode";
    private static final String REQUEST_IN_PROGRESS = "request_in_progress";

    private static SessionPreferences instance;
    private final SharedPreferences preferences;

    private SessionPreferences(Context context) {
        // The application context keeps an activity from being held for the life of the process by
        // this singleton.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is built only on the first call; later calls ignore their context. synchronized
     * stops two threads from both creating one.
     */
    public static synchronized SessionPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SessionPreferences(context);
        }
        return instance;
    }

    private void put(String key, String value) {
        // Each put opens its own editor and applies it alone, so two puts in a row are two
        // separate edits.
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Logging out: every user and trip value goes; the app settings and the user's own choices
     * (language, sounds) stay.
     */
    public void clear() {
        // All the removes go into one editor and one apply, so a reader never sees a half-cleared
        // session. DEVICE_TOKEN is kept as well.
        preferences.edit().remove(TOKEN).remove(USER_ID).remove(FIRST_NAME).remove(LAST_NAME)
                .remove(EMAIL).remove(COUNTRY_PHONE_CODE).remove(PHONE).remove(REFERRAL_CODE).remove(IS_REFERRAL)
                .remove(TRIP_ID).remove(FEEDBACK_MODE).remove(REQUEST_IN_PROGRESS).apply();
    }

    public void setToken(String token) {
        put(TOKEN, token);
    }

    public String getToken() {
        // null when never set or after clear.
        return preferences.getString(TOKEN, null);
    }

    public void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    public void setUserDetail(String firstName, String lastName, String email, String countryPhoneCode,
                              String phone) {
        // All five profile fields go into one edit, so readers never see old and new values mixed.
        preferences.edit().putString(FIRST_NAME, firstName).putString(LAST_NAME, lastName)
                .putString(EMAIL, email).putString(COUNTRY_PHONE_CODE, countryPhoneCode)
                .putString(PHONE, phone).apply();
    }

    public String getFirstName() {
        return preferences.getString(FIRST_NAME, null);
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, null);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public String getCountryPhoneCode() {
        return preferences.getString(COUNTRY_PHONE_CODE, null);
    }

    public String getPhone() {
        return preferences.getString(PHONE, null);
    }

    public String getDeviceToken() {
        // Defaults to an empty string rather than null.
        return preferences.getString(DEVICE_TOKEN, "");
    }

    public void setReferralCode(String referralCode) {
        put(REFERRAL_CODE, referralCode);
    }

    public String getReferralCode() {
        return preferences.getString(REFERRAL_CODE, null);
    }

    public void setIsReferral(int isReferral) {
        put(IS_REFERRAL, isReferral);
    }

    public int getIsReferral() {
        // 0 when never set or after clear.
        return preferences.getInt(IS_REFERRAL, 0);
    }

    public void setTripId(String tripId) {
        put(TRIP_ID, tripId);
    }

    public String getTripId() {
        return preferences.getString(TRIP_ID, null);
    }

    public void setLanguageCode(String languageCode) {
        put(LANGUAGE_CODE, languageCode);
    }

    public String getLanguageCode() {
        // With no stored choice this follows the device locale each time it is read, such as "fr"
        // on a French device; after setLanguageCode the stored code wins.
        return preferences.getString(LANGUAGE_CODE, Locale.getDefault().getLanguage());
    }

    public void setGoogleApiKey(String key) {
        put(GOOGLE_API_KEY, key);
    }

    public String getGoogleApiKey() {
        return preferences.getString(GOOGLE_API_KEY, null);
    }

    public void setGoogleServerKey(String key) {
        put(GOOGLE_SERVER_KEY, key);
    }

    public String getGoogleServerKey() {
        return preferences.getString(GOOGLE_SERVER_KEY, null);
    }

    public void setAdminContact(String phone, String email) {
        // Phone and email are written in two separate edits.
        put(ADMIN_PHONE, phone);
        put(ADMIN_EMAIL, email);
    }

    public String getAdminPhone() {
        return preferences.getString(ADMIN_PHONE, null);
    }

    public String getAdminEmail() {
        return preferences.getString(ADMIN_EMAIL, null);
    }

    public void setTermsUrl(String url) {
        put(TERMS_URL, url);
    }

    public String getTermsUrl() {
        // An empty string rather than null when unset, so callers can test for emptiness without a
        // null check.
        return preferences.getString(TERMS_URL, "");
    }

    public void setPrivacyUrl(String url) {
        put(PRIVACY_URL, url);
    }

    public String getPrivacyUrl() {
        return preferences.getString(PRIVACY_URL, "");
    }

    public void setEmailRequired(boolean required) {
        put(EMAIL_REQUIRED, required);
    }

    /**
     * This and the other server flags below default to false when never stored.
     */
    public boolean isEmailRequired() {
        return preferences.getBoolean(EMAIL_REQUIRED, false);
    }

    public void setOtpRequired(boolean required) {
        put(OTP_REQUIRED, required);
    }

    public boolean isOtpRequired() {
        return preferences.getBoolean(OTP_REQUIRED, false);
    }

    public void setPathDraw(boolean pathDraw) {
        put(PATH_DRAW, pathDraw);
    }

    public boolean isPathDraw() {
        return preferences.getBoolean(PATH_DRAW, false);
    }

    public void setTwilioCallMaskEnable(boolean enable) {
        put(TWILIO_CALL_MASK, enable);
    }

    public boolean isTwilioCallMaskEnable() {
        return preferences.getBoolean(TWILIO_CALL_MASK, false);
    }

    /**
     * Card and cash: 1 when the pickup city accepts that payment, 0 when not.
     */
    public void setPaymentCard(int paymentCard) {
        put(PAYMENT_CARD, paymentCard);
    }

    public int getPaymentCard() {
        // Defaults to 1, so card is treated as accepted until a value is stored; cash works the
        // same way.
        return preferences.getInt(PAYMENT_CARD, 1);
    }

    public void setPaymentCash(int paymentCash) {
        put(PAYMENT_CASH, paymentCash);
    }

    public int getPaymentCash() {
        return preferences.getInt(PAYMENT_CASH, 1);
    }

    /**
     * 1 when a promo code may be used with that payment, 0 when not.
     */
    public void setPromoApplyForCard(int apply) {
        put(PROMO_FOR_CARD, apply);
    }

    public int getPromoApplyForCard() {
        // Both promo values also default to 1, allowing a promo code with either payment until a
        // value is stored.
        return preferences.getInt(PROMO_FOR_CARD, 1);
    }

    public void setPromoApplyForCash(int apply) {
        put(PROMO_FOR_CASH, apply);
    }

    public int getPromoApplyForCash() {
        return preferences.getInt(PROMO_FOR_CASH, 1);
    }

    public void setTripStatusSound(boolean on) {
        put(TRIP_STATUS_SOUND, on);
    }

    public boolean isTripStatusSound() {
        // The sound choices default to on and survive clear, so they persist across logins.
        return preferences.getBoolean(TRIP_STATUS_SOUND, true);
    }

    public void setDriverArrivedSound(boolean on) {
        put(DRIVER_ARRIVED_SOUND, on);
    }

    public boolean isDriverArrivedSound() {
        return preferences.getBoolean(DRIVER_ARRIVED_SOUND, true);
    }

    public void setPushNotificationSound(boolean on) {
        put(PUSH_SOUND, on);
    }

    public boolean isPushNotificationSound() {
        return preferences.getBoolean(PUSH_SOUND, true);
    }

    public void setFeedbackMode(boolean feedbackMode) {
        // Removed by clear together with the trip values.
        put(FEEDBACK_MODE, feedbackMode);
    }

    public void setRequestInProgress(boolean inProgress) {
        put(REQUEST_IN_PROGRESS, inProgress);
    }

    public boolean isRequestInProgress() {
        // false when never set or after clear.
        return preferences.getBoolean(REQUEST_IN_PROGRESS, false);
    }
}
