/*
 * Shows the signed-in user's referral code, lets them share it as plain text, and fetches their
 * referral credit from the server. onCreate binds the views, puts the stored code on screen at
 * once and then starts loadReferralCredit. That call's asynchronous callback writes the credit and
 * the session currency into a text view, or shows an error dialog. The connection and
 * service-state callbacks toggle the base class's no-internet and service-unavailable views; the
 * listeners that drive them are registered in onResume. Back navigation closes the screen with a
 * slide animation.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDisplayActivtiy extends BaseAppCompatActivity {
    private MyFontTextView tvUserReferralCode;
    private MyFontButton btnShareReferralCode;

    /**
     * No form exists on this screen, so this returns false in every case.
     */
    @Override
    protected boolean validateForm() {
        return false;
    }

    /**
     * Receives the new connectivity state and shows or hides the base class's no-internet view to
     * match it.
     */
    @Override
    public void onConnectionChanged(final boolean connected) {
        if (connected) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

    /**
     * Same pattern for the server's availability, using the service-unavailable view.
     */
    @Override
    public void onServiceStateChanged(final boolean available) {
        if (available) {
            hideServiceUnavailable();
        } else {
            showServiceUnavailable();
        }
    }

    @Override
    public void onPrimaryAction() {
        runPrimaryAction();
    }

    @Override
    public void onSecondaryAction() {
        runSecondaryAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_display);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        tvUserReferralCode = (MyFontTextView) findViewById(R.id.tvUserReferralCode);
        btnShareReferralCode = (MyFontButton) findViewById(R.id.btnShareReferralCode);
        // The activity itself is the click listener; onClick below picks the action by view id.
        btnShareReferralCode.setOnClickListener(this);
        // The code comes from stored preferences, so it is visible before and regardless of the
        // network call.
        tvUserReferralCode.setText(preferences.getReferralCode());
        // Credit is requested once per creation, not in onResume, so coming back to this screen
        // does not refresh it.
        loadReferralCredit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so that the connection and service callbacks above reach this
        // screen.
        registerItemActionListener(this);
        registerServiceStateListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition uses these slide animations
        // instead of the default ones.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the share button has an action; any other id falls through and nothing happens.
        switch (v.getId()) {
            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;
        }
    }

    private void shareReferralCode() {
        // Builds an implicit ACTION_SEND of plain text and wraps it in a chooser, so the user
        // picks the target app each time. The text is the app name, the message and the code
        // joined by single spaces, for example "<app name> <message> AB12".
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_name) + " "
                        + getResources().getString(R.string.msg_my_referral_code_is) + " "
                        + preferences.getReferralCode());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.text_referral_share_with_)));
    }

    /**
     * Posts the token and user id as a JSON body. On success the credit is shown as amount then
     * currency code, for example 25 and "USD" give "25 USD".
     */
    private void loadReferralCredit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", preferences.getToken());
            jsonObject.put("user_id", preferences.getUserId());
            ApiClient.getRetrofit().create(ApiService.class)
                    .getReferralCredit(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<ReferralResponse>() {
                        @Override
                        public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                            // When the validator rejects the response, this callback takes no
                            // further action of its own.
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    ((TextView) findViewById(R.id.tvUserReferralCradit)).setText(String.format("%s %s",
                                            response.body().getTotalReferralCredit(),
                                            TripSession.getInstance().getCurrencyCode()));

                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), ReferralDisplayActivtiy.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ReferralResponse> call, Throwable t) {
                            // A network failure is only logged, and the credit view keeps whatever
                            // text the layout gave it.
                            LogUtils.logError(ReferralDisplayActivtiy.class.getSimpleName(), t);
                        }

                    });
        } catch (JSONException ex) {
            // If building the JSON fails, the error is logged and no request is sent.
            LogUtils.logError(ReferralDisplayActivtiy.class.getSimpleName(), ex);
        }
    }
}
