// The app server's paths of the stand-in (part of BackendStub), one handler each, answering in the data.response shapes.
package com.jalnoria.eber.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class AppRoutes {
    static final int ERROR_TOKEN = 451;
    static final int ERROR_NOT_REGISTERED = 411;
    static final int ERROR_WRONG_PASSWORD = 412;
    static final int ERROR_ALREADY_REGISTERED = 402;
    static final int ERROR_NOT_FOUND = 404;
    static final int ERROR_CITY_NOT_SERVED = 421;
    static final int ERROR_NO_DRIVER = 431;
    static final int ERROR_NO_CONTACTS = 461;
    static final int ERROR_CONTACT_EXISTS = 462;
    static final int ERROR_PROMO = 473;
    static final int ERROR_REFERRAL = 474;
    static final int ERROR_NO_TRIP = 481;
    static final int ERROR_TRIP_RUNNING = 482;
    static final int ERROR_PAYMENT = 491;
    static final int ERROR_NO_CARD = 492;
    static final int ERROR_PAYMENT_PENDING = 493;
    static final double REFERRAL_CREDIT = 50;

    /** Acts on the record (user or trip) a request is about. */
    interface Action {
        JsonObject handle(JsonObject record, JsonObject request);
    }

    private final BackendStub backend;
    private final Store store;

    private AppRoutes(BackendStub backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static double number(JsonObject request, String key) {
        String value = text(request, key);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    static boolean flag(JsonObject request, String key) {
        String value = text(request, key);
        return value.equals("true") || value.equals("1");
    }

    static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject answer = ok("");
        answer.add(key, value);
        return answer;
    }

    static JsonObject fail(int errorCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error_code", errorCode);
        return answer;
    }

    private void route(String path, BackendStub.Handler handler) {
        backend.routes.put(path, handler);
    }

    /** A path for the signed-in user only; a stale token is refused. */
    private void userRoute(String path, Action handler) {
        backend.routes.put(path, request -> {
            JsonObject user = store.user(request);
            return user == null ? fail(ERROR_TOKEN) : handler.handle(user, request);
        });
    }

    /** A path about one trip of the user (trip_id, or the open one when absent). */
    private void tripRoute(String path, Action handler) {
        userRoute(path, (user, request) -> {
            JsonObject trip = request.has("trip_id") ? store.trip(text(request, "trip_id")) : store.openTrip(user);
            return trip == null || !trip.get("user_id").equals(user.get("user_id"))
                    ? fail(ERROR_NO_TRIP) : handler.handle(trip, request);
        });
    }

    private static JsonObject findById(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject otpAnswer(JsonObject request) {
        String code = store.newOtp(text(request, "country_phone_code"), text(request, "phone"));
        JsonObject sms = new JsonObject();
        sms.addProperty("type", "sms");
        sms.addProperty("to", text(request, "country_phone_code") + text(request, "phone"));
        sms.addProperty("text", code);
        store.messages.add(sms);
        JsonObject answer = ok("");
        answer.addProperty("otpForSMS", code);
        answer.addProperty("userSms", store.settings.get("is_otp_required").getAsBoolean());
        return answer;
    }

    private JsonObject tripAnswer(JsonObject trip) {
        JsonObject answer = ok("trip", trip);
        answer.add("trip_service", store.cityType(trip.get("service_type_id").getAsString()));
        return answer;
    }

    static void register(BackendStub backend) {
        new AppRoutes(backend).registerAccount();
        new AppRoutes(backend).registerTrips();
        new AppRoutes(backend).registerPayments();
        new AppRoutes(backend).registerProfile();
    }

    private void registerAccount() {
        route("get_user_setting_detail", request -> {
            JsonObject answer = ok("app_settings", store.settings);
            JsonObject user = store.user(request);
            JsonObject trip = user == null ? null : store.openTrip(user);
            // the user's trip from a driver's acceptance until its invoice is submitted
            if (trip != null && trip.get("is_provider_status").getAsInt() >= 1 && !flag(trip, "is_invoice_submitted")) {
                answer.add("trip_id", trip.get("_id"));
                answer.addProperty("is_trip_end", trip.get("is_provider_status").getAsInt() == 9);
            }
            return answer;
        });
        route("country_list", request -> ok("countries", store.countries));
        route("check_user_registered", request -> store.userByPhone(text(request, "country_phone_code"),
                text(request, "phone")) != null ? ok("102") : otpAnswer(request));
        route("get_otp", this::otpAnswer);
        route("userregister", request -> {
            if (store.userByPhone(text(request, "country_phone_code"), text(request, "phone")) != null) {
                return fail(ERROR_ALREADY_REGISTERED);
            }
            JsonObject user = new JsonObject();
            String id = store.nextId("u");
            user.addProperty("user_id", id);
            user.addProperty("token", store.newToken());
            for (String key : new String[]{"first_name", "last_name", "email", "country_phone_code", "phone",
                    "country", "login_by"}) {
                user.addProperty(key, text(request, key));
            }
            user.addProperty("picture", "");
            user.addProperty("referral_code", id.toUpperCase() + Integer.toHexString(id.hashCode()).toUpperCase());
            user.addProperty("is_referral", 0);
            user.addProperty("is_approved", 1);
            store.users.put(id, user);
            store.passwords.put(id, secret(request));
            JsonObject data = new JsonObject();
            for (String key : new String[]{"cards", "emergency_contacts", "favourites", "wallet_history"}) {
                data.add(key, new JsonArray());
            }
            JsonArray documents = new JsonArray();
            JsonObject document = new JsonObject();
            document.addProperty("_id", id + "-d1");
            document.addProperty("name", "ID proof");
            document.addProperty("document_picture", "");
            document.addProperty("option", 1);
            document.addProperty("is_expired_date", true);
            document.addProperty("expired_date", "");
            document.addProperty("is_unique_code", true);
            document.addProperty("unique_code", "");
            documents.add(document);
            document = new JsonObject();
            document.addProperty("_id", id + "-d2");
            document.addProperty("name", "Address proof");
            document.addProperty("document_picture", "");
            document.addProperty("option", 0);
            document.addProperty("is_expired_date", false);
            document.addProperty("is_unique_code", false);
            documents.add(document);
            data.add("documents", documents);
            data.addProperty("wallet", 0.0);
            data.addProperty("referral_credit", 0.0);
            store.userData.put(id, data);
            return ok("user_detail", user);
        });
        route("userslogin", request -> {
            JsonObject user = store.userByPhone(text(request, "country_phone_code"), text(request, "phone"));
            if (user == null) {
                return fail(ERROR_NOT_REGISTERED);
            }
            if (!store.passwords.get(user.get("user_id").getAsString()).equals(secret(request))) {
                return fail(ERROR_WRONG_PASSWORD);
            }
            user.addProperty("token", store.newToken());
            return ok("user_detail", user);
        });
        userRoute("logout", (user, request) -> {
            user.addProperty("token", store.newToken());
            return ok("Logged out");
        });
        route("update_password", request -> {
            JsonObject user = store.userByPhone(text(request, "country_phone_code"), text(request, "phone"));
            if (user == null) {
                return fail(ERROR_NOT_REGISTERED);
            }
            store.passwords.put(user.get("user_id").getAsString(), text(request, "password"));
            return ok("Password updated");
        });
        userRoute("apply_referral_code", (user, request) -> {
            if (!flag(request, "is_skip")) {
                JsonObject referrer = null;
                for (JsonObject other : store.users.values()) {
                    if (other != user && other.get("referral_code").getAsString().equals(text(request, "referral_code"))) {
                        referrer = other;
                    }
                }
                if (referrer == null || user.get("is_referral").getAsInt() == 1) {
                    return fail(ERROR_REFERRAL);
                }
                JsonObject data = store.data(referrer);
                data.addProperty("referral_credit", data.get("referral_credit").getAsDouble() + REFERRAL_CREDIT);
            }
            user.addProperty("is_referral", 1);
            JsonObject answer = ok("Referral code applied");
            answer.addProperty("is_referral", 1);
            return answer;
        });
        userRoute("get_user_referal_credit", (user, request) -> {
            JsonObject answer = ok("");
            answer.add("total_referral_credit", store.data(user).get("referral_credit"));
            return answer;
        });
    }

    /** The password for manual sign-in, the social id otherwise. */
    private static String secret(JsonObject request) {
        return text(request, "login_by").equals("manual") ? text(request, "password") : text(request, "social_unique_id");
    }

    private void registerTrips() {
        userRoute("typelist_selectedcountrycity", (user, request) -> {
            if (!text(request, "city").equals(store.city.get("city_name").getAsString())) {
                return fail(ERROR_CITY_NOT_SERVED);
            }
            JsonObject answer = ok("citytypes", store.cityTypes);
            answer.add("payment_gateway", store.paymentGateways);
            answer.add("city_detail", store.city);
            answer.addProperty("currency", store.currencySign);
            answer.addProperty("currencycode", store.currencyCode);
            answer.addProperty("server_time", Store.now());
            return answer;
        });
        route("get_provider_info", request -> {
            JsonObject driver = store.driver(text(request, "provider_id"));
            return driver == null ? fail(ERROR_NOT_FOUND) : ok("provider", driver);
        });
        userRoute("getfareestimate", (user, request) -> {
            JsonObject type = store.cityType(text(request, "service_type_id"));
            double km = number(request, "distance") / 1000;
            double minutes = number(request, "time") / 60;
            JsonObject answer = ok("");
            answer.addProperty("estimated_fare", Store.round(Store.fare(type, km, minutes, 0)
                    * (1 + type.get("tax").getAsDouble() / 100)));
            answer.addProperty("distance", Store.round(km));
            answer.addProperty("time", Store.round(minutes));
            return answer;
        });
        userRoute("createtrip", (user, request) -> {
            boolean scheduled = flag(request, "is_schedule_trip");
            if (!scheduled && store.openTrip(user) != null) {
                return fail(ERROR_TRIP_RUNNING);
            }
            if (store.cityType(text(request, "service_type_id")) == null) {
                return fail(ERROR_NOT_FOUND);
            }
            JsonObject trip = new JsonObject();
            String id = store.nextId("t");
            trip.addProperty("_id", id);
            trip.addProperty("unique_id", store.trips.size() + 1);
            trip.addProperty("invoice_number", "INV" + (store.trips.size() + 1));
            trip.addProperty("provider_id", "");
            trip.addProperty("is_provider_status", 0);
            trip.addProperty("request_status", 0);
            trip.addProperty("trip_type", 0);
            trip.addProperty("is_fixed_price", false);
            trip.addProperty("min_fare_applied", 0);
            trip.addProperty("payment_type", (int) number(request, "payment_type"));
            trip.addProperty("payment_mode", (int) number(request, "payment_type"));
            trip.addProperty("payment_gateway_type", 10);
            trip.addProperty("currency_code", store.currencyCode);
            trip.addProperty("unit", store.city.get("unit").getAsInt());
            trip.addProperty("source_address", text(request, "source_address"));
            trip.addProperty("destination_address", text(request, "destination_address"));
            double[] from = {number(request, "latitude"), number(request, "longitude")};
            trip.add("source_location", Store.point(from[0], from[1]));
            boolean hasDestination = !text(request, "d_latitude").isEmpty();
            double[] to = {number(request, "d_latitude"), number(request, "d_longitude")};
            trip.add("destination_location", hasDestination ? Store.point(to[0], to[1]) : new JsonArray());
            // The stored path is the directions answer (JSON text) from pickup to destination.
            JsonObject path = new JsonObject();
            path.addProperty("origin", from[0] + "," + from[1]);
            path.addProperty("destination", to[0] + "," + to[1]);
            trip.addProperty("google_path", hasDestination ? backend.routes.get("api/directions/json").handle(path).toString() : "");
            trip.add("start_trip_to_end_trip_locations", new JsonArray());
            trip.addProperty("start_time", request.has("start_time") ? text(request, "start_time") : Store.now());
            trip.addProperty("timezone", "Asia/Kolkata");
            trip.addProperty("created_at", Store.now());
            trip.addProperty("promo_id", "");
            trip.addProperty("is_allow_tip", false);
            for (String key : new String[]{"distance", "trip_time", "total_wait_time", "is_promo_used", "tip_status",
                    "is_provider_rated", "driver_rating", "base_distance_cost", "distance_cost", "time_cost",
                    "waiting_time_cost", "tax_fee", "tip_amount", "payment", "promo_payment",
                    "referral_payment", "card_payment", "total"}) {
                trip.addProperty(key, 0);
            }
            trip.addProperty("user_id", user.get("user_id").getAsString());
            trip.addProperty("service_type_id", text(request, "service_type_id"));
            trip.addProperty("is_schedule_trip", scheduled);
            trip.addProperty("is_cancelled", false);
            trip.addProperty("is_paid", false);
            store.trips.add(trip);
            JsonObject answer = ok("Trip created");
            answer.addProperty("trip_id", id);
            return answer;
        });
        userRoute("usergettripstatus", (user, request) -> {
            JsonObject trip = store.openTrip(user);
            if (trip == null) {
                return fail(ERROR_NO_TRIP);
            }
            JsonObject answer = tripAnswer(trip);
            answer.add("payment_gateway", store.paymentGateways);
            return answer;
        });
        tripRoute("canceltrip", (trip, request) -> {
            trip.addProperty("is_cancelled", true);
            trip.addProperty("cancel_reason", text(request, "cancel_reason"));
            JsonObject payload = new JsonObject();
            payload.addProperty("is_trip_update", true);
            backend.emitTrip(trip.get("_id").getAsString(), payload);
            return ok("Trip cancelled");
        });
        userRoute("userhistory", (user, request) -> {
            JsonArray trips = new JsonArray();
            for (JsonObject trip : store.trips) {
                if (trip.get("user_id").getAsString().equals(user.get("user_id").getAsString())
                        && !Store.isOpen(trip) && !trip.get("is_schedule_trip").getAsBoolean()) {
                    trips.add(trip);
                }
            }
            return ok("trips", trips);
        });
        userRoute("getfuturetrip", (user, request) -> {
            JsonArray trips = new JsonArray();
            for (JsonObject trip : store.trips) {
                if (trip.get("user_id").getAsString().equals(user.get("user_id").getAsString())
                        && trip.get("is_schedule_trip").getAsBoolean() && !trip.get("is_cancelled").getAsBoolean()) {
                    trips.add(trip);
                }
            }
            return ok("scheduled_trips", trips);
        });
        tripRoute("getuserinvoice", (trip, request) -> trip.get("is_provider_status").getAsInt() == 9
                ? tripAnswer(trip) : fail(ERROR_NO_TRIP));
        tripRoute("usersetdestination", (trip, request) -> {
            JsonArray destination = Store.point(number(request, "d_latitude"), number(request, "d_longitude"));
            trip.add("destination_location", destination);
            trip.addProperty("destination_address", text(request, "destination_address"));
            JsonObject payload = new JsonObject();
            payload.addProperty("is_trip_update", true);
            backend.emitTrip(trip.get("_id").getAsString(), payload);
            JsonObject answer = ok("Destination set");
            answer.add("destinationLocation", destination);
            return answer;
        });
        tripRoute("getgooglemappath", (trip, request) -> {
            JsonObject location = new JsonObject();
            location.add("google_path", trip.get("google_path"));
            location.add("start_trip_to_end_trip_locations", trip.get("start_trip_to_end_trip_locations"));
            return ok("trip_location", location);
        });
        tripRoute("apply_promo_code", (trip, request) -> {
            String code = text(request, "promocode");
            if (!store.promoCodes.containsKey(code) || trip.get("is_promo_used").getAsInt() == 1) {
                return fail(ERROR_PROMO);
            }
            trip.addProperty("is_promo_used", 1);
            trip.addProperty("promo_id", "promo-" + code);
            trip.addProperty("promo_code", code);
            JsonObject notice = new JsonObject();
            notice.addProperty("is_trip_update", true);
            backend.emitTrip(trip.get("_id").getAsString(), notice);
            JsonObject answer = ok("Promo code applied");
            answer.addProperty("promo_id", "promo-" + code);
            return answer;
        });
        tripRoute("remove_promo_code", (trip, request) -> {
            trip.addProperty("is_promo_used", 0);
            trip.addProperty("promo_id", "");
            return ok("Promo code removed");
        });
        tripRoute("usergiverating", (trip, request) -> {
            double rating = number(request, "rating");
            trip.addProperty("is_provider_rated", 1);
            trip.addProperty("driver_rating", rating);
            trip.addProperty("review", text(request, "review"));
            JsonObject driver = store.driver(trip.get("provider_id").getAsString());
            int count = driver.get("rate_count").getAsInt();
            driver.addProperty("rate", Store.round((driver.get("rate").getAsDouble() * count + rating) / (count + 1)));
            driver.addProperty("rate_count", count + 1);
            return ok("Thank you for the rating");
        });
        route("twilio_voice_call", request -> {
            JsonObject trip = store.trip(text(request, "trip_id"));
            JsonObject driver = trip == null ? null : store.driver(trip.get("provider_id").getAsString());
            if (driver == null) {
                return fail(ERROR_NO_DRIVER);
            }
            JsonObject call = new JsonObject();
            call.addProperty("type", "call");
            call.addProperty("to", driver.get("country_phone_code").getAsString() + driver.get("phone").getAsString());
            call.addProperty("text", store.users.get(trip.get("user_id").getAsString()).get("phone").getAsString());
            store.messages.add(call);
            return ok("Calling");
        });
    }

    private void registerPayments() {
        userRoute("cards", (user, request) -> ok("cards", store.data(user).get("cards")));
        userRoute("addcard", (user, request) -> {
            JsonArray cards = store.data(user).getAsJsonArray("cards");
            String number = text(request, "card_number");
            JsonObject card = new JsonObject();
            card.addProperty("_id", store.nextId("card"));
            card.addProperty("last_four", request.has("last_four") ? text(request, "last_four")
                    : number.substring(Math.max(0, number.length() - 4)));
            card.addProperty("card_type", text(request, "card_type"));
            card.addProperty("is_default", cards.size() == 0 ? 1 : 0);
            cards.add(card);
            return ok("Card added");
        });
        userRoute("delete_card", (user, request) -> {
            JsonArray cards = store.data(user).getAsJsonArray("cards");
            JsonObject card = findById(cards, text(request, "card_id"));
            if (card == null) {
                return fail(ERROR_NOT_FOUND);
            }
            cards.remove(card);
            if (card.get("is_default").getAsInt() == 1 && cards.size() > 0) {
                cards.get(0).getAsJsonObject().addProperty("is_default", 1);
            }
            return ok("Card deleted");
        });
        userRoute("card_selection", (user, request) -> {
            JsonArray cards = store.data(user).getAsJsonArray("cards");
            JsonObject card = findById(cards, text(request, "card_id"));
            if (card == null) {
                return fail(ERROR_NOT_FOUND);
            }
            for (JsonElement other : cards) {
                other.getAsJsonObject().addProperty("is_default", other == card ? 1 : 0);
            }
            return ok("Card selected");
        });
        userRoute("add_wallet_amount", (user, request) -> {
            if (!store.paymentsSucceed) {
                return fail(ERROR_PAYMENT);
            }
            store.addWalletEntry(user, number(request, "wallet"));
            JsonObject answer = ok("Amount added");
            answer.add("wallet", store.data(user).get("wallet"));
            answer.addProperty("wallet_currency_code", store.currencyCode);
            return answer;
        });
        userRoute("get_wallet_history", (user, request) -> ok("wallet_history", store.data(user).get("wallet_history")));
        tripRoute("userchangepaymenttype", (trip, request) -> {
            int type = (int) number(request, "payment_type");
            if (type == 0 && store.data(store.users.get(trip.get("user_id").getAsString()))
                    .getAsJsonArray("cards").size() == 0) {
                return fail(ERROR_NO_CARD);
            }
            trip.addProperty("payment_type", type);
            trip.addProperty("payment_mode", type);
            return ok("Payment type changed");
        });
        tripRoute("pay_payment", (trip, request) -> {
            if (!store.paymentsSucceed) {
                return fail(ERROR_PAYMENT);
            }
            double tip = number(request, "tip_amount");
            trip.addProperty("tip_amount", tip);
            trip.addProperty("tip_status", 1);
            trip.addProperty("total", Store.round(trip.get("total").getAsDouble() + tip));
            return ok("Tip paid");
        });
        tripRoute("pay_pending_payment", (trip, request) -> {
            if (!trip.get("is_paid").getAsBoolean()) {
                if (!store.paymentsSucceed) {
                    return fail(ERROR_PAYMENT);
                }
                trip.addProperty("is_paid", true);
                trip.addProperty("payment_mode", 1);
                trip.add("card_payment", trip.get("payment"));
            }
            return ok("Payment done");
        });
        tripRoute("user_submit_invoice", (trip, request) -> {
            if (!trip.get("is_paid").getAsBoolean()) {
                return fail(ERROR_PAYMENT_PENDING);
            }
            trip.addProperty("is_invoice_submitted", true);
            return ok("Invoice submitted");
        });
    }

    private void registerProfile() {
        userRoute("userupdate", (user, request) -> {
            for (String key : new String[]{"first_name", "last_name", "email", "country_phone_code", "phone", "country"}) {
                if (!text(request, key).isEmpty()) {
                    user.addProperty(key, text(request, key));
                }
            }
            String id = user.get("user_id").getAsString();
            if (!text(request, "new_password").isEmpty()) {
                if (!store.passwords.get(id).equals(text(request, "old_password"))) {
                    return fail(ERROR_WRONG_PASSWORD);
                }
                store.passwords.put(id, text(request, "new_password"));
            }
            return ok("user_detail", user);
        });
        userRoute("getuserdocument", (user, request) -> ok("documents", store.data(user).get("documents")));
        userRoute("uploaduserdocument", (user, request) -> {
            JsonObject document = findById(store.data(user).getAsJsonArray("documents"), text(request, "document_id"));
            if (document == null) {
                return fail(ERROR_NOT_FOUND);
            }
            document.addProperty("expired_date", text(request, "expired_date"));
            document.addProperty("unique_code", text(request, "unique_code"));
            JsonObject answer = document.deepCopy();
            answer.addProperty("success", true);
            return answer;
        });
        userRoute("get_favourite_driver", (user, request) -> {
            JsonArray providers = new JsonArray();
            for (JsonElement id : store.data(user).getAsJsonArray("favourites")) {
                providers.add(store.driver(id.getAsString()));
            }
            return ok("providers", providers);
        });
        userRoute("add_favourite_driver", (user, request) -> {
            JsonArray favourites = store.data(user).getAsJsonArray("favourites");
            String id = text(request, "provider_id");
            if (store.driver(id) == null) {
                return fail(ERROR_NOT_FOUND);
            }
            favourites.remove(new JsonPrimitive(id));
            favourites.add(id);
            return ok("Driver added to favourites");
        });
        userRoute("remove_favourite_driver", (user, request) -> {
            store.data(user).getAsJsonArray("favourites").remove(new JsonPrimitive(text(request, "provider_id")));
            return ok("Driver removed from favourites");
        });
        // The drivers of the user's trips who are not favourites yet.
        userRoute("get_all_driver_list", (user, request) -> {
            JsonArray favourites = store.data(user).getAsJsonArray("favourites");
            JsonArray providers = new JsonArray();
            for (JsonObject trip : store.trips) {
                JsonObject driver = store.driver(trip.get("provider_id").getAsString());
                if (driver != null && trip.get("user_id").getAsString().equals(user.get("user_id").getAsString())
                        && !favourites.contains(driver.get("_id")) && !providers.contains(driver)) {
                    providers.add(driver);
                }
            }
            return ok("providers", providers);
        });
        userRoute("get_emergency_contact_list", (user, request) -> {
            JsonArray contacts = store.data(user).getAsJsonArray("emergency_contacts");
            return contacts.size() == 0 ? fail(ERROR_NO_CONTACTS) : ok("emergency_contact_data", contacts);
        });
        userRoute("add_emergency_contact", (user, request) -> {
            for (JsonElement other : store.data(user).getAsJsonArray("emergency_contacts")) {
                if (other.getAsJsonObject().get("phone").getAsString().equals(text(request, "phone"))) {
                    return fail(ERROR_CONTACT_EXISTS);
                }
            }
            JsonObject contact = new JsonObject();
            contact.addProperty("_id", store.nextId("c"));
            store.data(user).getAsJsonArray("emergency_contacts").add(contact);
            return ok("emergency_contact_data", fillContact(contact, request));
        });
        userRoute("update_emergency_contact", (user, request) -> {
            JsonObject contact = findById(store.data(user).getAsJsonArray("emergency_contacts"),
                    text(request, "emergency_contact_detail_id"));
            return contact == null ? fail(ERROR_NOT_FOUND) : ok("emergency_contact_data", fillContact(contact, request));
        });
        userRoute("delete_emergency_contact", (user, request) -> {
            JsonArray contacts = store.data(user).getAsJsonArray("emergency_contacts");
            JsonObject contact = findById(contacts, text(request, "emergency_contact_detail_id"));
            if (contact == null) {
                return fail(ERROR_NOT_FOUND);
            }
            contacts.remove(contact);
            return ok("Contact deleted");
        });
        userRoute("send_sms_to_emergency_contact", (user, request) -> {
            JsonArray contacts = store.data(user).getAsJsonArray("emergency_contacts");
            if (contacts.size() == 0) {
                return fail(ERROR_NO_CONTACTS);
            }
            for (JsonElement contact : contacts) {
                JsonObject sms = new JsonObject();
                sms.addProperty("type", "sms");
                sms.addProperty("to", contact.getAsJsonObject().get("phone").getAsString());
                sms.addProperty("text", user.get("first_name").getAsString() + " needs help: " + text(request, "map"));
                store.messages.add(sms);
            }
            return ok("SMS sent to your emergency contacts");
        });
    }

    private static JsonObject fillContact(JsonObject contact, JsonObject request) {
        contact.addProperty("name", text(request, "name"));
        contact.addProperty("phone", text(request, "phone"));
        contact.addProperty("is_always_share_ride_detail", (int) number(request, "is_always_share_ride_detail"));
        return contact;
    }
}
