/*
 * Fetches a route between two map points and hands it back as a polyline. drawRoute sends the
 * origin, the destination and the stored Google API key to the directions endpoint through
 * Retrofit. A successful body goes to PathParserTask, which parses the JSON in the background with
 * ApiCallback.parse and builds PolylineOptions on the main thread. The caller gets the result only
 * through RouteCallback.onRouteReady; failed requests and unreadable bodies are logged and produce
 * no callback.
 */
package com.jalnoria.eber.route;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;

import okhttp3.ResponseBody;

import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ApiCallback;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SessionPreferences;
import com.jalnoria.eber.utils.UrlConstants;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RouteDrawer {
    /**
     * Replaced with a new ApiCallback on every parse, and assigned on the background thread.
     */
    private ApiCallback parser;
    private RouteCallback callback;
    private Activity activity;
    /**
     * Supplies the Google API key sent with each directions request.
     */
    private SessionPreferences preferences;

    public RouteDrawer(Activity activity, RouteCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.preferences = SessionPreferences.getInstance(activity);
    }

    /**
     * Nothing is requested unless both points are non-null and isPathDraw is true. In that
     * case the callback is never called.
     */
    public void drawRoute(final LatLng origin, final LatLng destination, boolean isPathDraw) {
        if (origin != null && isPathDraw && destination != null) {
            // Points are sent as lat,lng text; for example, latitude 12.5 and longitude 77.6
            // become 12.5,77.6.
            String str_origin = origin.latitude + "," + origin.longitude;
            String str_dest = destination.latitude + "," + destination.longitude;
            final HashMap<String, String> params = new HashMap<>();
            params.put("origin", str_origin);
            params.put("destination", str_dest);
            params.put("key", preferences.getGoogleApiKey());
            // A new Retrofit client is built against UrlConstants.googleUrl on every call.
            Call<ResponseBody> call = new ApiClient().createRetrofit(UrlConstants.googleUrl).create(ApiService.class).getDirections(params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Unsuccessful responses are dropped without logging, so the callback never
                    // fires for them.
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        try {
                            // Retrofit on Android delivers this callback on the main thread, which
                            // AsyncTask.execute requires; string() reads the whole body here, and
                            // only the parsing moves off that thread.
                            new PathParserTask().execute(response.body().string());
                        } catch (IOException e) {
                            LogUtils.logError(RouteDrawer.class.getSimpleName(), e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    LogUtils.logError(RouteDrawer.class.getSimpleName(), throwable);
                }
            });

        }
    }

    public interface RouteCallback {
        void onRouteReady(PolylineOptions routePolyline);
    }

    public class PathParserTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                // Any exception during parsing, including malformed JSON, is logged and null is
                // returned, which onPostExecute treats as no routes.
                jObject = new JSONObject(jsonData[0]);
                parser = new ApiCallback();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                LogUtils.logError("PathDrawOnMap", e);
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            super.onPostExecute(routes);
            ArrayList<LatLng> points;
            PolylineOptions polyLineOptions = null;
            // traversing through routes
            for (int i = 0; routes != null && i < routes.size(); i++) {
                points = new ArrayList<LatLng>();
                polyLineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = routes.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each point map carries lat and lng as decimal strings, which are parsed back
                    // to doubles here.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                LogUtils.log("PATH_POINTS", points.toString());
                polyLineOptions.addAll(points);
                // The line is 15 pixels wide, and its color comes from the app's path color
                // resource.
                polyLineOptions.width(15.0f);
                polyLineOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_blue_path, null));
            }
            // This runs even when routes is null or empty, and in that case the argument is null.
            callback.onRouteReady(polyLineOptions);
        }
    }
}
