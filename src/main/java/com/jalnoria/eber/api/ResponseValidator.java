/*
 * A process-wide singleton that checks server answers, stores what they carry and shares
 * formatters. getInstance creates it lazily, and init must run before any method that uses
 * preferences or context, since both stay null until then. Config, user, trip and driver answers
 * are checked through their own success flags. Their fields are then copied one by one into
 * SessionPreferences or the TripSession singleton, where other screens read them.
 * parseDistanceMatrix reads a raw distance matrix body, and the format fields, getCurrencyFormat
 * and getInvoiceItems give every screen the same number and date output.
 */
package com.jalnoria.eber.api;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.AppSettings;
import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.ContactDetails;
import com.jalnoria.eber.data.model.FavouriteDriver;
import com.jalnoria.eber.data.model.Trip;
import com.jalnoria.eber.data.model.UserDetail;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.data.response.ConfigResponse;
import com.jalnoria.eber.data.response.ProviderDetailResponse;
import com.jalnoria.eber.data.response.TripResponse;
import com.jalnoria.eber.data.response.UserDetailResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SessionPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * Checks server responses, keeps what they carry (settings, user, trip) and formats numbers and
 * dates the same way on every screen.
 */
public class ResponseValidator {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ResponseValidator instance;
    // server times, in UTC
    public final SimpleDateFormat webFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * Uses the same pattern and UTC zone as webFormat, so either one parses the same server
     * strings.
     */
    public final SimpleDateFormat webTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    public final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The display formats keep the device's default zone, so a Date parsed with webFormat prints
     * in local time; "h:mm a" gives text such as "3:30 PM".
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
    /**
     * Drops trailing zeros: 4.5 prints "4.5", 5.0 prints "5", and 4.666 rounds to "4.67".
     */
    public final NumberFormat numberFormat = new DecimalFormat("0.##");
    /**
     * Always two decimals, so 4 prints "4.00"; getCurrencyFormat also returns this instance when
     * it gets no currency code.
     */
    public final NumberFormat decimalTwoDigitFormat = new DecimalFormat("0.00");
    public final NumberFormat distanceFormat = new DecimalFormat("0.00");
    /**
     * The application context set by init; handleUserResponse uses it for error dialogs.
     */
    private Context context;
    private SessionPreferences preferences;

    /**
     * Only the two server formats are switched to UTC; the display formats stay in the device
     * zone.
     */
    private ResponseValidator() {
        webFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        webTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * synchronized so two threads calling it at the same moment can't build two instances.
     */
    public static synchronized ResponseValidator getInstance() {
        if (instance == null) {
            instance = new ResponseValidator();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to an activity. Call init once before any save or handle method.
        this.context = context.getApplicationContext();
        preferences = SessionPreferences.getInstance(context);
    }

    /**
     * An HTTP success with a body; anything else is logged.
     */
    public boolean isSuccessful(Response<?> response) {
        // A 2xx reply with no body, such as 204, counts as a failure here and is logged like an
        // HTTP error, for example "HTTP 404 Not Found".
        if (response.isSuccessful() && response.body() != null) {
            return true;
        }
        LogUtils.log(ResponseValidator.class.getSimpleName(), "HTTP " + response.code() + " " + response.message());
        return false;
    }

    public void saveConfigResponse(ConfigResponse response) {
        AppSettings settings = response.getAppSettings();
        preferences.setGoogleApiKey(settings.getGoogleApiKey());
        preferences.setGoogleServerKey(settings.getGoogleServerKey());
        preferences.setAdminContact(settings.getAdminPhone(), settings.getAdminEmail());
        preferences.setTermsUrl(settings.getTermsUrl());
        preferences.setPrivacyUrl(settings.getPrivacyUrl());
        preferences.setEmailRequired(settings.isEmailRequired());
        preferences.setOtpRequired(settings.isOtpRequired());
        preferences.setPathDraw(settings.isPathDraw());
        preferences.setTwilioCallMaskEnable(settings.isTwilioCallMaskEnable());
        // The home screen opens the active trip or, once it ended, its invoice.
        TripSession session = TripSession.getInstance();
        // A null or empty trip id means no active trip (0); any other id means 1.
        session.setIsTripActive(TextUtils.isEmpty(response.getTripId()) ? 0 : 1);
        session.setIsTripEnd(response.isTripEnd() ? 1 : 0);
        // The trip id is written only when a trip is active, so with no trip the stored id is left
        // as it was.
        if (session.getIsTripActive() == 1) {
            preferences.setTripId(response.getTripId());
        }
    }

    /**
     * Stores the signed-in user (and the token when saveToken); on a refusal shows the error when
     * showError. Returns whether the server accepted.
     */
    public boolean handleUserResponse(UserDetailResponse response, boolean saveToken, boolean showError) {
        // On a refusal nothing is stored; the error dialog takes the code from the response and
        // the application context kept by init.
        if (!response.isSuccess()) {
            if (showError) {
                DialogUtils.showError(response.getErrorCode(), context);
            }
            return false;
        }
        UserDetail user = response.getUserDetail();
        preferences.setUserId(user.getUserId());
        preferences.setUserDetail(user.getFirstName(), user.getLastName(), user.getEmail(),
                user.getCountryPhoneCode(), user.getPhone());
        // Without saveToken the stored token is left unchanged.
        if (saveToken) {
            preferences.setToken(user.getToken());
        }
        preferences.setReferralCode(user.getReferralCode());
        preferences.setIsReferral(user.getIsReferral());
        return true;
    }

    /**
     * A successful trip answer is copied into TripSession and the trip id kept.
     */
    public boolean isSuccess(TripResponse response) {
        // Everything is copied only on success; on failure TripSession keeps its earlier values
        // and false is returned.
        if (response.isSuccess()) {
            Trip trip = response.getTrip();
            CityType tripService = response.getTripService();
            TripSession session = TripSession.getInstance();
            // The trip id goes to the persistent preferences, while the trip details go to
            // TripSession.
            preferences.setTripId(trip.getId());
            session.setTripNumber(String.valueOf(trip.getUniqueId()));
            session.setProviderId(trip.getProviderId());
            session.setProviderStatus(trip.getIsProviderStatus());
            session.setRequestStatus(trip.getRequestStatus());
            session.setCurrencyCode(trip.getCurrencyCode());
            session.setFixedRate(trip.isFixedPrice());
            session.setUnit(trip.getUnit());
            session.setPickupAddress(trip.getAddress());
            session.setDropAddress(trip.getDestinationAddress());
            // Locations are two-value lists: index 0 is the latitude and index 1 the longitude.
            session.setSrcLatitude(trip.getSourceLocation().get(0));
            session.setSrcLongitude(trip.getSourceLocation().get(1));
            // no destination yet: 0, 0
            List<Double> destination = trip.getDestinationLocation();
            // Any list that isn't exactly two values, including null or empty, falls back to 0, 0.
            // For example, [12.97, 77.59] sets both values, while [] sets 0 and 0.
            boolean hasDestination = destination != null && destination.size() == 2;
            session.setDestLatitude(hasDestination ? destination.get(0) : 0);
            session.setDestLongitude(hasDestination ? destination.get(1) : 0);
            session.setTotalTime(trip.getTripTime());
            session.setTotalWaitTime(trip.getTotalWaitTime());
            session.setIsPromoUsed(trip.getIsPromoUsed());
            session.setPaymentMode(trip.getPaymentMode());
            session.setPaymentType(trip.getPaymentType());
            session.setPaymentGatewayType(trip.getPaymentGatewayType());
            session.setPayment(trip.getPayment());
            session.setTotalFare(trip.getTotal());
            session.setCardPayment(trip.getCardPayment());
            session.setPromoBonus(trip.getPromoPayment());
            session.setReferralBonus(trip.getReferralPayment());
            session.setAllowTip(trip.isAllowTip());
            session.setTipStatus(trip.getTipStatus());
            session.setIsProviderRated(trip.getIsProviderRated());
            // These three values come from the service type rather than the trip, so a successful
            // answer needs getTripService and its type details present.
            session.setMapPinImageUrl(tripService.getTypeDetails().getMapPinImageUrl());
            session.setPriceForWaitingTime(tripService.getPriceForWaitingTime());
            session.setCancellationFee(tripService.getCancellationFee());
        }
        return response.isSuccess();
    }

    /**
     * A successful driver answer is copied into TripSession.
     */
    public boolean isSuccess(ProviderDetailResponse response) {
        if (response.isSuccess()) {
            FavouriteDriver provider = response.getProvider();
            TripSession session = TripSession.getInstance();
            session.setProviderFirstName(provider.getFirstName());
            session.setProviderLastName(provider.getLastName());
            session.setProviderImage(provider.getPicture());
            session.setProviderCountryPhoneCode(provider.getCountryPhoneCode());
            session.setProviderPhone(provider.getPhone());
            session.setCarModel(provider.getCarModel());
            session.setCarNumber(provider.getCarNumber());
            // The rating is stored as text through numberFormat, so 4.666 becomes "4.67" and 5.0
            // becomes "5".
            session.setProviderRating(numberFormat.format(provider.getRate()));
        }
        return response.isSuccess();
    }

    /**
     * The first element of a distance matrix answer: "destination_addresses" (its address),
     * "text" (travel time) and "distance" (distance text); null when Google found no route.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        try {
            // string() consumes the body stream, so the same response can't be parsed a second
            // time.
            JSONObject json = new JSONObject(response.body().string());
            // Only the first row and the first element are read. An empty rows or elements array
            // throws JSONException here, before the status check, and the catch below turns it
            // into null.
            JSONObject element = json.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            // Both the overall status and the element status must be "OK"; for example,
            // "ZERO_RESULTS" on the element returns null.
            if (!TextUtils.equals("OK", json.getString("status"))
                    || !TextUtils.equals("OK", element.getString("status"))) {
                return null;
            }
            HashMap<String, String> result = new HashMap<>();
            result.put("destination_addresses", json.getJSONArray("destination_addresses").getString(0));
            // The key "text" holds the duration text; the distance text is stored under
            // "distance".
            result.put("text", element.getJSONObject("duration").getString("text"));
            result.put("distance", element.getJSONObject("distance").getString("text"));
            return result;
        } catch (IOException | JSONException e) {
            LogUtils.logError(ResponseValidator.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Amounts in the given currency with two decimals; a plain number when the code is unknown.
     */
    public NumberFormat getCurrencyFormat(String currencyCode) {
        // A null or empty code gives the shared two-decimal format without a symbol, so 12.5
        // prints "12.50".
        if (TextUtils.isEmpty(currencyCode)) {
            return decimalTwoDigitFormat;
        }
        // Each call builds a new instance, so a caller can change it without affecting others.
        // Locale.US fixes symbol placement and separators, so USD with 12.5 prints "$12.50".
        // Currency.getInstance throws IllegalArgumentException for a code it doesn't know, and
        // nothing here catches it.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }

    /**
     * The fare lines of an invoice as rows of title (name), price (phone) and rate (email); lines
     * with nothing to charge are left out, the base fare always shows.
     */
    public ArrayList<ContactDetails> getInvoiceItems(Context context, Trip trip, CityType tripService,
                                                     NumberFormat format) {
        // Rows come out in a fixed order: base, distance, time, waiting, tax, tip, promo bonus,
        // referral bonus. Only the base row is always added; every other row needs a value above
        // zero, so zero and negative amounts are skipped.
        ArrayList<ContactDetails> items = new ArrayList<>();
        addInvoiceItem(items, context.getString(R.string.text_base_price), format.format(trip.getBaseDistanceCost()), "");
        if (trip.getDistanceCost() > 0) {
            // The third column holds the unit rate in the same format. For example, with USD a
            // distance cost of 12.5 at 1.25 per unit gives "$12.50" and "$1.25"; rows without a
            // rate get an empty string.
            addInvoiceItem(items, context.getString(R.string.text_distance_cost), format.format(trip.getDistanceCost()),
                    format.format(tripService.getPricePerUnitDistance()));
        }
        if (trip.getTimeCost() > 0) {
            addInvoiceItem(items, context.getString(R.string.text_time_cost), format.format(trip.getTimeCost()),
                    format.format(tripService.getPriceForTotalTime()));
        }
        if (trip.getWaitingTimeCost() > 0) {
            addInvoiceItem(items, context.getString(R.string.text_wait_time_cost), format.format(trip.getWaitingTimeCost()),
                    format.format(tripService.getPriceForWaitingTime()));
        }
        if (trip.getTaxFee() > 0) {
            addInvoiceItem(items, context.getString(R.string.text_tax), format.format(trip.getTaxFee()), "");
        }
        if (trip.getTipAmount() > 0) {
            addInvoiceItem(items, context.getString(R.string.text_tip), format.format(trip.getTipAmount()), "");
        }
        if (trip.getPromoPayment() > 0) {
            addInvoiceItem(items, context.getString(R.string.text_promo_bonus), format.format(trip.getPromoPayment()), "");
        }
        if (trip.getReferralPayment() > 0) {
            addInvoiceItem(items, context.getString(R.string.text_referral_bonus), format.format(trip.getReferralPayment()), "");
        }
        return items;
    }

    /**
     * The one place rows are built, passing title, price and rate in the order ContactDetails
     * takes them.
     */
    private void addInvoiceItem(ArrayList<ContactDetails> items, String title, String price, String rate) {
        items.add(new ContactDetails(title, price, rate));
    }
}
