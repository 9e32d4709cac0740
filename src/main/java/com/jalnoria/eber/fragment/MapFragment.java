/*
 * Drives the home map screen through a chain of asynchronous calls. The activity's current
 * location becomes the pickup, reverse geocoding fills in its address, and the pickup's country
 * and city load the vehicle types. Choosing a destination then measures the road distance, which
 * feeds the fare estimate. LocationSession is the shared store for both ends and the measured
 * distance and time, so each step reads what the step before it wrote. Requesting a ride saves the
 * trip id and an in-progress flag; onTimeout then polls on each scheduler tick until the trip is
 * accepted or gone, and onResult handles a cancel.
 */
package com.jalnoria.eber.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.adapter.VehicleTypeAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.components.AddressPickerDialog;
import com.jalnoria.eber.data.model.CityDetail;
import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.preferences.LocationSession;
import com.jalnoria.eber.data.response.CreateTripResponse;
import com.jalnoria.eber.data.response.ETAResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.data.response.TripResponse;
import com.jalnoria.eber.data.response.TypesResponse;
import com.jalnoria.eber.touch.ItemClickListener;
import com.jalnoria.eber.touch.RecyclerItemTouchListener;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UrlConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. The current location is the pickup; the user picks a destination and a vehicle
 * type, sees the fare estimate and requests a ride. While the request waits, the activity's
 * scheduler asks for the trip status until a driver accepts or the server cancels it.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback,
        MainDrawerActivity.LocationListener, MainDrawerActivity.TimeoutListener,
        MainDrawerActivity.InvoiceCallback {
    /**
     * The address fields. Hidden while a destination is chosen; the toolbar then acts as back.
     */
    public View selectionView;
    private MapView mapView;
    /**
     * Null until onMapReady runs, so updateCurrentLocation does nothing before the map has loaded.
     */
    private GoogleMap googleMap;
    /**
     * Created on the first located fix and moved on later fixes, so the map always holds a single
     * pickup pin.
     */
    private Marker pickupMarker;
    /**
     * Null while no destination is chosen. resetSelection removes the pin and sets this back to
     * null, so the next destination adds a fresh one.
     */
    private Marker destinationMarker;
    private TextView pickupAddressText;
    private TextView destinationAddressText;
    private TextView estimateDetailText;
    private TextView fareEstimateText;
    private View estimateLayout;
    /**
     * The same list instance is shared with vehicleAdapter. It is cleared and refilled in place,
     * never replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<CityType> vehicleTypes = new ArrayList<>();
    private VehicleTypeAdapter vehicleAdapter;
    /**
     * Null until the types load, or when a city returns none. Fare and ride requests are skipped
     * while it is null.
     */
    private CityType selectedType;
    /**
     * Set together with the vehicle types. A fare is only requested once a type is selected, and
     * that can only happen after this has been set.
     */
    private String currencyCode;
    /**
     * Kept so that a second tap while the picker is showing does not open another one.
     */
    private AddressPickerDialog addressPickerDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) view.findViewById(R.id.homeMapView);
        selectionView = view.findViewById(R.id.llMapSelection);
        pickupAddressText = (TextView) view.findViewById(R.id.tvMapPickupAddress);
        destinationAddressText = (TextView) view.findViewById(R.id.tvMapDestinationAddress);
        estimateLayout = view.findViewById(R.id.llMapEstimate);
        estimateDetailText = (TextView) view.findViewById(R.id.tvMapEstimateDetail);
        fareEstimateText = (TextView) view.findViewById(R.id.tvMapFareEstimate);
        RecyclerView vehicleList = (RecyclerView) view.findViewById(R.id.rcvMapVehicleTypes);
        vehicleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        vehicleAdapter = new VehicleTypeAdapter(activity, vehicleTypes);
        vehicleList.setAdapter(vehicleAdapter);
        // A tap selects that type and asks for a new fare. fetchFareEstimate itself sends nothing
        // until a destination and its distance are known.
        vehicleList.addOnItemTouchListener(new RecyclerItemTouchListener(activity, vehicleList,
                new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        selectType(vehicleTypes.get(position));
                        fetchFareEstimate();
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
        // The fragment itself is the click listener for these three views, and onClick dispatches
        // them by id.
        destinationAddressText.setOnClickListener(this);
        view.findViewById(R.id.btnMapRequest).setOnClickListener(this);
        view.findViewById(R.id.fabMapTargetLocation).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restyles the shared activity toolbar for this screen: rounded background, no title, no
        // action and no navigation icon.
        activity.resetToolbarLayout();
        activity.setToolbarStyle(true, R.drawable.toolbar_bg_rounded, R.dimen.toolbar_elevation);
        activity.setToolbarTitle("");
        activity.setToolbarAction(null, null);
        activity.setToolbarNavIcon(false);
        // MapView needs onCreate with the saved state before getMapAsync. onMapReady then
        // continues the setup.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for location fixes and scheduler ticks each time the screen becomes visible.
        activity.setLocationListener(this);
        activity.setTimeoutListener(this);
        // The activity stops the scheduler in onStop, so a waiting request is picked up again.
        if (activity.preferences.isRequestInProgress()) {
            waitForDriver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own onPause runs, the reverse of the order
        // used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Clears the location listener so the activity no longer delivers fixes to this fragment
        // once it is destroyed.
        activity.setLocationListener(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // Places the pickup without animation because the map is only now appearing. If no fix has
        // arrived yet this does nothing, and a later fix places the pickup through
        // onLocationChanged as long as no pickup is stored.
        updateCurrentLocation(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMapDestinationAddress:
                showAddressPickerDialog();
                break;
            case R.id.btnMapRequest:
                createTrip();
                break;
            case R.id.fabMapTargetLocation:
                // Re-centres on the current location with animation and makes it the pickup again,
                // which geocodes it afresh and reloads the vehicle types.
                updateCurrentLocation(true);
                break;
            default:
                break;
        }
    }

    /**
     * The first smoothed location becomes the pickup; later ones leave it where it is.
     */
    @Override
    public void onLocationChanged(Location location) {
        // The source stays null until updateCurrentLocation succeeds, so fixes that arrived before
        // the map was ready are retried here.
        if (LocationSession.getInstance().getSourceLatLng() == null) {
            updateCurrentLocation(false);
        }
    }

    /**
     * Makes the activity's smoothed current location the pickup and centres the map on it.
     */
    public void updateCurrentLocation(boolean isAnimate) {
        // Reads the activity's stored location instead of taking one as a parameter, so clicks,
        // map callbacks and fixes all share one entry point.
        Location location = activity.currentLocation;
        if (location == null || googleMap == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Stored before the address arrives. setPickupAddress later adds the address parts to the
        // same session.
        LocationSession.getInstance().setSourceLatLng(latLng);
        if (pickupMarker == null) {
            // An anchor of 0.5, 0.5 centres the pin bitmap on the point, instead of placing its
            // bottom edge there as the Maps default does.
            pickupMarker = googleMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5F, 0.5F)
                    .icon(BitmapDescriptorFactory.fromBitmap(DialogUtils.drawableToBitmap(activity, R.drawable.user_pin))));
        } else {
            pickupMarker.setPosition(latLng);
        }
        CameraPosition cameraPosition = CameraPosition.builder().target(latLng).zoom(16.0F).build();
        if (isAnimate) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // Starts the chain for the new pickup: address, then vehicle types, then the fare if a
        // destination is set.
        fetchPickupAddress(latLng);
    }

    /**
     * Leaves the destination step: the destination is cleared and the address fields return.
     * With resetPickup the pickup also goes back to the current location.
     */
    public void resetSelection(boolean resetPickup) {
        // Clears the destination and its measured distance and time in LocationSession before
        // touching the views, because fetchFareEstimate reads those values.
        LocationSession.getInstance().clearDestination();
        LocationSession.getInstance().clearDestinationMetrics();
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }
        destinationAddressText.setText("");
        estimateLayout.setVisibility(View.GONE);
        selectionView.setVisibility(View.VISIBLE);
        // The navigation icon goes off, so the toolbar stops acting as back.
        activity.setToolbarNavIcon(false);
        // With resetPickup, the animated re-centre also geocodes the pickup again and reloads the
        // vehicle types. The trip-cancel paths below use this.
        if (resetPickup) {
            updateCurrentLocation(true);
        }
    }

    /**
     * Reverse-geocodes the pickup through Google's geocoding API on its own Retrofit instance with
     * the Google base URL. A successful reply flows into setPickupAddress.
     */
    private void fetchPickupAddress(LatLng latLng) {
        HashMap<String, String> params = new HashMap<>();
        // Google expects a single "lat,lng" string, for example "12.5,-3.25".
        params.put("latlng", latLng.latitude + "," + latLng.longitude);
        params.put("key", activity.preferences.getGoogleServerKey());
        new ApiClient().createRetrofit(UrlConstants.googleUrl).create(ApiService.class).getGeocode(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (ResponseValidator.getInstance().isSuccessful(response)) {
                            try {
                                // Only the first result is used. An empty results array makes
                                // getJSONObject(0) throw, which is logged and leaves the previous
                                // pickup address in place.
                                setPickupAddress(new JSONObject(response.body().string())
                                        .getJSONArray("results").getJSONObject(0));
                            } catch (Exception e) {
                                LogUtils.logError(MapFragment.class.getSimpleName(), e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure leaves the earlier pickup address and vehicle types on
                        // screen.
                        LogUtils.logError(MapFragment.class.getSimpleName(), t);
                    }
                });
    }

    /**
     * Stores the first geocode result's address parts as the pickup, then loads the vehicle
     * types of its city.
     */
    private void setPickupAddress(JSONObject result) throws JSONException {
        LocationSession session = LocationSession.getInstance();
        session.setSourceAddress(result.getString("formatted_address"));
        JSONArray components = result.getJSONArray("address_components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            // The types array is matched as its JSON text with the quotes included, so "locality"
            // does not also match "sublocality".
            String types = component.getJSONArray("types").toString();
            String name = component.getString("long_name");
            // The else-if chain files each component under its first matching type only. A later
            // component with the same type calls the setter again with its own name.
            if (types.contains("\"locality\"")) {
                session.setSourceCity(name);
            } else if (types.contains("\"administrative_area_level_1\"")) {
                session.setSourceState(name);
            } else if (types.contains("\"country\"")) {
                session.setSourceCountry(name);
            } else if (types.contains("\"postal_code\"")) {
                session.setSourcePostalCode(name);
            }
        }
        pickupAddressText.setText(session.getSourceAddress());
        // Vehicle types depend on the pickup's country and city, so they load only after those
        // parts are stored.
        fetchVehicleTypes();
    }

    /**
     * Sends the pickup's country, city and coordinates. On success it replaces the type list,
     * stores the currency and the city's payment switches, selects the first type and refreshes
     * the fare.
     */
    private void fetchVehicleTypes() {
        LocationSession session = LocationSession.getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("country", session.getSourceCountry());
            jsonObject.put("city", session.getSourceCity());
            // sourceLatLng was set in updateCurrentLocation before geocoding began, so it is
            // non-null here.
            jsonObject.put("latitude", session.getSourceLatLng().latitude);
            jsonObject.put("longitude", session.getSourceLatLng().longitude);
            ApiClient.getRetrofit().create(ApiService.class)
                    .getTypeListSelectedCountryCity(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<TypesResponse>() {
                        @Override
                        public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                            if (ResponseValidator.getInstance().isSuccessful(response)) {
                                // The list and selection are cleared on any well-formed reply,
                                // including a failed one, so a city without service shows no types
                                // and blocks fare and ride requests.
                                vehicleTypes.clear();
                                selectedType = null;
                                if (response.body().isSuccess()) {
                                    currencyCode = response.body().getCurrencyCode();
                                    CityDetail city = response.body().getCityDetail();
                                    // The city's card, cash and promo switches are saved in
                                    // preferences.
                                    activity.preferences.setPaymentCard(city.getPaymentCard());
                                    activity.preferences.setPaymentCash(city.getPaymentCash());
                                    activity.preferences.setPromoApplyForCard(city.getPromoApplyForCard());
                                    activity.preferences.setPromoApplyForCash(city.getPromoApplyForCash());
                                    vehicleTypes.addAll(response.body().getCityTypes());
                                    // The first type is selected by default. An empty list leaves
                                    // selectedType null, and the fare call then returns early.
                                    if (!vehicleTypes.isEmpty()) {
                                        selectType(vehicleTypes.get(0));
                                    }
                                    // Refreshes the fare when a destination was already chosen,
                                    // for example after the pickup is re-centred.
                                    fetchFareEstimate();
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), activity);
                                }
                                // The adapter is notified in both branches because the list was
                                // cleared either way.
                                vehicleAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<TypesResponse> call, Throwable t) {
                            LogUtils.logError(MapFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(MapFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Marks exactly one type active by identity comparison, which the adapter reads when drawing.
     * A type not in the list leaves none active but still becomes the selection.
     */
    private void selectType(CityType type) {
        for (CityType cityType : vehicleTypes) {
            cityType.active = cityType == type;
        }
        selectedType = type;
        vehicleAdapter.notifyDataSetChanged();
    }

    private void showAddressPickerDialog() {
        if (addressPickerDialog != null && addressPickerDialog.isShowing()) {
            return;
        }
        LocationSession session = LocationSession.getInstance();
        // Opens pre-filled with the current destination. The value 2 passed here is the same type
        // the callback checks before applying a pick.
        addressPickerDialog = new AddressPickerDialog(activity, session.getDestLatLng(),
                session.getDestAddress(), 2) {
            @Override
            public void onAddressSelected(String address, LatLng latLng, int type) {
                if (type == 2) {
                    setDestination(address, latLng);
                }
            }
        };
        addressPickerDialog.show();
    }

    /**
     * Applies a chosen destination: it stores the destination in LocationSession, shows its pin
     * and the estimate panel, and then measures the route.
     */
    private void setDestination(String address, LatLng latLng) {
        LocationSession.getInstance().setDestAddress(address);
        LocationSession.getInstance().setDestLatLng(latLng);
        destinationAddressText.setText(address);
        if (destinationMarker == null) {
            destinationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5F, 0.5F)
                    .icon(BitmapDescriptorFactory.fromBitmap(DialogUtils.drawableToBitmap(activity, R.drawable.destination_pin))));
        } else {
            destinationMarker.setPosition(latLng);
        }
        // Switches to the estimate step. The address fields are hidden, and the old fare is
        // blanked until a new one arrives.
        selectionView.setVisibility(View.GONE);
        estimateLayout.setVisibility(View.VISIBLE);
        estimateDetailText.setText(address);
        fareEstimateText.setText("");
        // The navigation icon turns on so the toolbar acts as back, and resetSelection turns it
        // off again.
        activity.setToolbarNavIcon(true);
        // The fare is not requested here because it needs the distance. fetchDistanceMatrix asks
        // for it after storing the metrics.
        fetchDistanceMatrix();
    }

    /**
     * The road distance (m) and time (s) between the two ends are stored in LocationSession and
     * drive the fare estimate.
     */
    private void fetchDistanceMatrix() {
        final LocationSession session = LocationSession.getInstance();
        if (session.getSourceLatLng() == null || session.getDestLatLng() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // One origin and one destination, so the reply holds one row with one element.
        params.put("origins", session.getSourceLatLng().latitude + "," + session.getSourceLatLng().longitude);
        params.put("destinations", session.getDestLatLng().latitude + "," + session.getDestLatLng().longitude);
        params.put("key", activity.preferences.getGoogleServerKey());
        new ApiClient().createRetrofit(UrlConstants.googleUrl).create(ApiService.class).getDistanceMatrix(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (ResponseValidator.getInstance().isSuccessful(response)) {
                            try {
                                JSONObject element = new JSONObject(response.body().string()).getJSONArray("rows")
                                        .getJSONObject(0).getJSONArray("elements").getJSONObject(0);
                                // The value fields are numeric metres and seconds. The text
                                // fields, such as "12.3 km" and "18 mins", are used only for
                                // display.
                                session.setTotalDistance(element.getJSONObject("distance").getDouble("value"));
                                session.setTotalDuration(element.getJSONObject("duration").getDouble("value"));
                                estimateDetailText.setText(String.format("%s  %s  %s", session.getDestAddress(),
                                        element.getJSONObject("distance").getString("text"),
                                        element.getJSONObject("duration").getString("text")));
                                // The fare is requested only after the distance is stored. A parse
                                // failure, such as an element with no route and so no distance
                                // object, is logged and no fare is asked for.
                                fetchFareEstimate();
                            } catch (Exception e) {
                                LogUtils.logError(MapFragment.class.getSimpleName(), e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On failure the estimate panel keeps the destination text and a blank
                        // fare.
                        LogUtils.logError(MapFragment.class.getSimpleName(), t);
                    }
                });
    }

    /**
     * Needs both ends, their distance and a selected type; otherwise nothing is asked.
     */
    private void fetchFareEstimate() {
        LocationSession session = LocationSession.getInstance();
        // A distance of 0 means no measurement is stored yet. A vehicle tap before the matrix
        // reply therefore sends nothing, and the matrix callback asks for the fare once the
        // distance arrives.
        if (selectedType == null || session.getDestLatLng() == null || session.getTotalDistance() == 0) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("service_type_id", selectedType.getId());
            jsonObject.put("pickup_latitude", session.getSourceLatLng().latitude);
            jsonObject.put("pickup_longitude", session.getSourceLatLng().longitude);
            jsonObject.put("destination_latitude", session.getDestLatLng().latitude);
            jsonObject.put("destination_longitude", session.getDestLatLng().longitude);
            // Distance and time are sent as measured, in metres and seconds.
            jsonObject.put("distance", session.getTotalDistance());
            jsonObject.put("time", session.getTotalDuration());
            ApiClient.getRetrofit().create(ApiService.class).getFareEstimate(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<ETAResponse>() {
                        @Override
                        public void onResponse(Call<ETAResponse> call, Response<ETAResponse> response) {
                            if (ResponseValidator.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Formatted with the currency from the last vehicle-types
                                    // reply. An error reply instead shows a dialog for its error
                                    // code.
                                    fareEstimateText.setText(activity.responseValidator.getCurrencyFormat(currencyCode)
                                            .format(response.body().getEstimatedFare()));
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ETAResponse> call, Throwable t) {
                            LogUtils.logError(MapFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(MapFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Requests a ride from pickup to destination with the selected type. On success the screen
     * moves on to waiting for a driver.
     */
    private void createTrip() {
        LocationSession session = LocationSession.getInstance();
        // Quietly does nothing until a type, pickup and destination exist. The fare estimate does
        // not need to have loaded.
        if (selectedType == null || session.getSourceLatLng() == null || session.getDestLatLng() == null) {
            return;
        }
        DialogUtils.showCustomProgressDialog(activity, getString(R.string.msg_creating_trip), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("service_type_id", selectedType.getId());
            jsonObject.put("latitude", session.getSourceLatLng().latitude);
            jsonObject.put("longitude", session.getSourceLatLng().longitude);
            jsonObject.put("source_address", session.getSourceAddress());
            jsonObject.put("d_latitude", session.getDestLatLng().latitude);
            jsonObject.put("d_longitude", session.getDestLatLng().longitude);
            jsonObject.put("destination_address", session.getDestAddress());
            // The payment type comes from the activity's trip session, not from this screen.
            jsonObject.put("payment_type", activity.tripSession.getPaymentType());
            ApiClient.getRetrofit().create(ApiService.class).createTrip(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<CreateTripResponse>() {
                        @Override
                        public void onResponse(Call<CreateTripResponse> call, Response<CreateTripResponse> response) {
                            // The progress dialog is hidden before the reply is checked, so it
                            // closes on error replies too.
                            DialogUtils.hideCustomProgressDialog();
                            if (ResponseValidator.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // The trip id and in-progress flag are saved before polling,
                                    // so onStart can resume the wait after the screen stops and
                                    // starts again.
                                    activity.preferences.setTripId(response.body().getTripId());
                                    activity.preferences.setRequestInProgress(true);
                                    waitForDriver();
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CreateTripResponse> call, Throwable t) {
                            // On failure only the dialog is hidden. No in-progress flag was set,
                            // so nothing else needs undoing.
                            LogUtils.logError(MapFragment.class.getSimpleName(), t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(MapFragment.class.getSimpleName(), e);
        }
    }

    /**
     * The waiting dialog stays up while the scheduler asks for the trip status every 5 s.
     */
    private void waitForDriver() {
        // Passes this fragment as the callback whose onResult receives the reply when the user
        // cancels from the waiting dialog.
        activity.showCancelDialog(this);
        // Registered here as well as in onStart, so ticks reach this fragment whichever path
        // started the wait.
        activity.setTimeoutListener(this);
        activity.startScheduler();
    }

    private void stopWaiting() {
        // The scheduler stops first so no further tick starts a status call. The flag is then
        // cleared so onStart does not resume the wait.
        activity.stopScheduler();
        activity.dismissProgressDialog();
        activity.preferences.setRequestInProgress(false);
    }

    /**
     * A scheduler tick. A trip the server no longer reports was cancelled by it; a provider
     * status of 1 or more means a driver accepted.
     */
    @Override
    public void onTimeout() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            ApiClient.getRetrofit().create(ApiService.class).getTripStatus(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            // Replies that arrive after stopWaiting are dropped through
                            // schedulerStarted, so a late reply cannot reset the map or open the
                            // trip screen a second time.
                            if (!ResponseValidator.getInstance().isSuccessful(response)
                                    || !activity.schedulerStarted) {
                                return;
                            }
                            // The server no longer reports the trip. The wait stops, the local
                            // trip data is cleared, the map returns to the current location and
                            // the user is told.
                            if (!activity.responseValidator.isSuccess(response.body())) {
                                stopWaiting();
                                activity.clearTripData();
                                resetSelection(true);
                                activity.showTripCancelledDialog();
                            } else if (activity.tripSession.getProviderStatus() >= 1) {
                                stopWaiting();
                                activity.showTripFragment();
                            }
                        }

                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            LogUtils.logError(MapFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(MapFragment.class.getSimpleName(), e);
        }
    }

    /**
     * The result of cancelling from the waiting dialog.
     */
    @Override
    public void onResult(ReferralResponse response) {
        // Only a successful cancel ends the wait. On an error reply the scheduler keeps running
        // and the error code is shown.
        if (response.isSuccess()) {
            stopWaiting();
            activity.clearTripData();
            resetSelection(true);
            // Shows the server's own message text as the confirmation.
            DialogUtils.showToast(response.getMessage(), activity);
        } else {
            DialogUtils.showError(response.getErrorCode(), activity);
        }
    }
}
