/*
 * Loads the user's past trips once, when the screen is created, and shows them with the booking
 * trip adapter. loadHistory posts the stored user id and token and appends the returned trips to
 * the list the adapter shares. Once a valid response arrives, an empty-state label is shown if the
 * list is still empty. A progress dialog covers the request and is hidden in both callbacks.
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
import com.jalnoria.eber.data.response.TripHistoryResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's past trips, in the rows of the booking list.
 */
public class TripHistoryActivity extends BaseAppCompatActivity {
    /**
     * Shared by reference with tripAdapter, so it is filled in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Trip> trips = new ArrayList<>();
    private BookingTripAdapter tripAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_trip_history));
        tripAdapter = new BookingTripAdapter(trips);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvTripHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tripAdapter);
        loadHistory();
    }

    @Override
    public void onClick(View v) {
    }

    private void loadHistory() {
        // Shown before the body is built; the catch branch below only logs, so the dialog is
        // hidden only by a callback.
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getToken());
            ApiClient.getRetrofit().create(ApiService.class).getUserHistory(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<TripHistoryResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                            DialogUtils.hideCustomProgressDialog();
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Appends without clearing; this is safe here because
                                    // loadHistory is called only from onCreate.
                                    trips.addAll(response.body().getTrips());
                                    tripAdapter.notifyDataSetChanged();
                                }
                                // Runs for any valid response, even when isSuccess is false, so a
                                // server-side failure with no trips shows the empty-history label.
                                findViewById(R.id.tvNoTripHistory).setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }
}
