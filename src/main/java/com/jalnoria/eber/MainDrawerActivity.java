/*
 * Runs the rider's home screen: a frame whose content is swapped among map, trip, invoice and
 * feedback fragments, under a toolbar and a top-sheet drawer menu. Creation builds the toolbar,
 * drawer and location helper, then checks location permission. The first fragment is chosen from
 * the trip session only once permission is held, either at once or from the permission or settings
 * result. Location fixes are smoothed into currentLocation and passed to a registered listener,
 * and drawer, network, timeout and cancel-result listeners are likewise registered through
 * setters. A five-second scheduler posts to a main-thread handler that fires the timeout listener,
 * and onStop halts it along with location updates; trip cancel and logout are posted to the server
 * while a progress dialog shows.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnoria.eber.adapter.AddressAdapter;
import com.jalnoria.eber.adapter.DrawerMenuAdapter;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.components.CancelTripDialog;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.ConfirmDialog2;
import com.jalnoria.eber.components.TopSheet.TopSheetBehavior;
import com.jalnoria.eber.data.preferences.LocationSession;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.fragment.FeedbackFragment;
import com.jalnoria.eber.fragment.InvoiceFragment;
import com.jalnoria.eber.fragment.MapFragment;
import com.jalnoria.eber.fragment.TripFragment;
import com.jalnoria.eber.touch.ItemClickListener;
import com.jalnoria.eber.touch.RecyclerItemTouchListener;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.LocationHelper;
import com.jalnoria.eber.utils.LocationSmoother;
import com.jalnoria.eber.utils.SpacingItemDecoration;
import com.jalnoria.eber.utils.DialogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainDrawerActivity extends BaseAppCompatActivity implements LocationHelper.OnLocationReceivedListener {
    /**
     * The ride-request waiting dialog made by showCancelDialog; it is nulled only through
     * dismissProgressDialog, and while it shows no second one is built.
     */
    public CancelTripDialog progressDialog;
    /**
     * Adopts the first fix object, whose coordinates and accuracy are then overwritten with
     * smoothed values on each fix; filterAddresses replaces it with the last known location, which
     * may be null, after which the next fix is adopted afresh.
     */
    public Location currentLocation;
    private LinearLayout drawerBackground;
    private TopSheetBehavior sheetBehavior;
    private FrameLayout containFrame;
    /**
     * A new single-thread executor per startScheduler call; schedulerStarted says whether one is
     * live, and stopScheduler shuts it down.
     */
    private ScheduledExecutorService scheduler;
    private LocationSmoother locationSmoother;
    public AddressAdapter addressAdapter;
    public LocationHelper locationProvider;
    private ConfirmDialog2 permissionDialog;
    private LocationListener locationListener;
    private DrawerToggleListener drawerToggleListener;
    private ConfirmDialog logoutDialog;
    private ConfirmDialog tripCancelDialog;
    /**
     * Static because the static DrawerHandler reads it, so a listener set here stays reachable
     * after this activity instance is gone, until it is replaced.
     */
    private static TimeoutListener timeoutListener;
    /**
     * Where the waiting dialog's cancel result goes; it is read when the dialog is confirmed, so
     * setTripResponseListener can redirect it while the dialog is open.
     */
    private InvoiceCallback tripResponseListener;
    private NetworkListener networkListener;
    public boolean schedulerStarted;
    /**
     * Built during construction on the main thread, so its messages and the timeout listener run
     * there while the scheduler thread only posts.
     */
    private DrawerHandler handler = new DrawerHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        setupToolbar();
        setToolbarNavIcon(false);
        setupDrawer();
        locationProvider = new LocationHelper(this);
        locationProvider.setLocationReceivedListener(this);
        containFrame = (FrameLayout) findViewById(R.id.contain_frame);
        locationSmoother = new LocationSmoother(25.0F);
        addressAdapter = new AddressAdapter(this);
        // Last, because opening the first fragment needs containFrame and the drawer already set
        // up; if permission is missing, the fragment waits for onRequestPermissionsResult.
        checkLocationPermission();
    }


    /**
     * Chooses by the trip session: an active trip with a stored trip id opens the invoice if the
     * trip has ended, else the trip screen; anything else opens the map, so isTripActive 1 without
     * a stored trip id still opens the map.
     */
    private void openInitialFragment() {
        if (TripSession.getInstance().getIsTripActive() == 1
                && !TextUtils.isEmpty(preferences.getTripId())) {
            if (TripSession.getInstance().getIsTripEnd() == 1) {
                showInvoiceFragment();
            } else {
                showTripFragment();
            }

        } else {
            showMapFragment();

        }

    }

    /**
     * Binds a TopSheetBehavior to the drawer layout; the dimmed backdrop, the close icon and the
     * logout button all collapse it, and menu taps are routed by grid position.
     */
    private void setupDrawer() {
        LinearLayout llDrawer = (LinearLayout) findViewById(R.id.llDrawer);
        drawerBackground = (LinearLayout) findViewById(R.id.llDrawerBg);
        sheetBehavior = TopSheetBehavior.from(llDrawer);
        sheetBehavior.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // clickable only while the drawer is expanded
                drawerBackground.setClickable(sheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED);
                // Only settled states reach onDrawerStateChanged, so the toggle listener hears
                // once per open or close and not during dragging or settling.
                if (newState == TopSheetBehavior.STATE_EXPANDED || newState == TopSheetBehavior.STATE_COLLAPSED) {
                    onDrawerStateChanged(newState == TopSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The backdrop fades with the slide offset and is GONE at offset 0, so a closed
                // drawer leaves nothing covering the screen.
                drawerBackground.setAlpha(slideOffset);
                drawerBackground
                        .setVisibility(slideOffset == 0 ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.ivClosedDrawerMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseDrawer();
            }
        });
        findViewById(R.id.btnLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses first so the logout confirmation does not sit over the open menu.
                collapseDrawer();
                showLogoutDialog();
            }
        });
        drawerBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseDrawer();
            }
        });

        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(this);

        RecyclerView rcDrawerMenu = (RecyclerView) findViewById(R.id.listViewDrawer);
        // Three columns; spacing between cells comes from a dimension resource.
        rcDrawerMenu.setLayoutManager(new GridLayoutManager(this, 3));
        rcDrawerMenu.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dimen_bill_line)));
        rcDrawerMenu.setAdapter(drawerMenuAdapter);
        rcDrawerMenu.addOnItemTouchListener(new RecyclerItemTouchListener(this, rcDrawerMenu,
                new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Maps adapter positions 0 to 8 to screens, so any change in the adapter's
                        // item order needs the same change here; other positions do nothing.
                        switch (position) {
                            case 0:
                                openProfile();
                                break;
                            case 1:
                                openPayment();
                                break;
                            case 2:
                                openBooking();
                                break;
                            case 3:
                                openTripHistory();
                                break;
                            case 4:
                                openDocuments(true);
                                break;
                            case 5:
                                openReferral();
                                break;
                            case 6:
                                openSettings();
                                break;
                            case 7:
                                openFavouriteDriver();
                                break;
                            case 8:
                                openContactUs();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }

    public void showInvoiceFragment() {
        // The tag check keeps repeated calls, such as two trip answers in a row, from replacing an
        // invoice that is already shown; the frame is reset below the toolbar first.
        if (getSupportFragmentManager().findFragmentByTag("InvoiceFragment") == null) {
            resetContainLayout();
            showFragment(new InvoiceFragment(), false, true,
                    "InvoiceFragment");
        }
    }

    /**
     * Anchors the frame below the toolbar and shows the menu icon; resetToolbarLayout undoes the
     * anchor.
     */
    private void resetContainLayout() {
        // The home screen's pickup and destination are done with once a trip screen opens.
        LocationSession.getInstance().clearAll();
        setToolbarNavIcon(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.appToolbar);
        containFrame.setLayoutParams(params);
    }

    /**
     * Uses its own transaction with fade animations rather than showFragment, so it neither resets
     * the frame layout nor runs pending transactions at once: the map appears only when the commit
     * is processed.
     */
    public void showMapFragment() {
        if (getSupportFragmentManager().findFragmentByTag("MapFragment") == null) {
            MapFragment mapFragment = new MapFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left,
                    R.anim.fade_in_out,
                    R.anim.slide_out_right);
            transaction.replace(R.id.contain_frame, mapFragment, "MapFragment");
            transaction.commit();
        }
    }

    public void showTripFragment() {
        // Same pattern as the invoice screen under the lowercase tag "tripFragment"; any lookup of
        // this screen must use that exact tag.
        if (getSupportFragmentManager().findFragmentByTag("tripFragment") == null) {
            resetContainLayout();
            showFragment(new TripFragment(), false, true,
                    "tripFragment");
        }
    }

    /**
     * Unlike the trip and invoice screens, it keeps the current frame layout and the home-screen
     * selection.
     */
    public void showFeedbackFragment() {
        if (getSupportFragmentManager().findFragmentByTag("FeedbackFragment") == null) {
            showFragment(new FeedbackFragment(), false, true,
                    "FeedbackFragment");
        }
    }

    private void openReferral() {
        startActivity(new Intent(this, ReferralDisplayActivtiy.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPayment() {
        Intent intent = new Intent(this, PaymentActivity.class);
        // Tells the payment screen it was opened from the drawer; openDocuments passes the same
        // key with a caller-chosen value.
        intent.putExtra("is_click_inside_drawer", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openBooking() {
        startActivity(new Intent(this, BookingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openDocuments(boolean isClickInsideDrawer) {
        Intent intent = new Intent(this, DocumentActivity.class);
        intent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openTripHistory() {
        startActivity(new Intent(this, TripHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openFavouriteDriver() {
        startActivity(new Intent(this, FavouriteDriverActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Clears the reference only when the dialog is showing, so the show methods' guards treat a
     * dismissed dialog as absent.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void showPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        // Built only when none is showing; the right button re-requests under code 2, so a retry
        // lands in onRequestPermissionsResult again, and the left button closes every activity of
        // this task.
        permissionDialog = new ConfirmDialog2(this,
                getResources().getString(
                        R.string.msg_reason_for_permission_location),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {

            @Override
            public void onRightButtonClick() {
                ActivityCompat.requestPermissions(MainDrawerActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                dismissPermissionDialog();
            }

            @Override
            public void onLeftButtonClick() {
                dismissPermissionDialog();
                finishAffinity();
            }
        };
        permissionDialog.show();
    }

    private void checkLocationPermission() {
        // Requests only when neither coarse nor fine location is granted, so holding either one
        // opens the first fragment straight away. The answer returns through
        // onRequestPermissionsResult with code 2.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            openInitialFragment();
        }
    }

    private void dismissTripCancelDialog() {
        if (tripCancelDialog != null && tripCancelDialog.isShowing()) {
            tripCancelDialog.dismiss();
            tripCancelDialog = null;
        }
    }

    /**
     * Reads only the first result, which is fine location given the request order. If granted, it
     * starts updates and opens the first fragment. If denied while the system would still show a
     * rationale for both permissions, it explains and offers a retry; otherwise, as after the user
     * blocked further prompts, it offers the app settings screen, whose return under code 2
     * re-runs the permission check.
     */
    private void onLocationPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationProvider.startLocationUpdates();
            openInitialFragment();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsDialog(2);
            }
        }
    }

    /**
     * Feeds each fix to the smoother and copies its latitude, longitude and accuracy onto
     * currentLocation; other fields, such as the time, stay those of the first adopted fix. A null
     * fix changes nothing.
     */
    private void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        if (currentLocation == null)
        {
            currentLocation = location;
        }
        locationSmoother.process(location.getLatitude(),
                location.getLongitude(), location.getAccuracy(),
                location.getTime());
        currentLocation.setLatitude(locationSmoother.getLatitude());
        currentLocation.setLongitude(locationSmoother.getLongitude());
        currentLocation.setAccuracy(locationSmoother.getAccuracy());
    }

    /**
     * Same guard as the permission dialog; the right button opens the app settings for a result
     * under requestCode, which onActivityResult case 2 turns into a fresh permission check.
     */
    private void showSettingsDialog(final int requestCode) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(this,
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
     * Fires at once, then again 5 seconds after each run ends. The scheduler thread only posts an
     * empty message, and the handler calls the timeout listener on the main thread; a second call
     * while running is ignored.
     */
    public void startScheduler() {
        if (schedulerStarted) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage());
            }
        }, 0, 5, TimeUnit.SECONDS);
        LogUtils.log("MainDrawerActivity", "Schedule Start");

        schedulerStarted = true;
    }

    /**
     * Blocks the caller for up to 60 seconds for a graceful stop, then forces a stop and waits up
     * to 60 more; the flag is then cleared so startScheduler can build a new executor.
     */
    public void stopScheduler() {
        if (!schedulerStarted) {
            return;
        }
        LogUtils.log("MainDrawerActivity", "Schedule Stop");
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                scheduler.shutdownNow(); // Cancel currently executing tasks

                // Wait a while for tasks to respond to being cancelled
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    LogUtils.log("MainDrawerActivity", "Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            LogUtils.logError("MainDrawerActivity", ie);
            // (Re-)Cancel if current thread also interrupted
            scheduler.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
        schedulerStarted = false;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulling the field lets showCancelDialog build a fresh dialog next time.
            progressDialog = null;
        }
    }

    protected void showLogoutDialog() {
        // Builds a new dialog on each call; Yes starts the server logout.
        logoutDialog = new ConfirmDialog(this, getString(R.string.text_logout),
                getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logOut();
            }

            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }
        };
        logoutDialog.show();
    }

    public void showTripCancelledDialog() {
        // A second call while the notice shows does nothing; its one OK button dismisses it.
        if (tripCancelDialog != null && tripCancelDialog.isShowing()) {
            return;
        }
        tripCancelDialog = new ConfirmDialog(this, getString(R.string.text_trip_cancelled),
                getString(R.string.message_trip_cancel),
                getString(R.string.text_ok), "") {
            @Override
            public void onPositiveClick() {
                dismissTripCancelDialog();
            }

            @Override
            public void onNegativeClick() {

            }
        };
        tripCancelDialog.show();
    }

    public void collapseDrawer() {
        // Acts only from the settled expanded state; a drawer mid-drag is left as it is.
        if (sheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void expandDrawer() {
        if (sheetBehavior.getState() == TopSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopLocationUpdates in onStop; on first launch permission may still be
        // pending, and onLocationPermissionResult starts updates again once it is granted.
        locationProvider.startLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so service availability reaches onServiceStateChanged.
        registerServiceStateListener(this);
        LogUtils.log(TAG, " onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes back from the app settings screen and re-checks permission; code 32 with
        // RESULT_OK asks the map fragment, found by its tag, to refresh the current location.
        switch (requestCode) {
            case 2:
                checkLocationPermission();
                break;
            case 32:
                if (resultCode == RESULT_OK) {
                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager()
                            .findFragmentByTag("MapFragment");
                    mapFragment.updateCurrentLocation(true);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results, which Android returns when the request is interrupted, are ignored; only
        // the location request code 2 is handled.
        if (grantResults.length > 0) {
            if (requestCode == 2) {
                onLocationPermissionResult(grantResults);
            }
        }
    }

    public void setDrawerToggleListener(DrawerToggleListener drawerToggleListener)
    {
        this.drawerToggleListener = drawerToggleListener;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        // Writes the static field, replacing any earlier listener for every instance.
        timeoutListener = listener;
    }

    @Override
    protected boolean validateForm() {
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Smoothing runs before the listener. The listener gets the raw fix, except on the first
        // one: that object became currentLocation and already carries smoothed values.
        updateLocation(location);
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }


    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The connection callbacks only log; none of them retries.
        LogUtils.log("MainDrawerActivity", connectionResult.getErrorMessage());
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.log("MainDrawerActivity", "Google Client Suspended");
    }

    @Override
    public void onNavigationClick() {
        MapFragment mapFragment = (MapFragment) getSupportFragmentManager()
                .findFragmentByTag("MapFragment");
        // With the map shown and its selection view hidden, the nav button backs out of the
        // selection; otherwise it opens the drawer.
        if (mapFragment != null && mapFragment.selectionView.getVisibility() == View.GONE) {
            mapFragment.resetSelection(false);
        } else {
            expandDrawer();
        }
    }

    @Override
    public void onServiceStateChanged(boolean isServiceAvailable) {
        if (!isServiceAvailable) {
            showNoServiceView();
        } else {
            hideServiceUnavailable();
        }

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // The base class handles the change first, then the registered listener hears it.
        super.onConnectionChanged(isConnected);
        if (networkListener != null) {
            networkListener.onNetworkChange(isConnected);
        }
    }

    private void onDrawerStateChanged(boolean isDrawerOpen) {
        if (drawerToggleListener != null) {
            drawerToggleListener.onToggle(isDrawerOpen);
        }
    }

    public interface DrawerToggleListener {
        void onToggle(boolean isDrawerOpen);
    }
    @Override
    public void onClick(View v) {
    }

    /**
     * Sets the query at once; the bounds follow asynchronously from the last known location as a
     * rectangle with both corners on that point, so a fix at 12.9, 77.6 gives bounds from (12.9,
     * 77.6) to (12.9, 77.6). With no location, a toast is shown and the old bounds stay.
     */
    public void filterAddresses(String query) {
        if (addressAdapter != null) {
            addressAdapter.setQuery(query);
            locationProvider.getLastLocation(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Overwrites the smoothed currentLocation with this fix, or with null; the
                    // next update then adopts a new fix object.
                    currentLocation = location;
                    if (currentLocation != null) {
                        LatLng latLng = new LatLng(currentLocation.getLatitude(),
                                currentLocation.getLongitude());
                        RectangularBounds bounds = RectangularBounds.newInstance(latLng, latLng);
                        addressAdapter.setBounds(bounds);
                    } else {
                        DialogUtils.showToast(getResources().getString(R.string.text_location_not_found),
                                MainDrawerActivity.this);
                    }
                }
            });
        }
    }

    public void setToolbarNavIcon(final boolean isBackNavigation) {
        // Back arrow when true, menu icon when false.
        setToolbarIcon(isBackNavigation ? R.drawable.left_arrow : R.drawable.ic_menu_black_24dp);
    }

    /**
     * The waiting dialog of a ride request. Its cancel result goes to the trip response listener,
     * which is the caller until a trip screen registers itself.
     */
    public void showCancelDialog(final InvoiceCallback callback) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // Stored rather than captured, because onConfirm reads the field at click time.
        tripResponseListener = callback;
        progressDialog = new CancelTripDialog(this) {
            @Override
            public void onConfirm() {
                MainDrawerActivity.this.cancelTrip("", tripResponseListener);
            }
        };
        progressDialog.getWindow().setDimAmount(0.5f);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Sends the trip id, user id and token from preferences together with the reason. Only a
     * response the validator accepts hides the progress dialog and reaches callback, which gets
     * the body whatever its success flag; a network failure only logs and hides the dialog, and
     * callback is not called.
     */
    public void cancelTrip(String reason, final InvoiceCallback callback) {
        DialogUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_cancel_trip), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", preferences.getTripId());
            object.put("user_id", preferences.getUserId());
            object.put("token", preferences.getToken());
            object.put("cancel_reason", reason);
            Call<ReferralResponse> call = ApiClient.getRetrofit()
                    .create(ApiService.class)
                    .cancelTrip(ApiClient.toJsonBody(object));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call,
                              Response<ReferralResponse> response) {
                    if (responseValidator.isSuccessful(response)) {
                        DialogUtils.hideCustomProgressDialog();
                        if (callback != null) {
                            callback.onResult(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(MainDrawerActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MapFragment", e);
        }
    }

    public void dialPhone(String providerPhone) {
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call,
        // so no call permission is needed.
        mIntent.setData(Uri.parse("tel:" + providerPhone));
        startActivity(mIntent);
    }

    public void showFragment(Fragment fragment, boolean isAddToBackStack,
                             boolean isAnimate, String fragmentTag) {
        // Replaces whatever contain_frame holds; with isAddToBackStack, the entry is named by the
        // tag.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAnimate) {
            // New content slides in from the right, and the pop animations reverse this for
            // back-stack returns.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        fragmentTransaction.replace(R.id.contain_frame, fragment,
                fragmentTag);
        fragmentTransaction.commit();
        // at once, so the show methods' tag checks see it: two trip answers in a row open one screen
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back either closes the drawer or asks to exit,
        // and back-stack entries are not popped here.
        if (sheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED) {
            collapseDrawer();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onStop() {
        // Leaves the drawer closed and halts the timeout ticks and location updates while the
        // screen is hidden; only a later startScheduler call resumes the ticks.
        super.onStop();
        collapseDrawer();
        stopScheduler();
        locationProvider.stopLocationUpdates();
    }

    private void showExitDialog() {
        new ConfirmDialog(this, getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                // finishAffinity closes this activity and those below it in the task.
                finishAffinity();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    /**
     * Logs out on the server, then forgets the user and the trip and opens the sign-in screen.
     */
    private void logOut() {
        DialogUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId());
            object.put("token", preferences.getToken());
            ApiClient.getRetrofit().create(ApiService.class).logout(ApiClient.toJsonBody(object))
                    .enqueue(new Callback<ReferralResponse>() {
                        @Override
                        public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                            if (responseValidator.isSuccessful(response)) {
                                DialogUtils.hideCustomProgressDialog();
                                // A validated response can still report failure, which is shown by
                                // its error code. On success, preferences are wiped before the
                                // trip and selection are reset, and the sign-in screen opens last.
                                if (response.body().isSuccess()) {
                                    preferences.clear();
                                    clearTripData();
                                    navigateToLogin();
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), MainDrawerActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ReferralResponse> call, Throwable t) {
                            LogUtils.logError(MainDrawerActivity.class.getSimpleName(), t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(MainDrawerActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Forgets the current trip and the home screen's selection.
     */
    public void clearTripData() {
        preferences.setTripId("");
        tripSession.reset();
        LocationSession.getInstance().clearAll();
    }

    public void setTripResponseListener(InvoiceCallback tripResponseListener) {
        // Lets a trip screen take over the cancel result while the waiting dialog is open.
        this.tripResponseListener = tripResponseListener;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    /**
     * The trip screen's toolbar: menu icon; the title is the trip number once it is known.
     */
    public void setToolbarForTrip() {
        setToolbarNavIcon(false);
        setToolbarTitle("");
    }

    public void resetToolbarLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchor id 0 means no anchor, so the frame starts at the top of the parent instead of
        // below the toolbar.
        params.addRule(RelativeLayout.BELOW, 0);
        containFrame.setLayoutParams(params);
    }

    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    public interface NetworkListener {
        void onNetworkChange(boolean isConnected);
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    public interface InvoiceCallback {

        void onResult(ReferralResponse response);
    }

    /**
     * Static so it keeps no reference to the activity; it ignores the message content and only
     * relays each tick to the static timeout listener.
     */
    private static class DrawerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }
        }
    }

}
