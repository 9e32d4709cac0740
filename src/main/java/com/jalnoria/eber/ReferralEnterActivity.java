/*
 * Screen where a newly signed-up user either enters a referral code or skips, and both choices
 * post to applyReferralCode. The session token is held back while the screen is open. onCreate
 * moves it from preferences, or from saved state after recreation, into a field and clears it from
 * preferences. The token is written back only when the server accepts the request, and then the
 * next screen opens. A rejected code instead reveals the invalid-referral panel so the user can
 * try again or skip.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralEnterActivity extends BaseAppCompatActivity {

    private MyFontButton btnReferralSkip;
    private MyFontButton btnReferralSubmit;
    private MyFontEdittextView etReferralCode;
    /**
     * Hidden in onCreate and shown only after the server rejects a submitted code.
     */
    private LinearLayout llInvalidReferral;
    /**
     * The in-memory copy of the session token while preferences hold none; it is restored by the
     * success path of submitReferral.
     */
    private String token;

    @Override
    protected boolean validateForm() {
        // Only checks that the field is not empty; whether the code is valid is left to the
        // server.
        return !TextUtils.isEmpty(etReferralCode.getText().toString());
    }

    @Override
    public void onConnectionChanged(final boolean connected) {
        if (connected) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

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
        setContentView(R.layout.activity_referral_enter);
        llInvalidReferral = (LinearLayout) findViewById(R.id.llInvalidReferral);
        etReferralCode = (MyFontEdittextView) findViewById(R.id.etReferralCode);
        btnReferralSkip = (MyFontButton) findViewById(R.id.btnReferralSkip);
        btnReferralSubmit = (MyFontButton) findViewById(R.id.btnReferralSubmit);
        btnReferralSkip.setOnClickListener(this);
        btnReferralSubmit.setOnClickListener(this);
        setInvalidReferralVisible(false);
        // The token is held back until the referral step is finished; a recreated screen takes it
        // from its saved state, as the preferences no longer hold it
        token = savedInstanceState == null ? preferences.getToken() : savedInstanceState.getString("token");
        // This must run after the read above, or the token would be lost. Until a successful
        // submit writes it back, the token in preferences stays null.
        preferences.setToken(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the held token so that onCreate can recover it when the activity is recreated.
        outState.putString("token", token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerItemActionListener(this);
        registerServiceStateListener(this);
    }

    /**
     * Toolbar navigation does nothing on this screen.
     */
    @Override
    public void onNavigationClick() {

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with the base class's closeActivity, without sending
        // any referral request.
        closeActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Flag sent as "is_skip": Skip gives 1, Submit with a non-empty code gives 0, and any
        // other id returns without a request.
        int isSkip = 0;
        switch (v.getId()) {
            case R.id.btnReferralSkip:
                isSkip = 1;
                break;
            case R.id.btnReferralSubmit:
                // An empty code on Submit stops here silently; no error message is shown.
                if (!validateForm()) {
                    return;
                }
                break;
            default:
                return;
        }
        submitReferral(isSkip);
    }

    private void setInvalidReferralVisible(boolean visible) {
        llInvalidReferral.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void submitReferral(int isSkip) {
        // The progress dialog is shown before the request; the success, rejection and failure
        // branches below each hide it.
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_apply_referral), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", token);
            // When skipping, the user's own stored referral code is sent instead of the field
            // text. For example, skipping with a stored code "XYZ" sends referral_code "XYZ" with
            // is_skip 1.
            jsonObject.put("referral_code", isSkip == 1 ? preferences.
                    getReferralCode() : etReferralCode.getText().toString());
            jsonObject.put("is_skip", isSkip);
            ApiClient.getRetrofit().create(ApiService.class)
                    .applyReferralCode(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<ReferralResponse>() {
                        @Override
                        public void onResponse(Call<ReferralResponse> call,
                               Response<ReferralResponse> response) {
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Restoring the token here, before openNextScreen, means the
                                    // next screen runs with a usable session; the isReferral flag
                                    // from the response is stored alongside it.
                                    preferences.setToken(token);
                                    preferences.setIsReferral(response.body().getIsReferral());
                                    DialogUtils.hideCustomProgressDialog();
                                    DialogUtils.showToast(response.body().getMessage(), ReferralEnterActivity.this);
                                    openNextScreen();
                                } else {
                                    DialogUtils.hideCustomProgressDialog();
                                    // On rejection the token stays held back and the user remains
                                    // here to correct the code or skip.
                                    setInvalidReferralVisible(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ReferralResponse> call, Throwable t) {
                            // A network failure hides the dialog but keeps the token held back, so
                            // pressing a button again retries.
                            LogUtils.logError(ReferralEnterActivity.class.getSimpleName(), t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ReferralEnterActivity", e);
        }
    }
}
