/*
 * Signs the user in with one button in two steps. The first tap calls checkRegistered with the
 * phone and country code: a message of "102" reveals the password field and sets isRegistered so
 * the next tap calls login, and any other success opens RegisterActivity. The country list comes
 * from TripSession or is fetched once and stored there, and its first entry is preselected. Forgot
 * password requests an OTP and opens OtpVerifyActivity for a result; RESULT_OK then opens
 * NewPasswordActivity with the same phone and code. A successful login resets TripSession and
 * leaves through openNextScreen.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.CountryPickerDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.data.response.CountriesResponse;
import com.jalnoria.eber.data.response.OtpResponse;
import com.jalnoria.eber.data.response.UserDetailResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. A known number asks for the password, a new one goes on to registration.
 */
public class MainActivity extends BaseAppCompatActivity {
    /**
     * Matched in onActivityResult, so only the OTP screen opened by requestResetOtp leads to
     * NewPasswordActivity.
     */
    private static final int REQUEST_RESET_OTP = 5678;

    private MyFontTextView countryCodeText;
    private MyFontEdittextView phoneInput;
    private MyFontEdittextView passwordInput;
    private CountryPickerDialog countryPicker;
    /**
     * Null until loadCountries finds or fetches a list; until then the picker does not open and
     * validateForm fails.
     */
    private ArrayList<Country> countries;
    private Country selectedCountry;
    // set once the server knows the number; the button then signs in
    private boolean isRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        countryCodeText = (MyFontTextView) findViewById(R.id.tvCountryCode);
        phoneInput = (MyFontEdittextView) findViewById(R.id.etSignInPhone);
        passwordInput = (MyFontEdittextView) findViewById(R.id.etSignInPassword);
        countryCodeText.setOnClickListener(this);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        loadCountries();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCountryCode:
                showCountryPicker();
                break;
            case R.id.btnSignIn:
                // Both branches need a phone number and a country, so validation comes before
                // choosing between checking and signing in.
                if (!validateForm()) {
                    return;
                }
                if (isRegistered) {
                    login();
                } else {
                    checkRegistered();
                }
                break;
            case R.id.tvForgotPassword:
                // Forgot password needs the same phone and country as sign-in, because phoneJson
                // reads both.
                if (validateForm()) {
                    requestResetOtp();
                }
                break;
        }
    }

    @Override
    protected boolean validateForm() {
        // Trimmed before checking, so "   " counts as empty and gets the same error.
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            phoneInput.requestFocus();
            phoneInput.setError(getString(R.string.msg_enter_number));
            return false;
        }
        // With no country loaded the form fails without showing any message, since there is no
        // field to mark.
        return selectedCountry != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the OTP screen continues; a cancelled verification leaves the user
        // here.
        if (requestCode == REQUEST_RESET_OTP && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, NewPasswordActivity.class);
            // Reads the phone field again at this point, so it is the number the OTP was sent to
            // unless the field was edited meanwhile.
            intent.putExtra("phone", getPhone());
            intent.putExtra("country_phone_code", selectedCountry.getCountryPhoneCode());
            startActivity(intent);
        }
    }

    private String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    private void showCountry(Country country) {
        selectedCountry = country;
        countryCodeText.setText(country.getCountryPhoneCode());
    }

    private void showCountryPicker() {
        // A tap before the list arrives does nothing instead of opening an empty picker.
        if (countries == null) {
            return;
        }
        countryPicker = new CountryPickerDialog(this, countries) {
            @Override
            public void onItemSelected(int position, ArrayList<Country> countries) {
                showCountry(countries.get(position));
                // Dismissed through the field, because the anonymous subclass is the dialog stored
                // in countryPicker.
                countryPicker.dismiss();
            }
        };
        countryPicker.show();
    }

    /**
     * The list is kept in TripSession, where RegisterActivity reads it.
     */
    private void loadCountries() {
        // Reuses a list a previous screen stored, which avoids another request and preselects its
        // first country.
        countries = TripSession.getInstance().getCountries();
        if (countries != null && !countries.isEmpty()) {
            showCountry(countries.get(0));
            return;
        }
        ApiClient.getRetrofit().create(ApiService.class).getCountryList()
                .enqueue(new Callback<CountriesResponse>() {
                    @Override
                    public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                        if (responseValidator.isSuccessful(response)) {
                            // A successful answer with no countries is treated like a refusal and
                            // shows the server's error code.
                            if (response.body().isSuccess() && !response.body().getCountries().isEmpty()) {
                                // Copied into a new ArrayList before it is stored in TripSession
                                // and used by the picker.
                                countries = new ArrayList<>(response.body().getCountries());
                                TripSession.getInstance().setCountries(countries);
                                showCountry(countries.get(0));
                            } else {
                                DialogUtils.showError(response.body().getErrorCode(), MainActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CountriesResponse> call, Throwable t) {
                        LogUtils.logError(TAG, t);
                    }
                });
    }

    /**
     * Every request on this screen identifies the user by these two fields; login adds its own
     * fields to this same object.
     */
    private JSONObject phoneJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", getPhone());
        jsonObject.put("country_phone_code", selectedCountry.getCountryPhoneCode());
        return jsonObject;
    }

    private void checkRegistered() {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        try {
            ApiClient.getRetrofit().create(ApiService.class)
                    .checkUserRegistered(ApiClient.toJsonBody(phoneJson()))
                    .enqueue(new Callback<OtpResponse>() {
                        @Override
                        public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                            DialogUtils.hideCustomProgressDialog();
                            if (responseValidator.isSuccessful(response)) {
                                // A refusal shows the server's error code and leaves the form
                                // unchanged, so the user can tap again.
                                if (!response.body().isSuccess()) {
                                    DialogUtils.showError(response.body().getErrorCode(), MainActivity.this);
                                } else if (TextUtils.equals("102", response.body().getMessage())) {
                                    // 102: already registered
                                    isRegistered = true;
                                    passwordInput.setVisibility(View.VISIBLE);
                                    passwordInput.requestFocus();
                                } else {
                                    // Any success other than "102" is treated as an unknown
                                    // number, and the user goes on to registration.
                                    openRegister();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OtpResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Registration gets the chosen Country object and phone, with is_verified false because no
        // OTP has been checked on this path.
        intent.putExtra("login_by", "manual");
        intent.putExtra("country", selectedCountry);
        intent.putExtra("phone", getPhone());
        intent.putExtra("is_verified", false);
        startActivity(intent);
    }

    private void login() {
        String password = passwordInput.getText().toString().trim();
        // The password is checked only here, because it is needed only after the number is known.
        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.msg_enter_password));
            return;
        }
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        try {
            JSONObject jsonObject = phoneJson();
            jsonObject.put("password", password);
            jsonObject.put("login_by", "manual");
            // An empty social_unique_id goes with login_by manual, as this screen signs in only
            // with a password.
            jsonObject.put("social_unique_id", "");
            jsonObject.put("device_type", "android");
            // Device type, push token, timezone and app version go with each sign-in;
            // getAppVersionName sends an empty string if the lookup fails.
            jsonObject.put("device_token", preferences.getDeviceToken());
            jsonObject.put("device_timezone", DialogUtils.getDeviceTimezone());
            jsonObject.put("app_version", getAppVersionName());
            ApiClient.getRetrofit().create(ApiService.class)
                    .login(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<UserDetailResponse>() {
                        @Override
                        public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                            DialogUtils.hideCustomProgressDialog();
                            if (responseValidator.isSuccessful(response)) {
                                // the number is known, so a refusal here is the password
                                if (responseValidator.handleUserResponse(response.body(), true, false)) {
                                    // TripSession is reset only after a sign-in is accepted, and
                                    // before the next screen opens.
                                    TripSession.getInstance().reset();
                                    // openNextScreen sends the user to the referral step or home
                                    // and clears this screen from the task.
                                    openNextScreen();
                                } else {
                                    passwordInput.requestFocus();
                                    passwordInput.setError(getString(R.string.msg_wrong_password));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    private void requestResetOtp() {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        try {
            ApiClient.getRetrofit().create(ApiService.class)
                    .getOtp(ApiClient.toJsonBody(phoneJson()))
                    .enqueue(new Callback<OtpResponse>() {
                        @Override
                        public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                            DialogUtils.hideCustomProgressDialog();
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    Intent intent = new Intent(MainActivity.this, OtpVerifyActivity.class);
                                    intent.putExtra("country", selectedCountry);
                                    intent.putExtra("phone", getPhone());
                                    // The OTP data from the response goes on to the verification
                                    // screen unchanged.
                                    intent.putExtra("otpForSMS", response.body().getOtpForSms());
                                    intent.putExtra("isOpenForResult", true);
                                    // isOpenForResult true and the request code let the OTP screen
                                    // return here, where onActivityResult continues the reset.
                                    startActivityForResult(intent, REQUEST_RESET_OTP);
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), MainActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OtpResponse> call, Throwable t) {
                            LogUtils.logError(TAG, t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }
}
