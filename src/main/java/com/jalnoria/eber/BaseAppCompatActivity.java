/*
 * Gives every screen a common base: attachBaseContext swaps in a context that carries the saved
 * language, and onCreate fetches the shared preference, trip and response-validator singletons.
 * While the screen is resumed, a receiver hears connectivity and location-provider broadcasts and
 * passes them to serviceStateListener. That listener is the activity itself unless a screen
 * registers another one. The default handlers raise or clear one non-cancelable state dialog,
 * whose buttons go through itemActionListener to open settings or close the app. setupToolbar must
 * run after setContentView and before the other toolbar setters, because they use the fields it
 * fills. The navigation helpers start the next screen as the root of a new task and finish the
 * current one.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.touch.ItemActionListener;
import com.jalnoria.eber.touch.ServiceStateListener;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SessionPreferences;

import java.util.Locale;

/**
 * Base of the screens: the shared helpers, the toolbar, navigation between the entry screens and
 * a receiver that reports network and GPS changes to the screen while it is resumed.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener,
        ItemActionListener, ServiceStateListener {
    /**
     * shownState holds one of these codes, so a dialog is replaced only by a different state and
     * hidden only by a call for its own state.
     */
    private static final int STATE_NO_INTERNET = 1;
    private static final int STATE_GPS_DISABLED = 2;
    private static final int STATE_SERVICE_UNAVAILABLE = 3;

    /**
     * The runtime subclass's simple name, so log lines from BookingActivity carry
     * "BookingActivity" rather than this base name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * These three are set in onCreate and are null before it runs, so attachBaseContext fetches
     * its own SessionPreferences instance.
     */
    public SessionPreferences preferences;
    public TripSession tripSession;
    public ResponseValidator responseValidator;
    /**
     * Filled by setupToolbar only; a screen that never calls it must not use setToolbarIcon,
     * setToolbarTitle, setToolbarStyle or setToolbarAction.
     */
    public Toolbar toolbar;
    public TextView toolbarTitle;
    private ImageView toolbarRightIcon;
    /**
     * Both listeners default to this activity in onCreate; the register methods below replace
     * them.
     */
    private ItemActionListener itemActionListener;
    private ServiceStateListener serviceStateListener;
    /**
     * shownState keeps its value after the dialog is dismissed and is 0 before any dialog has been
     * shown, which matches none of the state codes.
     */
    private AlertDialog stateDialog;
    private int shownState;

    /**
     * Reads both states on every broadcast, even though each broadcast concerns only one of them,
     * so the combined call at the end always sees current values of both.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = DialogUtils.isNetworkAvailable(context);
            boolean gpsEnabled = ((LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The filter built in onResume holds only two actions, so anything that is not the
            // connectivity action is the providers-changed one.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                serviceStateListener.onConnectionChanged(connected);
            } else {
                serviceStateListener.onGpsStatusChanged(gpsEnabled);
            }
            // The combined flag is true only when both hold; for example, network up with GPS off
            // gives onServiceStateChanged(false) after onGpsStatusChanged(false).
            serviceStateListener.onServiceStateChanged(connected && gpsEnabled);
        }
    };

    /** Every screen shows the language chosen in the settings. */
    @Override
    protected void attachBaseContext(Context base) {
        // Copies the current configuration so only the locale changes, then wraps the base context
        // before super so every resource lookup on this screen resolves in the saved language.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(SessionPreferences.getInstance(base).getLanguageCode()));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = SessionPreferences.getInstance(this);
        tripSession = TripSession.getInstance();
        responseValidator = ResponseValidator.getInstance();
        // Runs on each screen's creation, so the shared validator is re-initialised with whichever
        // screen was created last.
        responseValidator.init(this);
        itemActionListener = this;
        serviceStateListener = this;
    }

    /**
     * The connectivity broadcast is sticky, so the current network state arrives right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered only between onResume and onPause, so a paused screen raises no state
        // dialogs.
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause unregisters the receiver that the
        // matching resume registered.
        unregisterReceiver(stateReceiver);
    }

    /**
     * Redirects the state dialog's two buttons; onPrimaryAction and onSecondaryAction of this
     * class then run only if the new listener calls them.
     */
    public void registerItemActionListener(ItemActionListener listener) {
        itemActionListener = listener;
    }

    /**
     * Redirects the receiver's three callbacks, so the default dialog handling here stops unless
     * the new listener delegates back to it.
     */
    public void registerServiceStateListener(ServiceStateListener listener) {
        serviceStateListener = listener;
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

    /**
     * Screens that need the service as a whole override this; the two states above already have
     * their dialogs.
     */
    @Override
    public void onServiceStateChanged(boolean available) {
    }

    // The state dialog's buttons: settings (primary) and exit (secondary).
    @Override
    public void onPrimaryAction() {
        runPrimaryAction();
    }

    @Override
    public void onSecondaryAction() {
        runSecondaryAction();
    }

    /**
     * The choice depends on which dialog was shown last: the GPS state opens location settings for
     * a result, and no internet or service unavailable opens wireless settings.
     */
    protected void runPrimaryAction() {
        if (shownState == STATE_GPS_DISABLED) {
            // The home screen recentres its map when the location settings answer request 32.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 32);
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * finishAffinity closes this screen and the screens below it in the task, rather than sending
     * the app to the background.
     */
    protected void runSecondaryAction() {
        exitApp();
    }

    /**
     * Keeps at most one state dialog on screen. The same state arriving again, as repeated
     * broadcasts do, returns early; a different state dismisses the old dialog first, so a GPS
     * dialog replaces a no-internet one.
     */
    private void showStateDialog(int state, int messageId) {
        if (stateDialog != null && stateDialog.isShowing()) {
            if (shownState == state) {
                return;
            }
            stateDialog.dismiss();
        }
        shownState = state;
        // Not cancelable, so back presses and outside taps leave it up; only the buttons or a
        // later hide call close it.
        stateDialog = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.text_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemActionListener.onPrimaryAction();
                    }
                })
                .setNegativeButton(R.string.text_exit_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemActionListener.onSecondaryAction();
                    }
                })
                .create();
        // The dialog is still built and stored while the screen finishes, but it is shown only
        // when the activity's window will remain.
        if (!isFinishing()) {
            stateDialog.show();
        }
    }

    /**
     * Hides only when the dialog on screen belongs to the given state, so GPS coming back leaves a
     * no-internet dialog standing.
     */
    private void hideStateDialog(int state) {
        if (stateDialog != null && shownState == state && stateDialog.isShowing()) {
            stateDialog.dismiss();
        }
    }

    protected void showNoInternet() {
        showStateDialog(STATE_NO_INTERNET, R.string.msg_no_internet);
    }

    protected void hideNoInternet() {
        hideStateDialog(STATE_NO_INTERNET);
    }

    protected void showGpsDisabled() {
        showStateDialog(STATE_GPS_DISABLED, R.string.msg_gps_disabled);
    }

    protected void hideGpsDisabled() {
        hideStateDialog(STATE_GPS_DISABLED);
    }

    protected void showServiceUnavailable() {
        showStateDialog(STATE_SERVICE_UNAVAILABLE, R.string.msg_service_unavailable);
    }

    protected void hideServiceUnavailable() {
        hideStateDialog(STATE_SERVICE_UNAVAILABLE);
    }

    /**
     * Unlike the other show methods, this never replaces a state dialog already on screen.
     */
    protected void showNoServiceView() {
        // A no-internet or GPS dialog that is up already tells why and leads to its own settings.
        if (stateDialog == null || !stateDialog.isShowing()) {
            showServiceUnavailable();
        }
    }

    /**
     * Needs a view with id appToolbar holding tvToolbarTitle and ivToolbarRightIcon. The navigation
     * icon is the menu when the screen has a drawer, else the back arrow.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.appToolbar);
        toolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        toolbarRightIcon = (ImageView) findViewById(R.id.ivToolbarRightIcon);
        setSupportActionBar(toolbar);
        // The title goes in the layout's own tvToolbarTitle, so the action bar's built-in title is
        // turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // isDrawerEnabled is false here, so screens show the back arrow unless they override it.
        setToolbarIcon(isDrawerEnabled() ? R.drawable.ic_menu_black_24dp : R.drawable.left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onNavigationClick so a screen can change the navigation tap
                // without rebuilding the toolbar; by default it acts as the back button.
                onNavigationClick();
            }
        });
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    public void setToolbarIcon(int drawableId) {
        // AppCompatResources loads vector drawables on older platform versions as well.
        toolbar.setNavigationIcon(AppCompatResources.getDrawable(this, drawableId));
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * backgroundId is a drawable when isDrawableBackground, else a colour; elevationId a dimension
     * or 0 for none.
     */
    public void setToolbarStyle(boolean isDrawableBackground, int backgroundId, int elevationId) {
        if (isDrawableBackground) {
            toolbar.setBackground(AppCompatResources.getDrawable(this, backgroundId));
        } else {
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundId, null));
        }
        // getDimension returns pixels, so an elevation resource of 4dp becomes 4 times the screen
        // density; an id of 0 gives a flat toolbar.
        ViewCompat.setElevation(toolbar, elevationId == 0 ? 0 : getResources().getDimension(elevationId));
    }

    /**
     * The icon at the right of the toolbar and what tapping it does; a null icon hides it.
     */
    public void setToolbarAction(Drawable icon, View.OnClickListener listener) {
        toolbarRightIcon.setImageDrawable(icon);
        toolbarRightIcon.setOnClickListener(listener);
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the toolbar.
        toolbarRightIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * Screens with a form override this and call it before sending.
     */
    protected boolean validateForm() {
        return true;
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to use, and so no keyboard to hide.
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getAppVersionName() {
        try {
            // Falls back to an empty string if the lookup of this app's own package fails; login
            // sends this value as app_version.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, e);
            return "";
        }
    }

    protected String getPhoneLengthError(int minLength, int maxLength) {
        // The two numbers fill the placeholders of msg_phone_length, for example 7 and 12 for a
        // number of 7 to 12 digits.
        return getString(R.string.msg_phone_length, minLength, maxLength);
    }

    public Intent getAppSettingsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
    }

    private void startAsNewTask(Class<? extends Activity> screen) {
        Intent intent = new Intent(this, screen);
        // CLEAR_TASK with NEW_TASK empties the current task, so the new screen is its only
        // activity and back leaves the app; the explicit finish ends this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    protected void navigateToHome() {
        startAsNewTask(MainDrawerActivity.class);
    }

    protected void navigateToLogin() {
        startAsNewTask(MainActivity.class);
    }

    /**
     * A signed-in user who has not done the referral step goes there, everyone else home.
     */
    protected void openNextScreen() {
        // An empty token means no one is signed in, so only a signed-in user with an isReferral
        // value of 0 goes to the referral screen; for example, a present token with isReferral 1
        // goes home.
        if (!TextUtils.isEmpty(preferences.getToken()) && preferences.getIsReferral() == 0) {
            startAsNewTask(ReferralEnterActivity.class);
        } else {
            navigateToHome();
        }
    }

    /**
     * Uses the reverse slide of startAsNewTask, so closing looks like moving back.
     */
    protected void closeActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void exitApp() {
        finishAffinity();
    }

    protected void restartApplication() {
        // The splash screen becomes the root of a fresh task, which drops every other screen of
        // the app.
        startAsNewTask(SplashScreenActivity.class);
    }
}
