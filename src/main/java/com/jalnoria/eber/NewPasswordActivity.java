/*
 * Lets the user choose a new password for the phone number and country code handed over by the
 * starting intent. The update button runs validateForm, and only when both fields are filled and
 * equal is the password posted to the server with that phone and code. A successful answer opens
 * sign-in and toasts the server's message; a failing one shows the error for its code, and a
 * network failure only hides the progress dialog.
 */
package com.jalnoria.eber;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPasswordActivity extends BaseAppCompatActivity {
    private MyFontEdittextView newPasswordField, confirmPasswordField;
    /**
     * Filled from the extras "phone" and "country_phone_code"; both stay null when the intent has
     * no extras.
     */
    private String phoneNumber, countryPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);

        setupToolbar();
        toolbar
                .setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        // setElevation exists from Lollipop on; a zero elevation removes the toolbar's shadow over
        // the white background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0.0f);
        }
        setToolbarTitle("");
        // Tints the nav icon black so it stays visible on the white toolbar.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);

        readIntentExtras();
        confirmPasswordField = (MyFontEdittextView) findViewById(R.id.etConfirmPassword);
        newPasswordField = (MyFontEdittextView) findViewById(R.id.etNewPassword);

        // The activity itself is the click listener; onClick dispatches by view id.
        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);



    }

    private void updatePassword(String countryPhoneCode, String phone, String password) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("country_phone_code", countryPhoneCode);
            object.put("password", password);
            Call<ReferralResponse> call = ApiClient.getRetrofit()
                    .create(ApiService.class).updatePassword(ApiClient.toJsonBody(object));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call,
                              Response<ReferralResponse> response) {
                    // Only a response the validator accepts is handled; success opens sign-in
                    // before toasting, and both branches hide the progress dialog.
                    if (responseValidator.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            navigateToLogin();
                            DialogUtils.showToast(response.body().getMessage(), NewPasswordActivity.this);
                            DialogUtils.hideCustomProgressDialog();
                        } else {
                            DialogUtils.hideCustomProgressDialog();
                            DialogUtils.showError(response.body().getErrorCode(), NewPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(NewPasswordActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("SignInActivity", e);
        }
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            phoneNumber = getIntent().getExtras().getString("phone");
            countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdatePassword:
                if (validateForm()){
                    // Sends the confirm field's trimmed text, which validateForm has just proved
                    // equal to the new password.
                    updatePassword(countryPhoneCode, phoneNumber,confirmPasswordField.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public void onPrimaryAction() {

    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    protected boolean validateForm() {
        // Checks in order and flags only the first problem: an empty new password, then an empty
        // confirmation, then a mismatch. Both are trimmed, so " abc" matches "abc", while "abc"
        // against "abd" sets the mismatch error on the confirm field without moving focus.
        String password = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        String msg = null;
        if (TextUtils.isEmpty(password)) {
            msg = getString(R.string.msg_enter_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(msg);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            msg = getString(R.string.msg_enter_valid_password);
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(msg);
        } else if (!TextUtils.equals(password, confirmPassword)) {
            msg = getString(R.string.msg_incorrect_confirm_password);
            confirmPasswordField.setError(msg);
        }
        return msg == null;
    }

    @Override
    public void onServiceStateChanged(boolean available) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so toolbar actions and service state reach this screen.
        registerItemActionListener(this);
        registerServiceStateListener(this);
    }

    @Override
    public void onNavigationClick() {
        // Hides the keyboard before leaving so it does not stay over the previous screen.
        hideKeyboard();
        onBackPressed();
    }
}
