/*
 * Runs a settings screen with three sound switches, a language picker and a server-backed list of
 * up to five emergency contacts. The sound switches are saved straight to preferences, and the
 * language picker restarts the app when the code changes. onCreate wires the views, shows the
 * current language, creates the shared emergencyContacts list and its adapter, then loads the
 * user's contacts. Adding a contact goes from the button to a READ_CONTACTS check (request code
 * 5), then the system contact picker (request code 10), then onActivityResult and addContact. Each
 * contact request shows a progress dialog and, on success, edits emergencyContacts in place, then
 * refreshes the adapter and the max-contacts hint. A denied permission leads to a rationale dialog
 * or an app-settings dialog; both use the single permissionDialog field.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalnoria.eber.adapter.EmergencyContactAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.ConfirmDialog2;
import com.jalnoria.eber.components.LanguageDialog;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.model.EmergencyContact;
import com.jalnoria.eber.data.response.AllEmergencyContactsResponse;
import com.jalnoria.eber.data.response.EmergencyContactResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseAppCompatActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * maxContactsText is the hint that stays visible only while fewer than five contacts are
     * listed.
     */
    private MyFontTextView versionText, maxContactsText;
    SwitchCompat tripStatusSwitch;
    SwitchCompat driverArrivedSwitch;
    SwitchCompat pushNotificationSwitch;
    private MyFontTextView languageText;
    private MyFontButton addContactButton;
    private RecyclerView contactsRecycler;
    /**
     * This is the one list the adapter displays; network callbacks add, remove or update entries
     * in it by index, so it must stay the instance handed to the adapter in setupContactsList.
     */
    private ArrayList<EmergencyContact> emergencyContacts;
    private EmergencyContactAdapter contactsAdapter;
    /**
     * Holds whichever permission dialog was last shown, rationale or settings; both show methods
     * return early while it is showing, so only one appears at a time.
     */
    private ConfirmDialog2 permissionDialog;
    private LanguageDialog languageDialog;
    /**
     * This section is hidden on Android 8.0 (API 26) and above, and shown below that.
     */
    private LinearLayout notificationLayout;

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * The field is cleared only when the dialog was showing, so the next show method builds a
     * fresh dialog instead of reusing a dismissed one.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Asks the server for the user's saved contacts and appends them to emergencyContacts. It is
     * called once from onCreate, right after setupContactsList creates the empty list. The
     * progress dialog is hidden on failure, and after any response the validator accepts, whatever
     * its success flag.
     */
    private void loadEmergencyContacts() {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getToken());
            Call<AllEmergencyContactsResponse> call = ApiClient.getRetrofit().create(ApiService.class).getEmergencyContacts(
                    ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<AllEmergencyContactsResponse>() {
                @Override
                public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {
                    if (responseValidator.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Appends rather than replaces, so this relies on the list being empty
                            // when the load starts.
                            emergencyContacts.addAll(response.body().getEmergencyContactData());
                            contactsAdapter.notifyDataSetChanged();
                            updateMaxContactsVisibility(emergencyContacts);
                        }
                        DialogUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {
                    LogUtils.logError(SettingActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("EmergencyContact", e);
        }
    }

    /**
     * Deletes one contact on the server. On success the entry at position is removed locally, so
     * position is the index the adapter reported when delete was tapped, checked against the list
     * as it stands when the answer arrives.
     */
    private void deleteContact(String contactId, final int position) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("emergency_contact_detail_id", contactId);
            jsonObject.put("token", preferences.getToken());
            jsonObject.put("user_id", preferences.getUserId());

            Call<ReferralResponse> call = ApiClient.getRetrofit().create(ApiService.class).deleteEmergencyContact(
                    ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    if (responseValidator.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Because position is an int, this calls remove(int) and removes by
                            // index, not by matching a contact object.
                            emergencyContacts.remove(position);
                            contactsAdapter.notifyDataSetChanged();
                            updateMaxContactsVisibility(emergencyContacts);
                        }
                        DialogUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(SettingActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });

        } catch (JSONException e) {
            LogUtils.logError("EmergencyContact", e);
        }
    }

    /**
     * Saves a newly picked contact with is_always_share_ride_detail always set to 1. On success
     * the contact object returned by the server, not the local name and phone, is appended, then
     * the five-contact hint is updated. A refused save hides the progress dialog and shows the
     * server's error code through DialogUtils.showError.
     */
    private void addContact(String name, String phone) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("phone", phone);
            jsonObject.put("name", name);
            jsonObject.put("token", preferences.getToken());
            jsonObject.put("is_always_share_ride_detail", 1);
            Call<EmergencyContactResponse> call = ApiClient.getRetrofit().create(ApiService.class).addEmergencyContact(
                    ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<EmergencyContactResponse>() {
                @Override
                public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
                    if (responseValidator.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            emergencyContacts.add(response.body().getEmergencyContactData());
                            updateMaxContactsVisibility(emergencyContacts);
                            contactsAdapter.notifyDataSetChanged();
                            DialogUtils.hideCustomProgressDialog();
                        } else {
                            DialogUtils.hideCustomProgressDialog();
                            DialogUtils.showError(response.body().getErrorCode(), SettingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EmergencyContactResponse> call, Throwable t) {
                    LogUtils.logError(SettingActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("EmergencyContact", e);
        }
    }

    /**
     * Sends the whole contact again with the new share flag, 1 for on and 0 for off. On success
     * only the share flag of the list entry is copied from the response; name and phone stay as
     * held locally. The progress dialog here shows an empty message.
     */
    private void updateContact(String name, String phone, String contactId, final int isAlwaysShare, final int position) {
        DialogUtils.showCustomProgressDialog(this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("phone", phone);
            jsonObject.put("name", name);
            jsonObject.put("emergency_contact_detail_id", contactId);
            jsonObject.put("user_id", preferences.getUserId());
            jsonObject.put("token", preferences.getToken());
            jsonObject.put("is_always_share_ride_detail", isAlwaysShare);
            Call<EmergencyContactResponse> call = ApiClient.getRetrofit().create(ApiService.class).updateEmergencyContact(
                    ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<EmergencyContactResponse>() {
                @Override
                public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
                    if (responseValidator.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            emergencyContacts.get(position).setAlwaysShareRideDetail(
                                    response.body().getEmergencyContactData().getAlwaysShareRideDetail());
                            DialogUtils.hideCustomProgressDialog();
                        } else {
                            DialogUtils.hideCustomProgressDialog();
                            DialogUtils.showError(response.body().getErrorCode(), SettingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EmergencyContactResponse> call, Throwable t) {
                    LogUtils.logError(SettingActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                    // Rebinding sets the switch back to the flag the list still holds.
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("EmergencyContact", e);
        }
    }

    /**
     * Five is the cap, matching the check in addContactWithPermission. For example, a size of 4
     * leaves the hint visible, and a size of 5 hides it.
     */
    private void updateMaxContactsVisibility(ArrayList<EmergencyContact> emergencyContacts) {
        if (emergencyContacts.size() >= 5) {
            maxContactsText.setVisibility(View.GONE);
        } else {
            maxContactsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored, save those of the
        // app settings screen (code 5), which always answers cancelled.
        if (Activity.RESULT_OK == resultCode || requestCode == 5) {
            switch (requestCode) {
                case 10:

                    // Reads the picked row from the picker's result. A row whose HAS_PHONE_NUMBER
                    // is above 0 goes to addContact with its dashes and spaces removed, so
                    // "555-123 4567" becomes "5551234567". A row without a number shows a toast
                    // instead.
                    Uri contactData = data.getData();
                    Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                    if (cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if (Integer.parseInt(cur.getString(
                                    cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                String phone = cur.getString(cur.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // strip dashes and spaces from the number
                                for (int i = 0; i < phone.length(); i++) {
                                    phone = phone.replace("-", "");
                                    phone = phone.replace(" ", "");
                                }
                                addContact(name, phone);
                            } else {
                                DialogUtils.showToast(
                                        getResources().getString(
                                                R.string.msg_selected_contact_is_empty), SettingActivity.this);
                            }
                        }
                    }

                    // The cursor is closed whether or not it held any rows.
                    cur.close();
                    break;
                // Return from the app settings screen, which reports cancelled and so is let
                // through above. Re-running the permission check opens the picker if READ_CONTACTS
                // was granted there, or asks for it again if not.
                case 5:
                    addContactWithPermission();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide applies to the transition that closing
        // this screen starts.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchPushNotificationSound:
                if (isChecked) {
                    preferences.setPushNotificationSound(true);
                } else {
                    preferences.setPushNotificationSound(false);
                }
                break;
            case R.id.switchTripStatusSound:
                if (isChecked) {
                    preferences.setTripStatusSound(true);
                } else {
                    preferences.setTripStatusSound(false);
                }
                break;
            case R.id.switchDriverArrivedSound:
                if (isChecked) {
                    preferences.setDriverArrivedSound(true);
                } else {
                    preferences.setDriverArrivedSound(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddContact:
                addContactWithPermission();
                break;
            case R.id.llLanguage:
                showLanguageDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the listeners are attached before the saved switch states are
        // applied, and setupContactsList must run before loadEmergencyContacts, whose callback
        // writes into the list and adapter it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setToolbarTitle(getResources().getString(
                R.string.text_settings));
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        tripStatusSwitch = (SwitchCompat) findViewById(R.id.switchTripStatusSound);
        driverArrivedSwitch = (SwitchCompat) findViewById(R.id.switchDriverArrivedSound);
        pushNotificationSwitch = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        languageText = findViewById(R.id.tvLanguage);
        notificationLayout = findViewById(R.id.llNotification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);
        }
        pushNotificationSwitch.setOnCheckedChangeListener(this);
        driverArrivedSwitch.setOnCheckedChangeListener(this);
        tripStatusSwitch.setOnCheckedChangeListener(this);
        languageText.setOnClickListener(this);
        tripStatusSwitch.setChecked(preferences.isTripStatusSound());
        driverArrivedSwitch.setChecked(preferences.isDriverArrivedSound());
        pushNotificationSwitch.setChecked(preferences.isPushNotificationSound());
        versionText.setText(getAppVersionName());
        addContactButton = findViewById(R.id.btnAddContact);
        maxContactsText = findViewById(R.id.tvMaxContacts);
        addContactButton.setOnClickListener(this);
        findViewById(R.id.llLanguage).setOnClickListener(this);
        showCurrentLanguage();
        setupContactsList();
        loadEmergencyContacts();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 5:
                    handlePermissionResult(grantResults);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity again for item actions and service-state changes each time it
        // returns to the foreground.
        super.onResume();
        registerItemActionListener(this);
        registerServiceStateListener(this);
    }

    /**
     * If granted, the picker opens at once. If denied, Android's rationale check decides: when it
     * still allows a rationale, the explanation dialog offers a retry; when it does not, as after
     * "don't ask again", only the app settings screen can grant it, and its return arrives as
     * request code 5.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContactPicker(10);

        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                showContactPermissionRationale();
            } else {
                showSettingsDialog(5);
            }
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
    public void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            hideGpsDisabled();
        } else {
            showGpsDisabled();
        }
    }

    @Override
    public void onPrimaryAction() {
        showServiceUnavailable();
    }

    @Override
    public void onSecondaryAction() {
        hideServiceUnavailable();
    }

    /**
     * Picks from contacts filtered to the phone content type, so the returned URI points at a
     * phone data row. onActivityResult reads the NUMBER column from that row.
     */
    private void openContactPicker(int requestCode) {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, requestCode);
    }

    /**
     * The right button opens the app's settings for a result under requestCode (5 here), which is
     * handled in onActivityResult. The left button closes every activity in the task with
     * finishAffinity.
     */
    private void showSettingsDialog(final int requestCode) {

        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionDialog = new ConfirmDialog2(SettingActivity.this,
                getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {
            @Override
            public void onRightButtonClick() {
                dismissPermissionDialog();
                startActivityForResult(getAppSettingsIntent(), requestCode);
            }

            @Override
            public void onLeftButtonClick() {
                dismissPermissionDialog();
                finishAffinity();

            }
        };
        permissionDialog.show();
    }

    /**
     * Starting point for adding a contact. Without READ_CONTACTS it requests the permission with
     * code 5, answered in onRequestPermissionsResult. With it, the picker opens only while fewer
     * than five contacts are listed: 4 opens the picker, while 5 or a null list shows the limit
     * toast.
     */
    private void addContactWithPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(SettingActivity.this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SettingActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    5);
        } else {
            if (emergencyContacts != null && emergencyContacts.size() < 5) {
                openContactPicker(10);
            } else {
                DialogUtils.showToast(getString(R.string.msg_add_max_5_contact), SettingActivity.this);
            }
        }
    }

    /**
     * On a pick the label always updates. If the code differs from the stored one, it is saved,
     * every activity in the task is closed and the app restarts so the new code takes effect.
     * Picking the current language only closes the dialog.
     */
    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }

        languageDialog = new LanguageDialog(SettingActivity.this) {
            @Override
            public void onLanguageSelected(String name, String code) {
                languageText.setText(name);
                if (!TextUtils.equals(preferences.getLanguageCode(), code)) {
                    LogUtils.logInfo(TAG, code);
                    preferences.setLanguageCode(code);
                    finishAffinity();
                    restartApplication();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void showCurrentLanguage() {
        // language_code and language_name are parallel arrays, so index i in one names index i in
        // the other. The loop shows the name for the stored code and stops at the first match;
        // with no match the label keeps its layout text.
        TypedArray code = getResources().obtainTypedArray(R.array.language_code);
        TypedArray name = getResources().obtainTypedArray(R.array.language_name);
        int count = code.length();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(preferences.getLanguageCode(), code.getString(i))) {
                languageText.setText(name.getString(i));
                break;
            }
        }
        // Both typed arrays are recycled once the lookup ends.
        code.recycle();
        name.recycle();
    }

    /**
     * Creates the list and the adapter that every network callback shares. The adapter's delete
     * and share-toggle callbacks report a position, which is looked up in this same list to get
     * the contact's id, name and phone.
     */
    private void setupContactsList() {
        emergencyContacts = new ArrayList<>();
        emergencyContacts.clear();
        contactsAdapter = new EmergencyContactAdapter(this, emergencyContacts) {
            @Override
            public void onContactDelete(int pos) {
                deleteContact(emergencyContacts.get(pos).getContactId(), pos);
            }

            @Override
            public void onShareToggled(int pos, boolean checked) {
                // A checked switch is sent as flag 1 and an unchecked one as 0; either way the
                // contact's current name and phone are sent with it.
                if (checked) {
                    updateContact(emergencyContacts.get(pos).getName(), emergencyContacts.get(pos).getPhone(), emergencyContacts.get(pos).getContactId(), 1, pos);
                } else {
                    updateContact(emergencyContacts.get(pos).getName(), emergencyContacts.get(pos).getPhone(), emergencyContacts.get(pos).getContactId(), 0, pos);
                }
            }
        };
        contactsRecycler = findViewById(R.id.rcvEmergencyContact);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsRecycler.setAdapter(contactsAdapter);
        contactsRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        contactsRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * Explains why contacts access is needed. The retry button asks for READ_CONTACTS again with
     * code 5, and the other button leaves the app through exitApp.
     */
    private void showContactPermissionRationale() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionDialog = new ConfirmDialog2(this,
                getResources().getString(R.string.msg_reason_for_permission_contacts),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onRightButtonClick() {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        5);
                // Dismissing clears permissionDialog, so a further denial can show a fresh dialog.
                dismissPermissionDialog();

            }

            @Override
            public void onLeftButtonClick() {
                dismissPermissionDialog();
                exitApp();
            }
        };

        permissionDialog.show();
    }
}
