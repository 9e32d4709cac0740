/*
 * Lists the user's trips booked for later. onCreate builds the toolbar and a RecyclerView whose
 * adapter wraps the trips list, then calls loadBookings. That method posts the user id and token,
 * appends the returned trips to the same list and toggles an empty-state text. A progress dialog
 * covers the request and is hidden in both callbacks.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.adapter.BookingTripAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.data.model.Trip;
import com.jalnoria.eber.data.response.ScheduledTripsResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's trips booked for later.
 */
public class BookingActivity extends BaseAppCompatActivity {
    /**
     * The adapter is built over this same list, so appending to it and then notifying the adapter
     * is enough to redraw the rows.
     */
    private ArrayList<Trip> trips = new ArrayList<>();
    private BookingTripAdapter tripAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_bookings));
        tripAdapter = new BookingTripAdapter(trips);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvBookings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tripAdapter);
        loadBookings();
    }

    @Override
    public void onClick(View v) {
    }

    private void loadBookings() {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getToken());
            ApiClient.getRetrofit().create(ApiService.class).getFutureTrips(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<ScheduledTripsResponse>() {
                        @Override
                        public void onResponse(Call<ScheduledTripsResponse> call, Response<ScheduledTripsResponse> response) {
                            DialogUtils.hideCustomProgressDialog();
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Appends instead of replacing; loadBookings runs once per
                                    // onCreate, so the list starts empty each time.
                                    trips.addAll(response.body().getScheduledTrips());
                                    tripAdapter.notifyDataSetChanged();
                                }
                                // Runs after any validated response, even when isSuccess is false,
                                // so a refused request shows the no-bookings text and no error.
                                findViewById(R.id.tvNoBookings).setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ScheduledTripsResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                            // A network failure only removes the progress dialog; the list and the
                            // empty-state text keep their previous state.
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }
}
