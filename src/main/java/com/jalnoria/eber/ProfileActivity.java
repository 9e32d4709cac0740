/*
 * Shows the signed-in user's profile from the stored preferences and lets the first name, last
 * name and email be edited. onClick runs validateForm and, if it passes, updateProfile posts the
 * fields as multipart string parts with the stored id, token, phone and country code. On a valid
 * response that handleUserResponse accepts, showUser reloads the fields from preferences and a
 * toast confirms the update. The phone is only displayed; it is always sent back unchanged from
 * preferences.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import okhttp3.RequestBody;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.response.UserDetailResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

/**
 * The signed-in user's name, email and phone; saving sends them and keeps the server's answer.
 */
public class ProfileActivity extends BaseAppCompatActivity {
    /**
     * Only these three fields are editable; the phone is a plain text view filled in showUser.
     */
    private MyFontEdittextView firstNameInput, lastNameInput, emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_profile));
        firstNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etProfileLastName);
        emailInput = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
        findViewById(R.id.btnSaveProfile).setOnClickListener(this);
        showUser();
    }

    /**
     * Reads only preferences, so after a save it shows what was stored rather than what was typed.
     */
    private void showUser() {
        firstNameInput.setText(preferences.getFirstName());
        lastNameInput.setText(preferences.getLastName());
        emailInput.setText(preferences.getEmail());
        ((MyFontTextView) findViewById(R.id.tvProfilePhone)).setText(String.format("%s %s",
                preferences.getCountryPhoneCode(), preferences.getPhone()));
    }

    @Override
    protected boolean validateForm() {
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            firstNameInput.requestFocus();
            firstNameInput.setError(getString(R.string.msg_enter_name));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (validateForm()) {
            updateProfile();
        }
    }

    /**
     * Each value is wrapped by ApiClient.toStringBody into a RequestBody keyed by its form field
     * name for the multipart call.
     */
    private void updateProfile() {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("user_id", ApiClient.toStringBody(preferences.getUserId()));
        params.put("token", ApiClient.toStringBody(preferences.getToken()));
        params.put("first_name", ApiClient.toStringBody(firstNameInput.getText().toString().trim()));
        params.put("last_name", ApiClient.toStringBody(lastNameInput.getText().toString().trim()));
        params.put("email", ApiClient.toStringBody(emailInput.getText().toString().trim()));
        // Phone and country code come from preferences, not from any input, so this screen cannot
        // change them.
        params.put("phone", ApiClient.toStringBody(preferences.getPhone()));
        params.put("country_phone_code", ApiClient.toStringBody(preferences.getCountryPhoneCode()));
        // no new picture: the file part is left out
        ApiClient.getRetrofit().create(ApiService.class).updateUser(null, params)
                .enqueue(new Callback<UserDetailResponse>() {
                    @Override
                    public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                        DialogUtils.hideCustomProgressDialog();
                        // showUser runs only when both checks pass; otherwise the typed values
                        // stay in the fields and nothing is reloaded.
                        if (responseValidator.isSuccessful(response)
                                && responseValidator.handleUserResponse(response.body(), false, true)) {
                            showUser();
                            DialogUtils.showToast(getString(R.string.msg_profile_updated), ProfileActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                        // The dialog is hidden on failure too, so the screen never stays blocked
                        // by it.
                        LogUtils.logError(TAG, t);
                        DialogUtils.hideCustomProgressDialog();
                    }
                });
    }
}
