// The state of the server stand-in (part of BackendStub): seeded places, fares and drivers, and what the app sent.
package com.jalnoria.eber.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Records are kept as JsonObjects in the shape the app reads (data.model keys); keys the app does
 * not know (user_id on a trip, is_paid, ...) are the server's own and are ignored by Gson there.
 */
public class Store {
    private final Random random = new Random();
    private int counter;

    final JsonObject settings = new JsonObject();
    boolean paymentsSucceed;
    final JsonArray countries = new JsonArray();
    /** The one served city; geocode places every point in it. */
    final JsonObject city = new JsonObject();
    final String cityState = "Central State";
    final String cityCountry = "India";
    final String cityPostalCode = "560001";
    final String currencyCode = "INR";
    final String currencySign = "\u20B9";
    final JsonArray cityTypes = new JsonArray();
    final JsonArray paymentGateways = new JsonArray();
    /** Promo code to percent off. */
    final Map<String, Double> promoCodes = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    /** Per user: cards, emergency_contacts, favourites, documents, wallet, wallet_history. */
    final Map<String, JsonObject> userData = new HashMap<>();
    /** Last code sent, by country code + phone. */
    final Map<String, String> otps = new HashMap<>();
    final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    final List<JsonObject> trips = new ArrayList<>();
    /** SMS and calls the server placed (type, to, text). */
    public final List<JsonObject> messages = new ArrayList<>();

    Store() {
        settings.addProperty("android_user_app_version_code", "1.0");
        settings.addProperty("is_android_user_app_force_update", false);
        settings.addProperty("is_otp_required", true);
        settings.addProperty("is_email_required", false);
        settings.addProperty("is_path_draw", true);
        settings.addProperty("is_twilio_call_mask_enable", false);
        settings.addProperty("google_api_key", "stand-in-key");
        settings.addProperty("google_server_key", "stand-in-key");
        settings.addProperty("terms_url", "http://127.0.0.1/terms");
        settings.addProperty("privacy_url", "http://127.0.0.1/privacy");
        settings.addProperty("admin_phone", "+918040001234");
        settings.addProperty("admin_email", "support@jalnoria.example");

        addCountry("India", "IN", "+91");
        addCountry("United Kingdom", "GB", "+44");
        addCountry("United States", "US", "+1");

        city.addProperty("_id", "city1");
        city.addProperty("city_name", "Metro City");
        city.addProperty("unit", 1);
        city.addProperty("is_payment_mode_card", 1);
        city.addProperty("is_payment_mode_cash", 1);
        city.addProperty("is_promo_apply_for_card", 1);
        city.addProperty("is_promo_apply_for_cash", 1);

        addCityType("Mini", 40, 8, 1, 60, 4);
        addCityType("Sedan", 60, 12, 1.5, 90, 4);
        addCityType("SUV", 80, 15, 2, 120, 6);

        JsonObject gateway = new JsonObject();
        gateway.addProperty("id", 10);
        gateway.addProperty("name", "Stripe");
        paymentGateways.add(gateway);
        promoCodes.put("SAVE10", 10.0);

        addDriver("Ravi", "Kumar", "Sedan", "KA 01 1000", 12.9716, 77.5946);
        addDriver("Asha", "Rao", "Hatchback", "KA 01 1001", 12.9750, 77.6000);
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static JsonArray point(double lat, double lng) {
        JsonArray point = new JsonArray();
        point.add(lat);
        point.add(lng);
        return point;
    }

    String nextId(String prefix) {
        return prefix + (++counter);
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    String newOtp(String countryPhoneCode, String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(countryPhoneCode + phone, code);
        return code;
    }

    private void addCountry(String name, String code, String phoneCode) {
        JsonObject country = new JsonObject();
        country.addProperty("_id", code);
        country.addProperty("country_name", name);
        country.addProperty("country_code", code);
        country.addProperty("country_phone_code", phoneCode);
        country.addProperty("phone_number_length", 10);
        country.addProperty("phone_number_min_length", 10);
        countries.add(country);
    }

    private void addCityType(String name, double basePrice, double perKm, double perMinute, double minFare, int seats) {
        JsonObject details = new JsonObject();
        details.addProperty("_id", "type" + (cityTypes.size() + 1));
        details.addProperty("typename", name);
        details.addProperty("type_image_url", "");
        details.addProperty("map_pin_image_url", "");
        JsonObject type = new JsonObject();
        type.addProperty("_id", "citytype" + (cityTypes.size() + 1));
        type.addProperty("type_index", cityTypes.size());
        type.add("type_details", details);
        type.addProperty("min_fare", minFare);
        type.addProperty("base_price", basePrice);
        type.addProperty("base_price_distance", 2);
        type.addProperty("price_per_unit_distance", perKm);
        type.addProperty("price_for_total_time", perMinute);
        type.addProperty("price_for_waiting_time", 1);
        type.addProperty("waiting_time_start_after_minute", 2);
        type.addProperty("cancellation_fee", 20);
        type.addProperty("tax", 5);
        type.addProperty("max_space", seats);
        cityTypes.add(type);
    }

    String addDriver(String firstName, String lastName, String carModel, String carNumber, double lat, double lng) {
        JsonObject driver = new JsonObject();
        String id = "p" + (drivers.size() + 1);
        driver.addProperty("_id", id);
        driver.addProperty("first_name", firstName);
        driver.addProperty("last_name", lastName);
        driver.addProperty("picture", "");
        driver.addProperty("country_phone_code", "+91");
        driver.addProperty("phone", "98450" + (10000 + drivers.size()));
        driver.addProperty("rate", 5.0);
        driver.addProperty("rate_count", 1);
        driver.addProperty("car_model", carModel);
        driver.addProperty("car_number", carNumber);
        driver.add("provider_location", point(lat, lng));
        drivers.put(id, driver);
        return id;
    }

    JsonObject driver(String id) {
        return drivers.get(id);
    }

    static double kmTo(JsonObject driver, double lat, double lng) {
        JsonArray p = driver.getAsJsonArray("provider_location");
        return GoogleApis.km(p.get(0).getAsDouble(), p.get(1).getAsDouble(), lat, lng);
    }

    JsonObject nearestDriver(double lat, double lng) {
        JsonObject nearest = null;
        for (JsonObject driver : drivers.values()) {
            if (nearest == null || kmTo(driver, lat, lng) < kmTo(nearest, lat, lng)) {
                nearest = driver;
            }
        }
        return nearest;
    }

    JsonObject cityType(String id) {
        for (JsonElement type : cityTypes) {
            if (type.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return type.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user the request names, or null when its token is not the current one. */
    JsonObject user(JsonObject request) {
        JsonObject user = users.get(AppRoutes.text(request, "user_id"));
        if (user == null || !user.get("token").getAsString().equals(AppRoutes.text(request, "token"))) {
            return null;
        }
        return user;
    }

    JsonObject userByPhone(String countryPhoneCode, String phone) {
        for (JsonObject user : users.values()) {
            if (user.get("phone").getAsString().equals(phone)
                    && (countryPhoneCode.isEmpty() || user.get("country_phone_code").getAsString().equals(countryPhoneCode))) {
                return user;
            }
        }
        return null;
    }

    JsonObject data(JsonObject user) {
        return userData.get(user.get("user_id").getAsString());
    }

    JsonObject trip(String id) {
        for (JsonObject trip : trips) {
            if (trip.get("_id").getAsString().equals(id)) {
                return trip;
            }
        }
        return null;
    }

    /** The latest trip not cancelled, not scheduled and not yet rated, of any user. */
    JsonObject openTrip() {
        for (int i = trips.size() - 1; i >= 0; i--) {
            if (isOpen(trips.get(i))) {
                return trips.get(i);
            }
        }
        return null;
    }

    JsonObject openTrip(JsonObject user) {
        for (int i = trips.size() - 1; i >= 0; i--) {
            JsonObject trip = trips.get(i);
            if (isOpen(trip) && trip.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
                return trip;
            }
        }
        return null;
    }

    static boolean isOpen(JsonObject trip) {
        return !trip.get("is_cancelled").getAsBoolean() && !trip.get("is_schedule_trip").getAsBoolean()
                && trip.get("is_provider_rated").getAsInt() == 0;
    }

    /** A top-up of the wallet: status 1 (added), comment 2 (added by the user). */
    void addWalletEntry(JsonObject user, double amount) {
        JsonObject data = data(user);
        data.addProperty("wallet", round(data.get("wallet").getAsDouble() + amount));
        JsonObject entry = new JsonObject();
        entry.addProperty("unique_id", data.getAsJsonArray("wallet_history").size() + 1);
        entry.addProperty("created_at", now());
        entry.addProperty("wallet_status", 1);
        entry.addProperty("wallet_comment_id", 2);
        entry.addProperty("added_wallet", amount);
        entry.addProperty("from_currency_code", currencyCode);
        entry.addProperty("to_currency_code", currencyCode);
        data.getAsJsonArray("wallet_history").add(entry);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static double distanceCost(JsonObject type, double km) {
        return Math.max(0, km - type.get("base_price_distance").getAsDouble()) * type.get("price_per_unit_distance").getAsDouble();
    }

    private static double waitingCost(JsonObject type, int waitMinutes) {
        return Math.max(0, waitMinutes - type.get("waiting_time_start_after_minute").getAsInt())
                * type.get("price_for_waiting_time").getAsDouble();
    }

    /** Base price (covering the first base_price_distance km), km, minutes and waiting; at least min_fare. Before tax and promo. */
    static double fare(JsonObject type, double km, double minutes, int waitMinutes) {
        return Math.max(type.get("min_fare").getAsDouble(), type.get("base_price").getAsDouble() + distanceCost(type, km)
                + minutes * type.get("price_for_total_time").getAsDouble() + waitingCost(type, waitMinutes));
    }

    /**
     * The fare of an ended trip from its type's prices, distance (driven, or the straight line
     * when the driver sent no points) and minutes since start; then paid in cash or by card
     * through the gateway.
     */
    void bill(JsonObject trip) {
        JsonObject type = cityType(trip.get("service_type_id").getAsString());
        JsonArray from = trip.getAsJsonArray("source_location");
        JsonArray to = trip.getAsJsonArray("destination_location");
        double km = trip.get("distance").getAsDouble();
        if (km == 0 && to.size() == 2) {
            km = GoogleApis.km(from.get(0).getAsDouble(), from.get(1).getAsDouble(),
                    to.get(0).getAsDouble(), to.get(1).getAsDouble());
        }
        int minutes = trip.has("start_ms")
                ? (int) Math.ceil((System.currentTimeMillis() - trip.get("start_ms").getAsLong()) / 60000.0) : 0;
        double base = type.get("base_price").getAsDouble();
        double distanceCost = distanceCost(type, km);
        double timeCost = minutes * type.get("price_for_total_time").getAsDouble();
        double waitingCost = waitingCost(type, trip.get("total_wait_time").getAsInt());
        double fare = fare(type, km, minutes, trip.get("total_wait_time").getAsInt());
        trip.addProperty("min_fare_applied", fare > base + distanceCost + timeCost + waitingCost ? 1 : 0);
        double promo = trip.get("is_promo_used").getAsInt() == 1
                ? fare * promoCodes.get(trip.get("promo_code").getAsString()) / 100 : 0;
        double tax = (fare - promo) * type.get("tax").getAsDouble() / 100;
        double total = round(fare - promo + tax);
        trip.addProperty("distance", round(km));
        trip.addProperty("trip_time", minutes);
        trip.addProperty("base_distance_cost", round(base));
        trip.addProperty("distance_cost", round(distanceCost));
        trip.addProperty("time_cost", round(timeCost));
        trip.addProperty("waiting_time_cost", round(waitingCost));
        trip.addProperty("promo_payment", round(promo));
        trip.addProperty("tax_fee", round(tax));
        trip.addProperty("total", total);
        trip.addProperty("payment", total);
        if (trip.get("payment_mode").getAsInt() == 1) {
            trip.addProperty("is_paid", true);
        } else {
            boolean paid = paymentsSucceed;
            trip.addProperty("is_paid", paid);
            trip.addProperty("card_payment", paid ? total : 0);
        }
        // payment_mode at trip end: 1 paid, 2 waiting for the user to pay
        trip.addProperty("payment_mode", trip.get("is_paid").getAsBoolean() ? 1 : 2);
    }
}
