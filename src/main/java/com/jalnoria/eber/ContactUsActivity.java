/*
 * Shows the admin phone and email saved in preferences and hands taps to the system: the phone
 * opens the dialer and the email opens a mail app. onClick rereads the preferences at each tap, so
 * it uses the same values the text views show.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.components.MyFontTextView;

/**
 * The admin's phone and email from the saved settings; tapping one dials or writes.
 */
public class ContactUsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_contact_us));
        MyFontTextView phoneText = (MyFontTextView) findViewById(R.id.tvAdminPhone);
        MyFontTextView emailText = (MyFontTextView) findViewById(R.id.tvAdminEmail);
        phoneText.setText(preferences.getAdminPhone());
        emailText.setText(preferences.getAdminEmail());
        phoneText.setOnClickListener(this);
        emailText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdminPhone:
                // ACTION_DIAL only fills in the number in the dialer, so the user still places the
                // call and no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + preferences.getAdminPhone())));
                break;
            case R.id.tvAdminEmail:
                // A mailto URI with ACTION_SENDTO matches only apps that send email.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + preferences.getAdminEmail())));
                break;
        }
    }
}
