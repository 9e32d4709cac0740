/*
 * Runs the launch screen: it asks the server for app settings, then sends the user on. onCreate
 * starts Crashlytics and, if the network is up, calls fetchAppConfig; otherwise the no-internet
 * view stays up until onConnectionChanged or onGpsStatusChanged try again. An accepted config is
 * saved, then the server's version is compared with the installed one: a newer one opens an update
 * dialog, forced or optional, and otherwise the user goes home with a stored token or to login
 * without one. configRequestCount gates every trigger through one shared path.
 */
package com.jalnoria.eber;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.data.model.AppSettings;
import com.jalnoria.eber.data.response.ConfigResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseAppCompatActivity {
    private ConfirmDialog updateDialog;
    /**
     * Counts config requests. Only a failed request resets it, so fetchAppConfig sends nothing while
     * a request is out or after one was answered.
     */
    int configRequestCount;

    // true when the server version is newer or the version formats differ
    private boolean isUpdateRequired(String serverVersion) {
        // Compares dot-separated parts from the left. A greater server part returns true, equal
        // parts move on, and a smaller one stops with false. For example, "1.3.0" against "1.2.9"
        // gives true at 3>2, "1.2" against "1.10" gives false at 2<10, and "1.2" against "1.2.0"
        // gives true because the part counts differ. A part that is not a whole number throws
        // NumberFormatException.
        String[] versionString = serverVersion.split("\\.");
        String[] appVersionString = getAppVersionName().split("\\.");
        if (versionString.length == appVersionString.length) {
            for (int i = 0; i < versionString.length; i++) {
                if (Double.valueOf(versionString[i]) > Double.valueOf(appVersionString[i])) {
                    return true;
                } else if (Integer.valueOf(versionString[i]).equals(Integer.valueOf(appVersionString[i]))) {
                    continue;
                }
                break;
            }
            return false;
        }
        return true;
    }

    private void startAppFlow() {
        // Only connectivity is checked. With a network, both overlays are cleared before the
        // config request; without one, the no-internet view waits for onConnectionChanged.
        if (!DialogUtils.isNetworkAvailable(this)) {
            showNoInternet();
        } else {
            hideGpsDisabled();
            hideNoInternet();
            fetchAppConfig();
        }
    }

    /**
     * force picks the negative label, exit or not now. Update first tries the Play Store app
     * through a market link, falls back to the web store page when no app handles it, then closes
     * the task. Not now continues to home or login like a start with no update.
     */
    private void showUpdateDialog(final boolean force) {
        String negativeText;
        if (force) {
            negativeText = getResources().getString(R.string.text_exit_caps);
        } else {
            negativeText = getResources().getString(R.string.text_not_now);
        }

        updateDialog = new ConfirmDialog(SplashScreenActivity.this,
                getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update),
                negativeText) {
            @Override
            public void onPositiveClick() {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + appPackageName)));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));

                }
                dismiss();
                finishAffinity();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                if (force) {
                    finishAffinity();
                } else {
                    if (!TextUtils.isEmpty(preferences.getToken())) {
                        navigateToHome();
                    } else {
                        navigateToLogin();
                    }
                }
            }
        };
        // The dialog is not shown once the activity is finishing.
        if (!SplashScreenActivity.this.isFinishing()) {
            updateDialog.show();
        }
    }

    private void fetchAppConfig() {
        // Later calls from connection or GPS changes fall through here without a new request,
        // unless the last one failed.
        if (configRequestCount == 0) {
            configRequestCount++;
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json drops a key put with a null value, so without a stored token the
                // request carries no user_id at all.
                jsonObject.put(
                        "user_id",
                        TextUtils.isEmpty(preferences.getToken()) ? null
                                : preferences.getUserId());

                jsonObject.put("token",
                        preferences.getToken());
                jsonObject.put("app_version", getAppVersionName());
                jsonObject.put("device_type", "android");

                Call<ConfigResponse> call = ApiClient.getRetrofit().create(
                        ApiService.class).getUserSettings(ApiClient.toJsonBody(jsonObject));
                call.enqueue(new Callback<ConfigResponse>() {
                    @Override
                    public void onResponse(Call<ConfigResponse> call,
                                  Response<ConfigResponse> response) {
                        if (responseValidator.isSuccessful(response)) {
                            // The config is saved before the version check, so it is stored
                            // whichever screen comes next.
                            responseValidator.saveConfigResponse(response.body());
                            AppSettings appSettings = response.body()
                                    .getAppSettings();
                            if (isUpdateRequired(appSettings
                                    .getAndroidUserAppVersionCode())) {
                                showUpdateDialog(appSettings
                                        .isAndroidUserAppForceUpdate());
                            } else {
                                if (!TextUtils.isEmpty(preferences.getToken())) {
                                    navigateToHome();
                                } else {
                                    navigateToLogin();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ConfigResponse> call, Throwable t) {
                        LogUtils.logError(BaseAppCompatActivity.class.getSimpleName(), t);
                        configRequestCount = 0;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is set or any request is made.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        startAppFlow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerItemActionListener(this);
        registerServiceStateListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onNavigationClick() {

    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            hideNoInternet();
            // Has no effect after the first config request because of configRequestCount, unless
            // that request failed.
            fetchAppConfig();
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        // A return of GPS also retries the config request, under the same configRequestCount gate
        // as a reconnect.
        if (isEnabled) {
            hideGpsDisabled();
            fetchAppConfig();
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


}
