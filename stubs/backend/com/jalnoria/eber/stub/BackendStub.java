// Stands in for the app's server, Google's geocode/directions/distance-matrix web APIs and the trip socket.
package com.jalnoria.eber.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.utils.UrlConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * One stand-in per JVM (ApiClient keeps its Retrofit): startOnce() starts it on 127.0.0.1 and
 * points UrlConstants at it. Requests are read into one JsonObject (JSON body, multipart text
 * fields, query parameters) and answered by the handler of their path; state lives in Store.
 */
public class BackendStub {
    public interface Handler {
        JsonObject handle(JsonObject request);
    }

    private static BackendStub instance;
    private static final Gson GSON = new Gson();

    final Map<String, Handler> routes = new HashMap<>();
    /** Paths whose next request is answered with no JSON, so the app's call fails (onFailure). */
    public final Set<String> failNext = ConcurrentHashMap.newKeySet();
    /** The last request of each path, as read. */
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    public final Store store = new Store();
    private HttpServer http;
    private SocketIOServer socket;
    private String baseUrl;

    public static synchronized BackendStub startOnce() {
        if (instance == null) {
            instance = new BackendStub();
            instance.start();
        }
        return instance;
    }

    private void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::serve);
            http.start();
            int socketPort;
            try (ServerSocket free = new ServerSocket(0)) {
                socketPort = free.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(socketPort);
            socket = new SocketIOServer(config);
            socket.start();
            baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            UrlConstants.baseUrl = baseUrl;
            UrlConstants.imageBaseUrl = baseUrl;
            UrlConstants.googleUrl = baseUrl + "maps/";
            UrlConstants.socketUrl = "http://127.0.0.1:" + socketPort;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AppRoutes.register(this);
        GoogleApis.register(this);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("maps/")) {
            path = path.substring(5);
        }
        byte[] out;
        int status = 200;
        try {
            synchronized (this) {
                Handler handler = routes.get(path);
                if (failNext.remove(path)) {
                    out = "no answer".getBytes(StandardCharsets.UTF_8);
                } else if (handler == null) {
                    out = new byte[0];
                    status = 404;
                } else {
                    lastRequests.put(path, readRequest(exchange));
                    out = handler.handle(lastRequests.get(path)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private JsonObject readRequest(HttpExchange exchange) {
        JsonObject request = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.addProperty(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            readMultipart(request, body, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                    new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                request.add(e.getKey(), e.getValue());
            }
        }
        return request;
    }

    /** Text parts become string fields. */
    private void readMultipart(JsonObject request, byte[] body, String boundary) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            request.addProperty(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an event named like the trip's room ('id' in single quotes) to every socket client. */
    @SuppressWarnings("unchecked")
    void emitTrip(String tripId, JsonObject payload) {
        socket.getBroadcastOperations().sendEvent("'" + tripId + "'", GSON.fromJson(payload, Map.class));
    }

    // ---- For tests and tries ----

    /** The app_settings answered by get_user_setting_detail; change it freely. */
    public synchronized JsonObject settings() {
        return store.settings;
    }

    public synchronized void setUserAppVersion(String versionCode, boolean forceUpdate) {
        store.settings.addProperty("android_user_app_version_code", versionCode);
        store.settings.addProperty("is_android_user_app_force_update", forceUpdate);
    }

    /** What the payment gateway decides for every later charge (false: unpaid, the default). */
    public synchronized void setPaymentsSucceed(boolean succeed) {
        store.paymentsSucceed = succeed;
    }

    /** Adds an online driver at a place; returns its id. */
    public synchronized String addDriver(String firstName, String lastName, double lat, double lng) {
        return store.addDriver(firstName, lastName, "Sedan", "KA 01 " + (1000 + store.drivers.size()), lat, lng);
    }

    /** The app's latest trip that is still open, or null. */
    public synchronized JsonObject currentTrip() {
        return store.openTrip();
    }

    /** The nearest driver accepts the open trip (status 1). */
    public synchronized void acceptTrip() {
        JsonObject trip = store.openTrip();
        JsonArray source = trip.getAsJsonArray("source_location");
        JsonObject driver = store.nearestDriver(source.get(0).getAsDouble(), source.get(1).getAsDouble());
        trip.addProperty("provider_id", driver.get("_id").getAsString());
        trip.addProperty("request_status", 1);
        setStatus(trip, 1);
    }

    /** The driver sets off to the pickup (status 2). */
    public synchronized void driverComing() {
        setStatus(store.openTrip(), 2);
    }

    public synchronized void driverArrived() {
        setStatus(store.openTrip(), 4);
    }

    public synchronized void startTrip() {
        JsonObject trip = store.openTrip();
        trip.addProperty("start_time", Store.now());
        trip.addProperty("start_ms", System.currentTimeMillis());
        setStatus(trip, 6);
    }

    /** Moves the trip's driver; while the trip runs the point joins its path and distance. */
    public synchronized void moveDriver(double lat, double lng, double bearing) {
        JsonObject trip = store.openTrip();
        JsonObject driver = store.driver(trip.get("provider_id").getAsString());
        JsonArray last = driver.getAsJsonArray("provider_location");
        if (trip.get("is_provider_status").getAsInt() == 6) {
            trip.addProperty("distance", trip.get("distance").getAsDouble() + GoogleApis.km(
                    last.get(0).getAsDouble(), last.get(1).getAsDouble(), lat, lng));
            trip.getAsJsonArray("start_trip_to_end_trip_locations").add(Store.point(lat, lng));
        }
        driver.add("provider_location", Store.point(lat, lng));
        JsonObject payload = new JsonObject();
        payload.addProperty("is_trip_update", false);
        payload.add("provider_location", Store.point(lat, lng));
        payload.addProperty("bearing", bearing);
        payload.addProperty("total_distance", trip.get("distance").getAsDouble());
        emitTrip(trip.get("_id").getAsString(), payload);
    }

    /** Ends the trip (status 9): fare from its distance and time, charged per payment mode; no tip offered, no tip step. */
    public synchronized void endTrip() {
        JsonObject trip = store.openTrip();
        store.bill(trip);
        trip.addProperty("tip_status", trip.get("is_allow_tip").getAsBoolean() ? 0 : 1);
        setStatus(trip, 9);
    }

    /** The last request the app sent to a path, or null. */
    public synchronized JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    void setStatus(JsonObject trip, int status) {
        trip.addProperty("is_provider_status", status);
        JsonObject payload = new JsonObject();
        payload.addProperty("is_trip_update", true);
        emitTrip(trip.get("_id").getAsString(), payload);
    }
}
