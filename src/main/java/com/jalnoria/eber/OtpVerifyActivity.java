/*
 * Shows the number the SMS code was sent to and checks what the user types against the expected
 * code from the launching intent. onCreate reads the extras and wires the verify button to
 * onClick. A match returns RESULT_OK and closes; a mismatch keeps the screen open with an error on
 * the input.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.Country;

/**
 * Checks the code sent by SMS against otpForSMS and answers RESULT_OK to the screen that asked.
 */
public class OtpVerifyActivity extends BaseAppCompatActivity {
    private MyFontEdittextView otpInput;
    private String otpForSms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_verify_phone));
        // The caller must supply a "country" extra, because its phone code is read below without a
        // null check.
        Country country = getIntent().getParcelableExtra("country");
        otpForSms = getIntent().getStringExtra("otpForSMS");
        ((MyFontTextView) findViewById(R.id.tvOtpPhone)).setText(getString(R.string.msg_otp_sent_to,
                country.getCountryPhoneCode(), getIntent().getStringExtra("phone")));
        otpInput = (MyFontEdittextView) findViewById(R.id.etOtp);
        findViewById(R.id.btnVerifyOtp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Typed text is trimmed first, so " 1234 " matches "1234". If the intent carried no
        // "otpForSMS" extra, otpForSms is null and no non-null input can ever match.
        if (TextUtils.equals(otpInput.getText().toString().trim(), otpForSms)) {
            setResult(RESULT_OK);
            finish();
        } else {
            otpInput.requestFocus();
            otpInput.setError(getString(R.string.msg_wrong_otp));
        }
    }
}
