// Stands in for Google's geocode, directions and distance-matrix web APIs (part of BackendStub).
package com.jalnoria.eber.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Answers in Google's JSON shapes, computed from the coordinates: the address names the point
 * itself within the stand-in's one city, distances are great-circle, times use a fixed speed and
 * routes are straight lines.
 */
class GoogleApis {
    static final double SPEED_KMH = 30;

    static void register(BackendStub backend) {
        Store store = backend.store;
        // Each geocode answer holds exactly one result with status "OK", and no API key is
        // checked, unlike Google, which can answer ZERO_RESULTS or REQUEST_DENIED.
        backend.routes.put("api/geocode/json", request -> {
            boolean search = request.has("address");
            double[] p = search ? place(request) : latLng(request.get("latlng").getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", search
                    ? address(store, request.get("address").getAsString()) : address(store, p));
            JsonArray components = new JsonArray();
            components.add(component(street(p), "route"));
            components.add(component(store.city.get("city_name").getAsString(), "locality"));
            components.add(component(store.cityState, "administrative_area_level_1"));
            components.add(component(store.cityCountry, "country"));
            components.add(component(store.cityPostalCode, "postal_code"));
            result.add("address_components", components);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location(p));
            result.add("geometry", geometry);
            JsonArray results = new JsonArray();
            results.add(result);
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            answer.addProperty("status", "OK");
            return answer;
        });
        backend.routes.put("api/distancematrix/json", request -> {
            // Origins and destinations must be "lat,lng" pairs here; an address or place id fails
            // to parse and BackendStub answers 500, while Google accepts those forms.
            String[] origins = request.get("origins").getAsString().split("\\|");
            String[] destinations = request.get("destinations").getAsString().split("\\|");
            JsonObject answer = new JsonObject();
            JsonArray originAddresses = new JsonArray();
            JsonArray destinationAddresses = new JsonArray();
            JsonArray rows = new JsonArray();
            for (String d : destinations) {
                destinationAddresses.add(address(store, latLng(d)));
            }
            for (String o : origins) {
                double[] from = latLng(o);
                originAddresses.add(address(store, from));
                JsonArray elements = new JsonArray();
                for (String d : destinations) {
                    double[] to = latLng(d);
                    JsonObject element = leg(from, to);
                    // Every element gets status "OK", whereas Google can mark an element NOT_FOUND
                    // or ZERO_RESULTS.
                    element.addProperty("status", "OK");
                    elements.add(element);
                }
                JsonObject row = new JsonObject();
                row.add("elements", elements);
                rows.add(row);
            }
            answer.add("origin_addresses", originAddresses);
            answer.add("destination_addresses", destinationAddresses);
            answer.add("rows", rows);
            answer.addProperty("status", "OK");
            return answer;
        });
        // The answer has one route with one leg and one step, and none of the bounds or summary
        // fields that Google's directions routes carry.
        backend.routes.put("api/directions/json", request -> {
            double[] from = latLng(request.get("origin").getAsString());
            double[] to = latLng(request.get("destination").getAsString());
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(from, to));
            JsonObject step = leg(from, to);
            step.add("start_location", location(from));
            step.add("end_location", location(to));
            step.add("polyline", polyline);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = leg(from, to);
            leg.addProperty("start_address", address(store, from));
            leg.addProperty("end_address", address(store, to));
            leg.add("start_location", location(from));
            leg.add("end_location", location(to));
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            JsonArray routes = new JsonArray();
            routes.add(route);
            JsonObject answer = new JsonObject();
            answer.add("routes", routes);
            answer.addProperty("status", "OK");
            return answer;
        });
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Minutes to drive km at the fixed speed. */
    static double minutes(double km) {
        return km / SPEED_KMH * 60;
    }

    static String address(Store store, double[] p) {
        return address(store, street(p));
    }

    private static String address(Store store, String street) {
        return String.format(Locale.US, "%s, %s, %s %s, %s", street, store.city.get("city_name").getAsString(),
                store.cityState, store.cityPostalCode, store.cityCountry);
    }

    /** A searched address lies 1 to 5 km from the centre of the bounds (or of the city), drawn from its text. */
    private static double[] place(JsonObject request) {
        double[] c = {12.9716, 77.5946};
        if (request.has("bounds")) {
            String[] corners = request.get("bounds").getAsString().split("\\|");
            double[] sw = latLng(corners[0]);
            double[] ne = latLng(corners[1]);
            c = new double[]{(sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2};
        }
        int h = request.get("address").getAsString().toLowerCase(Locale.US).hashCode();
        double angle = (h & 0xffff) / 65536.0 * 2 * Math.PI;
        double degrees = (1 + ((h >>> 16) & 0xff) / 255.0 * 4) / 111;
        return new double[]{c[0] + degrees * Math.cos(angle),
                c[1] + degrees * Math.sin(angle) / Math.cos(Math.toRadians(c[0]))};
    }

    private static String street(double[] p) {
        return String.format(Locale.US, "%.5f, %.5f Street", p[0], p[1]);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** distance (m) and duration (s) of the straight line, with Google's text forms. */
    private static JsonObject leg(double[] from, double[] to) {
        double km = km(from[0], from[1], to[0], to[1]);
        double minutes = minutes(km);
        JsonObject distance = new JsonObject();
        distance.addProperty("text", String.format(Locale.US, "%.1f km", km));
        distance.addProperty("value", Math.round(km * 1000));
        JsonObject duration = new JsonObject();
        duration.addProperty("text", Math.max(1, Math.round(minutes)) + " mins");
        duration.addProperty("value", Math.round(minutes * 60));
        JsonObject leg = new JsonObject();
        leg.add("distance", distance);
        leg.add("duration", duration);
        return leg;
    }

    private static JsonObject location(double[] p) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", p[0]);
        location.addProperty("lng", p[1]);
        return location;
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }

    /** Google's encoded polyline of the straight line, one point per started km (at least 2). */
    static String encode(double[] from, double[] to) {
        int n = Math.max(1, (int) Math.ceil(km(from[0], from[1], to[0], to[1])));
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i <= n; i++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / n) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / n) * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
