/*
 * Runs two modes on one screen, kept in isAddMode: the user's favourite drivers, and the list of
 * all drivers to add from. showDrivers clears the shared list, installs a fresh adapter for the
 * mode and fetches the matching list into it. A row's action goes to changeFavourite with the
 * current mode: adding returns to the favourites, and removing drops the row locally. Back in add
 * mode returns to the favourites instead of leaving.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.adapter.FavouriteDriverAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.data.model.FavouriteDriver;
import com.jalnoria.eber.data.response.FavouriteDriverResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favourite drivers, each with a cross that removes it. The add button lists every driver with an
 * add icon instead; back returns to the favourites.
 */
public class FavouriteDriverActivity extends BaseAppCompatActivity {
    /**
     * Shared by every adapter showDrivers creates, and cleared at the start of each call, so it
     * always holds the list of the current mode.
     */
    private ArrayList<FavouriteDriver> drivers = new ArrayList<>();
    private RecyclerView driversRecycler;
    private View addButton;
    /**
     * Read by onBackPressed and by each row action, so both follow the mode last passed to
     * showDrivers.
     */
    private boolean isAddMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_favourite_drivers));
        driversRecycler = (RecyclerView) findViewById(R.id.rcvFavouriteDrivers);
        driversRecycler.setLayoutManager(new LinearLayoutManager(this));
        addButton = findViewById(R.id.btnAddFavouriteDriver);
        addButton.setOnClickListener(this);
        showDrivers(false);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener, so every click here switches to
        // add mode.
        showDrivers(true);
    }

    @Override
    public void onBackPressed() {
        if (isAddMode) {
            showDrivers(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A new adapter each time, since rows read the add flag only when they are created.
     */
    private void showDrivers(boolean addMode) {
        isAddMode = addMode;
        addButton.setVisibility(addMode ? View.GONE : View.VISIBLE);
        // Cleared before the request, so the new adapter starts empty and the old mode's rows
        // vanish at once.
        drivers.clear();
        FavouriteDriverAdapter adapter = new FavouriteDriverAdapter(drivers) {
            @Override
            public void onDriverAction(int position) {
                // Reads isAddMode at tap time; since a new adapter is installed on every mode
                // change, it matches the mode the row was built for.
                changeFavourite(drivers.get(position), isAddMode);
            }
        };
        adapter.setShowAddAction(addMode);
        driversRecycler.setAdapter(adapter);
        try {
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            // Both endpoints answer with the same response type, so one callback serves either
            // mode; for example, addMode true fetches all drivers.
            Call<FavouriteDriverResponse> call = addMode ? apiService.getAllDriverList(ApiClient.toJsonBody(userJson()))
                    : apiService.getFavouriteDrivers(ApiClient.toJsonBody(userJson()));
            call.enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onResponse(Call<FavouriteDriverResponse> call, Response<FavouriteDriverResponse> response) {
                    // No progress dialog covers this load, and a refused or failed request leaves
                    // the list empty with no message.
                    if (responseValidator.isSuccessful(response) && response.body().isSuccess()) {
                        drivers.addAll(response.body().getProviders());
                        // getAdapter returns the adapter the latest showDrivers installed, which
                        // wraps the list just filled.
                        driversRecycler.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<FavouriteDriverResponse> call, Throwable t) {
                    LogUtils.logError(TAG, t);
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private JSONObject userJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id", preferences.getUserId());
        jsonObject.put("token", preferences.getToken());
        return jsonObject;
    }

    /**
     * add makes the driver a favourite and goes back to the favourites; otherwise it is removed.
     */
    private void changeFavourite(final FavouriteDriver driver, final boolean add) {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        try {
            JSONObject jsonObject = userJson();
            // Adds the driver's id to the same user id and token body that the list requests send.
            jsonObject.put("provider_id", driver.getId());
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            Call<ReferralResponse> call = add ? apiService.addFavouriteDriver(ApiClient.toJsonBody(jsonObject))
                    : apiService.removeFavouriteDriver(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    DialogUtils.hideCustomProgressDialog();
                    if (responseValidator.isSuccessful(response)) {
                        if (!response.body().isSuccess()) {
                            DialogUtils.showError(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        } else if (add) {
                            // After an add, the screen reloads the favourites from the server,
                            // which also leaves add mode.
                            showDrivers(false);
                        } else {
                            // Removes the same instance that was taken from the list, so the row
                            // disappears without fetching the list again.
                            drivers.remove(driver);
                            driversRecycler.getAdapter().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(TAG, t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }
}
