/*
 * Registration form for both manual sign-up and sign-up through a social login. readIntentExtras
 * picks the mode from the "login_by" extra: manual mode brings a country, phone number and
 * verified flag from an earlier step, and other modes bring profile fields. submitForm validates
 * the form, and when email or OTP is required and the phone is not yet verified, requestOtp calls
 * checkUserRegistered and opens OtpVerifyActivity for a result. A RESULT_OK for request 5677
 * returns through onActivityResult to registerUser, which posts a multipart map, resets
 * TripSession on success and opens the next screen. Back navigation first asks for confirmation; a
 * yes sets finishConfirmed and re-enters onBackPressed, which then opens MainActivity.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;

import okhttp3.RequestBody;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.CountryPickerDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.data.response.OtpResponse;
import com.jalnoria.eber.data.response.UserDetailResponse;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseAppCompatActivity {

    private MyFontEdittextView firstNameInput;
    private MyFontEdittextView lastNameInput;
    private MyFontEdittextView emailInput;
    private MyFontEdittextView passwordInput;
    private MyFontTextView countryCodeText;
    private MyFontEdittextView phoneInput;
    private MyFontTextView termsText;
    private FloatingActionButton registerButton;
    private CountryPickerDialog countryPicker;

    /**
     * Country list taken from TripSession; its first entry is shown by default in onCreate.
     */
    private ArrayList<Country> countries;
    /**
     * Set only in manual mode from the intent's country, and written into the locked country code
     * view.
     */
    private String countryPhoneCode;
    /**
     * Phone number from the manual-mode extras, prefilled into the locked phone field.
     */
    private String phoneNumber;
    private Country selectedCountry;
    private String countryName;

    /**
     * Bounds for phone length in digits from the current country, updated by showCountry and
     * readIntentExtras. validateForm checks both bounds, and the max also caps typing through a
     * LengthFilter.
     */
    private int minPhoneLength;
    private int maxPhoneLength;

    /**
     * Read from the "is_verified" extra in manual mode and false otherwise; while false,
     * submitForm goes through OTP when email or OTP is required.
     */
    private boolean isVerified = false;
    /**
     * Set only by the confirm dialog's yes button; it lets the next onBackPressed actually leave.
     */
    private boolean finishConfirmed;
    /**
     * Snapshots of the preference flags taken in onCreate and used by submitForm.
     */
    private boolean emailRequired;
    private boolean otpRequired;


    /**
     * Replaced by the "login_by" extra whenever the intent carries extras.
     */
    private String loginBy = "manual";
    private String socialUniqueId;
    private String socialPicture;
    private String socialEmail = "";
    private String socialFirstName;
    private String socialLastName;
    private TextInputLayout passwordLayout;

    @Override
    protected boolean validateForm() {
        // Checks run in a fixed order and only the first failure is reported. A blank first name
        // wins first; the email pattern is enforced only when preferences require email. Then
        // either the password is checked (when shown, at least 6 trimmed characters, so "abc12"
        // fails) or the phone is checked.
        String errorText = null;
        MyFontEdittextView editText = null;
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            errorText = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
            editText = firstNameInput;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()
                && preferences.isEmailRequired()) {
            errorText = getString(R.string.msg_enter_valid_email);
            emailInput.requestFocus();
            editText = emailInput;
        } else if (passwordInput.getVisibility() == View.VISIBLE) {
            // With the password shown the phone is prefilled, so it is not checked here
            if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                errorText = getString(R.string.msg_enter_password);
            } else if (passwordInput.getText().toString().trim().length() < 6) {
                errorText = getString(R.string.msg_enter_valid_password);
            }
            // Password errors are set on passwordInput directly, so editText stays null. The
            // toggle tint is set to CLEAR while the error shows, and the TextWatcher from onCreate
            // sets it back to MULTIPLY on the next edit.
            if (errorText != null) {
                passwordInput.requestFocus();
                passwordInput.setError(errorText);
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
            }
        } else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            errorText = getString(R.string.msg_enter_number);
            phoneInput.requestFocus();
            editText = phoneInput;
        } else if (phoneInput.getText().toString().length() > maxPhoneLength || phoneInput.getText().toString().length() < minPhoneLength) {
            errorText = getPhoneLengthError(minPhoneLength, maxPhoneLength);
            phoneInput.requestFocus();
            editText = phoneInput;
        }

        if (editText != null) {
            editText.setError(errorText);
        }
        // True only when no branch produced an error message.
        return TextUtils.isEmpty(errorText);
    }

    @Override
    public void onConnectionChanged(final boolean connected) {
        if (connected) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

    /**
     * Service-state changes are ignored on this screen.
     */
    @Override
    public void onServiceStateChanged(final boolean available) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5677 is the request code used when requestOtp opens the OTP screen. Only a RESULT_OK
        // from it registers the user; a cancelled OTP leaves the form as it was.
        if (requestCode == 5677 && resultCode == RESULT_OK) {
            registerUser(loginBy);
        }
    }

    @Override
    public void onPrimaryAction() {

    }

    @Override
    public void onSecondaryAction() {
    }

    @Override
    public void onNavigationClick() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Two-pass back handling: the first call shows the confirm dialog, and its yes sets the
        // flag and calls this again, which finishes and opens MainActivity.
        if (finishConfirmed) {
            super.onBackPressed();
            openMainActivity();
        } else {
            confirmDiscard();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                submitForm();
                break;
            case R.id.tvCountryCode:
                showCountryPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        setupToolbar();
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        setToolbarTitle("");
        // Relies on setupToolbar having set a navigation icon, which is then tinted black against
        // the white toolbar.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        emailRequired = preferences.isEmailRequired();
        otpRequired = preferences.isOtpRequired();
        firstNameInput = (MyFontEdittextView) findViewById(R.id.etFirstName);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etLastName);
        emailInput = (MyFontEdittextView) findViewById(R.id.etRegisterEmailId);
        countryCodeText = (MyFontTextView) findViewById(R.id.tvCountryCode);
        phoneInput = (MyFontEdittextView) findViewById(R.id.etContactNumber);
        passwordInput = (MyFontEdittextView) findViewById(R.id.etRegisterPassword);
        termsText = (MyFontTextView) findViewById(R.id.tvTerms);
        registerButton = (FloatingActionButton) findViewById(R.id.btnRegister);
        passwordLayout = (TextInputLayout) findViewById(R.id.tilPassword);

        registerButton.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);

        // The list must be non-empty, as its first entry is shown straight away. readIntentExtras
        // runs after this, so in manual mode the intent's country limits replace these.
        countries = TripSession.getInstance().getCountries();
        showCountry(countries.get(0));

        readIntentExtras();
        // Formats the terms text with the terms and privacy URLs and renders it as HTML;
        // LinkMovementMethod makes those links clickable.
        String terms = getResources().getString(R.string.text_trems_and_condition_main,
                preferences.getTermsUrl(),
                preferences.getPrivacyUrl());
        termsText.setText(DialogUtils.toHtml(terms));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // In manual mode the phone and country code are locked to the verified values and the
        // password is shown. Otherwise they are editable, the password is hidden and the social
        // profile fields are prefilled.
        setManualFieldsVisible(TextUtils.equals(loginBy, "manual"));
        // Any edit to the password restores the toggle tint that validateForm cleared on error.
        passwordInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerItemActionListener(this);
        registerServiceStateListener(this);
    }

    /**
     * Updates the selection, the displayed code, the name and both limits together, so validation
     * and the input filter always match the chosen country.
     */
    private void showCountry(Country country) {
        selectedCountry = country;
        countryCodeText.setText(country.getCountryPhoneCode());
        countryName = country.getCountryName();
        maxPhoneLength = country.getPhoneNumberLength();
        minPhoneLength = country.getPhoneNumberMinLength();
        applyPhoneLengthFilter(maxPhoneLength);
    }

    private void submitForm() {
        if (validateForm()) {
            // The phone must be verified by OTP first unless it already was
            if ((emailRequired || otpRequired) && !isVerified) {
                LogUtils.log(TAG, "get otp for entered contact.");
                // Sends the displayed country code text and the raw phone text as they stand.
                requestOtp(countryCodeText.getText().toString(), phoneInput.getText().toString());
            } else {
                registerUser(loginBy);
            }
        }
    }

    private void showCountryPicker() {
        // A new picker is built on each open. Its selection handler applies the country and
        // dismisses the dialog through this field.
        countryPicker = null;
        countryPicker = new CountryPickerDialog(this, countries) {
            @Override
            public void onItemSelected(int position, ArrayList<Country> countries) {
                showCountry(countries.get(position));
                countryPicker.dismiss();
            }
        };
        countryPicker.show();
    }

    /**
     * Builds multipart text fields. social_unique_id is first put as empty and replaced for
     * non-manual modes, because a HashMap keeps the last value put for a key. Manual mode sends
     * the typed password; other modes send an empty one.
     */
    private void registerUser(String loginBy) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
        HashMap<String, RequestBody> params = new HashMap<>();
        try {
            params.put("email", ApiClient.toStringBody(emailInput.getText().toString()));
            params.put("first_name", ApiClient.toStringBody(firstNameInput.getText().toString()));
            params.put("last_name", ApiClient.toStringBody(lastNameInput.getText().toString()));
            params.put("social_unique_id", ApiClient.toStringBody(""));
            params.put("device_type", ApiClient.toStringBody("android"));
            params.put("device_token", ApiClient.toStringBody(preferences.getDeviceToken()));
            if (loginBy.equalsIgnoreCase("manual")) {
                params.put("password", ApiClient.toStringBody(passwordInput.getText().toString()));
            } else {
                params.put("password", ApiClient.toStringBody(""));
                params.put("social_unique_id", ApiClient.toStringBody(socialUniqueId));
            }
            params.put("phone", ApiClient.toStringBody(phoneInput.getText().toString()));
            params.put("country_phone_code", ApiClient.toStringBody(countryCodeText.getText().toString()));
            params.put("device_timezone", ApiClient.toStringBody(DialogUtils.getDeviceTimezone()));
            params.put("country", ApiClient.toStringBody(countryName));
            params.put("login_by", ApiClient.toStringBody(loginBy));
            params.put("app_version", ApiClient.toStringBody(getAppVersionName()));
            ApiClient.getRetrofit().create(ApiService.class).
                    registerUser(null, params).enqueue(new Callback<UserDetailResponse>() {
                @Override
                public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                    if (responseValidator.isSuccessful(response)) {
                        // When handleUserResponse returns false, only the progress dialog is
                        // hidden here.
                        if (responseValidator.handleUserResponse(response.body(), true, true)) {
                            DialogUtils.hideCustomProgressDialog();
                            // The trip session is reset before moving on, so the newly registered
                            // user starts with fresh session data.
                            TripSession.getInstance().reset();
                            openNextScreen();
                        } else {
                            DialogUtils.hideCustomProgressDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                    LogUtils.logError(RegisterActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (Exception ex) {
            // Any exception while building or enqueuing the request also hides the dialog, so the
            // form is not left blocked.
            LogUtils.logError(RegisterActivity.class.getSimpleName(), ex);
            DialogUtils.hideCustomProgressDialog();
        }
    }

    private void requestOtp(final String countryPhoneCode, final String phone) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", countryPhoneCode);
            ApiClient.getRetrofit().create(ApiService.class)
                    .checkUserRegistered(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<OtpResponse>() {
                        @Override
                        public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                            if (responseValidator.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    DialogUtils.hideCustomProgressDialog();
                                    // A successful body whose message is "102" is shown as the
                                    // already-registered toast, and no OTP screen opens.
                                    if (TextUtils.equals("102", response.body().getMessage())) {
                                        DialogUtils.showToast(getResources().getString(R.string.error_user_already_register)
                                                , RegisterActivity.this);
                                    } else {
                                        // The OTP screen gets the selected country, the trimmed
                                        // phone, the SMS OTP and the result flag. It is started
                                        // with 5677 so its result returns to onActivityResult.
                                        Intent intent = new Intent(RegisterActivity.this, OtpVerifyActivity.class);
                                        intent.putExtra("country", selectedCountry);
                                        intent.putExtra("phone", phoneInput.getText().toString().trim());
                                        intent.putExtra("otpForSMS", response.body().getOtpForSms());
                                        intent.putExtra("isOpenForResult", true);
                                        startActivityForResult(intent, 5677);
                                    }
                                } else {
                                    DialogUtils.hideCustomProgressDialog();
                                    DialogUtils.showError(response.body().getErrorCode(), RegisterActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OtpResponse> call, Throwable t) {
                            LogUtils.logError(RegisterActivity.class.getSimpleName(), t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("SignInActivity", e);
        }
    }

    /**
     * Replaces every existing filter on the phone field with a single length filter; with a max of
     * 10, an 11th character is rejected.
     */
    private void applyPhoneLengthFilter(int maxPhoneLength) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxPhoneLength);
        phoneInput.setFilters(fArray);
    }

    /**
     * Yes sets finishConfirmed and re-enters onBackPressed to leave; No only closes the dialog.
     */
    private void confirmDiscard() {
        new ConfirmDialog(this, getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.msg_not_save), getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                finishConfirmed = true;
                RegisterActivity.this.onBackPressed();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    /**
     * Passing true locks the phone and country code to the extras' values and shows the password.
     * Passing false unlocks them, hides the password and fills the name and email from the social
     * extras.
     */
    private void setManualFieldsVisible(boolean visible) {
        if (visible) {
            countryCodeText.setEnabled(false);
            phoneInput.setEnabled(false);
            countryCodeText.setText(countryPhoneCode);
            phoneInput.setText(phoneNumber);
            passwordInput.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            countryCodeText.setEnabled(true);
            phoneInput.setEnabled(true);
            passwordInput.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            firstNameInput.setText(socialFirstName);
            lastNameInput.setText(socialLastName);
            emailInput.setText(socialEmail);
        }
    }

    /**
     * CLEAR_TOP with NEW_TASK, followed by finishAffinity, removes the registration screens from
     * the task so back cannot return to them.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * In manual mode the "country" extra must be present, because its fields are read at once.
     * Other modes read only the social profile extras.
     */
    private void readIntentExtras() {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            loginBy = getIntent().getExtras().getString("login_by");
            if (TextUtils.equals(loginBy, "manual")) {
                selectedCountry = intentExtras.getParcelable("country");
                isVerified = getIntent().getExtras().getBoolean("is_verified");
                phoneNumber = getIntent().getExtras().getString("phone");
                countryName = selectedCountry.getCountryName();
                countryPhoneCode = selectedCountry.getCountryPhoneCode();
                minPhoneLength = selectedCountry.getPhoneNumberMinLength();
                maxPhoneLength = selectedCountry.getPhoneNumberLength();
                // Applies the intent country's max length to the phone field.
                applyPhoneLengthFilter(maxPhoneLength);
            } else {
                socialEmail = getIntent().getExtras().getString("email");
                socialFirstName = getIntent().getExtras().getString("first_name");
                socialLastName = getIntent().getExtras().getString("last_name");
                socialUniqueId = getIntent().getExtras().getString("social_unique_id");
                socialPicture = getIntent().getExtras().getString("picture");
            }
        }
    }
}
