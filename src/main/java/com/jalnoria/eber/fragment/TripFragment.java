/*
 * Runs the rider's screen for an active trip: it loads trip state from the server, shows driver,
 * pickup and destination on a Google map, and reacts to status changes with dialogs, sounds and
 * timers. fetchTripInfo is the central refresh. onStart, local broadcasts, socket messages,
 * reconnection and onMapReady all call it. Its success path fills the views and passes the
 * provider status to handleStatusChange, which uses nextStatus so one-time handlers do not repeat.
 * Socket messages on the trip room move the car marker through updateMarkers. User actions post
 * Retrofit requests, and several of them emit a trip update on the socket after success.
 */
package com.jalnoria.eber.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.adapter.PaymentGatewayAdapter;
import com.jalnoria.eber.components.AddressPickerDialog;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MessageDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.PaymentTypeDialog;
import com.jalnoria.eber.components.PromoDialog;
import com.jalnoria.eber.data.model.ChatMessage;
import com.jalnoria.eber.data.model.PaymentGateway;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.data.response.DestinationResponse;
import com.jalnoria.eber.data.response.AllEmergencyContactsResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.data.response.PromoResponse;
import com.jalnoria.eber.data.response.ProviderDetailResponse;
import com.jalnoria.eber.data.response.TripPathResponse;
import com.jalnoria.eber.data.response.TripResponse;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.route.RouteDrawer;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.GlideApp;
import com.jalnoria.eber.utils.LatLngInterpolator;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SocketClient;
import com.jalnoria.eber.utils.UrlConstants;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.socket.emitter.Emitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the callback target for the map, the route drawer, the socket client, the
 * Firebase chat query and several activity hooks. onActivityCreated and onStart hand it to them,
 * and onStop and onDestroy detach it from the drawer, chat and socket callbacks.
 */
public class TripFragment extends BaseFragment
        implements MainDrawerActivity.InvoiceCallback, OnMapReadyCallback, MainDrawerActivity.LocationListener,
        MainDrawerActivity.DrawerToggleListener, MainDrawerActivity.NetworkListener, RouteDrawer.RouteCallback,
        SocketClient.SocketListener, ValueEventListener {
    /**
     * Holds the reason sent when cancelling. A radio choice copies its label here, and with Other
     * checked the typed text replaces it on confirm. An empty value makes confirm show a toast
     * instead of cancelling, and the dialog's cancel button clears it so a later dialog starts
     * blank.
     */
    private String cancelReason = "";
    private CustomEventMapView mapView;
    private ImageView driverPhoto;
    private ImageView messageBadge;
    private ImageView callDriverButton;
    private ImageView etaShareButton;
    private ImageView driverCarImage;
    private ImageView chatButton;
    private LinearLayout cardLayout;
    private LinearLayout cashLayout;
    private LinearLayout waitTimeLayout;
    private LinearLayout driverDetailLayout;
    private LinearLayout carDetailLayout;
    private LinearLayout tripNoLayout;
    private FloatingActionButton targetLocationFab;
    private FloatingActionButton paymentFab;
    private GoogleMap googleMap;
    private TextView promoText;
    private TextView carModelText;
    private TextView carNumberText;
    private MyFontTextViewMedium carIdLabel;
    private MyFontTextViewMedium plateNoLabel;
    private TextView ratingText;
    private TextView pickupAddressText;
    private TextView destinationAddressText;
    private TextView tripNumberText;
    private TextView paymentTypeText;
    private MyFontTextViewMedium driverNameText;
    private RouteDrawer routeDrawer;
    private NumberFormat priceFormat;
    private Button cancelButton;
    private ImageButton btnCardPayment;
    private ImageButton btnCashPayment;
    /**
     * updateMarkers and addDestinationMarker create these markers the first time they are needed
     * and then move them in place with setPosition or animation, so repeated updates reuse one
     * marker object each.
     */
    private Marker driverMarker;
    private Marker pickupMarker;
    private Marker destinationMarker;
    private Dialog cancelDialog;
    private PromoDialog promoDialog;
    private AddressPickerDialog addressPickerDialog;
    private PaymentTypeDialog paymentTypeDialog;
    private MyFontTextViewMedium waitTimeLabel;
    private TextView waitTimeValue;
    private FrameLayout paymentLayout;
    private Spinner paymentSpinner;
    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentGatewayAdapter paymentAdapter;
    /**
     * Rebuilt from the session's source coordinates on every successful trip fetch.
     */
    private LatLng pickupLatLng;
    /**
     * Stays null until the session reports both destination coordinates as non-zero. Route
     * drawing, ETA sharing and the destination marker check it before use.
     */
    private LatLng destinationLatLng;
    /**
     * Null until the provider details or a socket message supply a position. A message without a
     * location keeps the last value.
     */
    private LatLng driverLatLng;
    private String distanceUnit;
    /**
     * Points the camera fits to. updateMarkers clears it and adds the driver position, then the
     * pickup before status 4 or the destination at 4 and 6. The target-location button fits to the
     * same list.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Holds -1 until the first successful fetch at status 1 or higher copies the server status in.
     * handleStatusChange advances it from there.
     */
    private int nextStatus = -1;
    private SocketClient socketClient;
    private TripResponse tripResponse;
    /**
     * Gates a single centering move. moveCameraWithBearing acts only while this is true and clears
     * it as soon as it starts animating. updateMarkers rotates the camera only while it is false.
     * setDestination success and the target-location button set it back to true.
     */
    private boolean shouldMoveCamera = true;
    private Polyline routePolyline;
    private PolylineOptions tripPathOptions;
    private LocalBroadcastManager localBroadcastManager;
    private TripReceiver tripReceiver;
    /**
     * Camera bearing last applied by moveCameraWithBearing. The socket handler subtracts it from
     * the driver's heading: with a heading of 90 and a camera at 30, updateMarkers receives a
     * rotation of 60.
     */
    private float bearing = 0;
    /**
     * Firebase reference to the chat node named by the trip id. It is null when no trip id is
     * stored, and onStart and onStop then skip the listener.
     */
    private DatabaseReference chatQuery;
    private ConfirmDialog sosDialog;
    private MessageDialog messageDialog;
    private Dialog tipDialog;
    private TextView tipTimerText;
    private SoundPool soundPool;
    private int driverArrivedSoundId;
    private int bulletinSoundId;
    /**
     * One flag shared by both sounds. Once either one plays, neither plays again until a stop
     * method clears the flag.
     */
    private boolean soundPlayed;
    /**
     * Set by the load listener from the status of the latest completed load, so it reflects
     * whichever of the two sounds finished loading last.
     */
    private boolean soundLoaded;
    private boolean isPaymentVisible;
    /**
     * Starts true. shareEta clears it while a distance request is pending, which blocks repeat
     * taps.
     */
    private boolean etaShareEnabled = true;
    /**
     * Counts trip minutes during status 6. startTripTimer creates it, and stopTripTimer cancels it
     * in onStop.
     */
    private static Timer tripTimer;
    /**
     * These running flags stop startTripTimer and startWaitTimer from creating a second timer, and
     * they make the stop methods do nothing when no timer runs.
     */
    private boolean tripTimerRunning;
    private CountDownTimer waitTimer;
    private boolean waitTimerRunning;
    /**
     * Handles messages on the trip room. Parsing runs on the socket's thread, and the view work is
     * posted to the main thread, where markers, the map and text views are touched.
     */
    private Emitter.Listener socketTripCallback = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args != null) {
                // The first argument is read as the trip JSON and mapped to TripDetailOnSocket
                // with the shared Gson instance.
                final JSONObject jsonObject = (JSONObject) args[0];
                final TripDetailOnSocket tripDetail = ApiClient.getGson().fromJson(jsonObject.toString(), TripDetailOnSocket.class);
                LogUtils.log("onTripDetail", jsonObject.toString());
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A message flagged as a trip update triggers a full refetch instead of a
                        // position update, so status changes go through handleStatusChange.
                        if (tripDetail.isTripUpdate()) {
                            fetchTripInfo();
                        } else {
                            // At status 6 the car-number view shows the trip distance, so the
                            // message's total distance is written there.
                            if (activity.tripSession.getProviderStatus() == 6) {
                                if (googleMap != null) {
                                    setTripDistance(tripDetail.getTotalDistance());
                                }
                            }
                            List<Double> driverLocation = tripDetail.getProviderLocation();
                            // The location list is read as latitude, then longitude.
                            if (driverLocation != null && !driverLocation.isEmpty()) {
                                driverLatLng = new LatLng(driverLocation.get(0), driverLocation.get(1));
                            }
                            // updateMarkers is called even without a new position, redrawing
                            // around the last known driver location.
                            updateMarkers(driverLatLng, pickupLatLng, destinationLatLng, (float) (tripDetail.getBearing() - bearing));
                        }
                    }
                });
            }
        }
    };

    /**
     * paymentGateways starts empty here. fetchTripInfo fills it on its first status pass and then
     * calls notifyDataSetChanged on this adapter.
     */
    private void setupPaymentSpinner() {
        paymentGateways = new ArrayList<PaymentGateway>();
        paymentAdapter = new PaymentGatewayAdapter(activity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Offers a tip with a 30-second countdown. Cancel and the end of the countdown both send a tip
     * of 0, while Apply sends the typed amount. sendTip finishes the trip when the server accepts
     * it. If a tip dialog is already on screen this returns at once, so repeated status-9 fetches
     * do not stack dialogs.
     */
    private void showTipDialog() {

        if (!activity.isFinishing()) {
            if (tipDialog != null && tipDialog.isShowing()){
                return;
            }

            // Ticks once a second, and each tick writes the whole seconds left: with 12 500 ms
            // left it shows 12s.
            final CountDownTimer timer = new CountDownTimer(30000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    String time = String.valueOf(millisUntilFinished / 1000) + "s";
                    if (tipDialog != null){
                        tipTimerText.setText(time);
                    }
                }

                // Runs when nobody answered in time, so a zero tip is sent before the dialog
                // closes.
                public void onFinish() {
                    sendTip(0);
                    if (tipDialog != null && tipDialog.isShowing()){
                        tipDialog.dismiss();
                    }
                }


            };


            tipDialog = new Dialog(activity);
            tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tipDialog.setContentView(R.layout.dialog_give_a_tip);
            MyFontTextView tvDialogTipTotal = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipTotal);
            MyFontTextView tvDialogTipPromoBonus = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipPromoBonusValue);
            MyFontTextView tvDialogTipReferralBonus = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipReferralBonusValue);
            MyFontTextView tvDialogTipPayment = (MyFontTextView) tipDialog.findViewById(R.id.tvDialogTipPayments);
            tipTimerText = (MyFontTextView) tipDialog.findViewById(R.id.tvTipTimer);

            final MyFontEdittextView etAmount = (MyFontEdittextView) tipDialog.findViewById(R.id.etTipAmount);

            // All amounts use priceFormat, which fetchTripInfo builds from the session currency
            // before any status handler can open this dialog.
            tvDialogTipPayment.setText(priceFormat.format(activity.tripSession.getPayment()));
            tvDialogTipPromoBonus.setText(priceFormat.format(activity.tripSession.getPromoBonus()));
            tvDialogTipReferralBonus.setText(priceFormat.format(activity.tripSession.getReferralBonus()));

            // Gateway types 11, 12 and 13 show the card payment amount as the total. Any other
            // type shows the total fare.
            switch (activity.tripSession.getPaymentGatewayType()) {

                case 11:
                case 12:
                case 13:
                    tvDialogTipTotal.setText(priceFormat.format(activity.tripSession.getCardPayment()));
                    break;
                default:
                    tvDialogTipTotal.setText(priceFormat.format(activity.tripSession.getTotalFare()));
                    break;
            }

            tipDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelling the countdown first keeps onFinish from sending a second zero tip
                    // later.
                    timer.cancel();
                    sendTip(0.0);
                    tipDialog.dismiss();

                }

            });

            tipDialog.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    timer.cancel();
                    String amountStr = etAmount.getText().toString();
                    // Empty text, or text Double.valueOf cannot parse such as 1.2.3, shows the
                    // enter-amount toast and leaves the dialog open.
                    if (!TextUtils.isEmpty(amountStr)) {
                        try{
                            sendTip(Double.valueOf(amountStr));
                            tipDialog.dismiss();
                        }catch (NumberFormatException e){
                            DialogUtils.showToast
                                    (activity.getResources().getString(R.string.text_plz_enter_amount), activity);
                        }
                    } else {
                        DialogUtils.showToast
                                (activity.getResources().getString(R.string.text_plz_enter_amount), activity);
                    }
                }

            });


            // The window is stretched to full width and given a transparent background, so the
            // layout's own background is what shows.
            WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            tipDialog.getWindow().setAttributes(params);

            tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is not cancelable, so back presses and outside taps cannot close it. Only
            // one of the two buttons or the end of the countdown closes it.
            tipDialog.setCancelable(false);

            tipDialog.show();
            timer.start();
        }
    }



    /**
     * Runs before SOS. If the server has emergency contacts for the user, it opens a 10-second SOS
     * countdown; if not, it shows a no-contact toast. The loading dialog opens at once and is
     * hidden on an HTTP success or a network failure.
     */
    private void fetchEmergencyContacts(){
        JSONObject jsonRequest = new JSONObject();
        DialogUtils.showCustomProgressDialog(activity, getResources().getString(R.string.msg_loading), false, null);
        try {
            jsonRequest.put("user_id", activity.preferences.getUserId());
            jsonRequest.put("token", activity.preferences.getToken());
            Call<AllEmergencyContactsResponse> call = ApiClient.getRetrofit().create(ApiService.class).getEmergencyContacts(ApiClient.toJsonBody(jsonRequest));
            call.enqueue(new Callback<AllEmergencyContactsResponse>() {
                @Override
                public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)){
                        DialogUtils.hideCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            showSosDialog(10);
                        } else {
                            DialogUtils.showToast(activity.getResources().getString(R.string.text_no_emergency_contact), activity);
                        }

                    }
                }

                @Override
                public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {
                    LogUtils.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);

        }
    }



    /**
     * Loads the driver's details once the trip is known. Name, photo, car and rating are read from
     * the trip session. The driver's position comes from the response body and seeds the first
     * updateMarkers call with no rotation.
     */
    private void fetchProviderInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", TripSession.getInstance().getProviderId());
            Call<ProviderDetailResponse> call = ApiClient.getRetrofit().create(ApiService.class).getProviderInfo(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ProviderDetailResponse>() {
                @Override
                public void onResponse(Call<ProviderDetailResponse> call, Response<ProviderDetailResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        if (activity.responseValidator.isSuccess(response.body())) {
                            driverNameText.setText(String
                                    .format("%s %s", activity.tripSession.getProviderFirstName(),
                                            activity.tripSession
                                                    .getProviderLastName()));
                            // Uses a fixed 200 by 200 decode size. The ellipse drawable shows
                            // while loading and on error.
                            GlideApp.with(activity)
                                    .load(activity.tripSession.getProviderImage())
                                    .override(200, 200).placeholder(R.drawable.ellipse)
                                    .error(R.drawable.ellipse).dontAnimate()
                                    .into(driverPhoto);

                            // At status 6 these two views show trip time and distance instead, so
                            // the car fields are left alone.
                            if (TripSession.getInstance().getProviderStatus() != 6) {
                                carModelText.setText(activity.tripSession.getCarModel());
                                carNumberText.setText(activity.tripSession.getCarNumber());
                            }

                            ratingText.setText(activity.tripSession.getProviderRating());
                            List<Double> driverLocation = response.body().getProvider().getProviderLocation();
                            if (driverLocation != null && !driverLocation.isEmpty()) {
                                driverLatLng = new LatLng(driverLocation.get(0),
                                        driverLocation.get(1));
                            }
                            updateMarkers(driverLatLng, pickupLatLng, destinationLatLng, 0);
                        }
                    }

                }

                @Override
                public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {
                    LogUtils.logError(MainDrawerActivity.class.getSimpleName(), t);

                }
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);
        }
    }

    /**
     * Refreshes everything from the server's trip status. On success with the map ready, it
     * formats prices, loads the car icon, sets coordinates, addresses, promo and payment, and then
     * hands the provider status to handleStatusChange. A rejected body while the map is ready
     * leads back to the map fragment.
     */
    private void fetchTripInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            Call<TripResponse> call = ApiClient.getRetrofit().create(ApiService.class).getTripStatus(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<TripResponse>() {
                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        // Any successful HTTP answer stops the bulletin sound first. A status
                        // handler further down may start a sound again.
                        stopBulletinSound();
                        tripResponse = response.body();
                        // Before the map is ready nothing is shown; onMapReady fetches again.
                        if (activity.responseValidator.isSuccess(tripResponse) && googleMap != null) {
                            // priceFormat is rebuilt on each fetch from the session currency code.
                            // The tip and cancel dialogs rely on it.
                            priceFormat = activity.responseValidator
                                    .getCurrencyFormat(activity.tripSession.getCurrencyCode());
                            // Fixed-rate trips lock the destination text so the address picker
                            // cannot open.
                            setDestinationLocked(activity.tripSession.isFixedRate());
                            // The car image view keeps this drawable. updateMarkers turns whatever
                            // drawable the view holds at that moment into the driver marker icon,
                            // so the marker can end up with the placeholder if the download has
                            // not finished.
                            GlideApp.with(activity.getApplicationContext())
                                    .load(activity.tripSession.getMapPinImageUrl())
                                    .override(activity
                                            .getResources()
                                            .getDimensionPixelSize(
                                                    R.dimen
                                                            .vehicle_pin_width),
                                            activity
                                                    .getResources()
                                                    .getDimensionPixelSize(
                                                            R.dimen
                                                                    .vehicle_pin_height))
                                    .placeholder(R.drawable.driver_car)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                    .into(driverCarImage);

                            pickupLatLng = new LatLng(activity.tripSession.getSrcLatitude(), activity.tripSession.getSrcLongitude());
                            // A zero latitude or longitude is treated as no destination.
                            // destinationLatLng then keeps its previous value, which is null until
                            // a destination arrives.
                            if (activity.tripSession.getDestLatitude() != 0
                                    && activity.tripSession.getDestLongitude() != 0) {
                                destinationLatLng = new LatLng(activity.tripSession.getDestLatitude(),
                                        activity.tripSession.getDestLongitude());
                            }

                            // An empty driver name means the provider details have not loaded yet.
                            // This block repeats on later fetches until fetchProviderInfo succeeds
                            // and fills the name.
                            if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                tripNumberText.setText(activity.tripSession.getTripNumber());
                                String tripNo = activity.getResources()
                                        .getString(R.string.text_trip_number) + activity.tripSession.getTripNumber();
                                activity.toolbarTitle.setText(tripNo);

                                fetchProviderInfo();
                            }

                            distanceUnit = DialogUtils.getDistanceUnit(activity,
                                    activity.tripSession.getUnit());

                            if (!TextUtils.isEmpty(activity.tripSession.getPickupAddress())) {
                                pickupAddressText
                                        .setText(DialogUtils
                                                .formatAddress(activity.tripSession
                                                        .getPickupAddress()));
                            }
                            if (!TextUtils.isEmpty(activity.tripSession.getDropAddress())) {
                                destinationAddressText
                                        .setText(DialogUtils
                                                .formatAddress(activity.tripSession
                                                        .getDropAddress()));
                            }

                            // The session marks a used promo with 1. Any other value shows the
                            // have-a-promo text.
                            boolean isPromoApply = activity.tripSession.getIsPromoUsed() == 1;

                            setPromoState(isPromoApply);
                            handlePaymentMode(activity.tripSession.getPaymentMode());
                            // The first successful fetch with status 1 or higher copies the server
                            // status into nextStatus. The matching handler then runs once right
                            // away: opening at status 6 runs onTripStarted a single time. Gateways
                            // are added only on this pass, so later fetches do not append them
                            // again.
                            if (nextStatus == -1
                                    && activity.tripSession
                                    .getProviderStatus() >= 1) {
                                nextStatus = activity.tripSession.getProviderStatus();
                                paymentGateways.addAll(tripResponse.getPaymentGateway());
                                setupPayments(paymentGateways);
                                paymentAdapter.notifyDataSetChanged();
                            }

                            // Runs on every successful fetch. nextStatus inside handleStatusChange
                            // decides which parts run only once.
                            handleStatusChange(activity.tripSession.getProviderStatus());
                            DialogUtils.hideCustomProgressDialog();
                        } else if (googleMap != null) {
                            DialogUtils.hideCustomProgressDialog();
                            dismissCancelDialog();
                            dismissMessageDialog();
                            activity.tripSession.setTripStatus(1);
                            activity.showMapFragment();
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    LogUtils.logError(MainDrawerActivity.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();

                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MainDrawerActivity", e);
        }

    }

    /**
     * Opens the destination picker with the current destination and address. Type 2 marks a
     * destination pick, and only that type is acted on. The marker moves at once, before
     * setDestination hears back from the server.
     */
    private void showAddressPickerDialog() {
        if (!activity.isFinishing()) {
            if (addressPickerDialog != null && addressPickerDialog.isShowing()) {
                return;
            }
            addressPickerDialog = new AddressPickerDialog(activity, destinationLatLng,
                    activity.tripSession.getDropAddress(), 2) {
                @Override
                public void onAddressSelected(String address, LatLng latLng, int type) {
                    if (type == 2) {
                        TripFragment.this.setDestination(latLng, address);
                        if (TripFragment.this.destinationMarker != null) {
                            TripFragment.this.destinationMarker.setPosition(latLng);
                        } else {
                            TripFragment.this.addDestinationMarker(latLng);
                        }
                    }
                }
            };
            addressPickerDialog.show();
        }
    }

    private void registerLocationListener() {
        activity.setLocationListener(this);
    }

    /**
     * Lets the rider pick card or cash. The server is called only when the choice differs from the
     * session's current type, and the dialog closes either way. The options offered follow the
     * card and cash flags in preferences.
     */
    private void showPaymentTypeDialog() {
        if (!activity.isFinishing()) {
            if (paymentTypeDialog != null && paymentTypeDialog.isShowing()) {
                return;
            }
            paymentTypeDialog = new PaymentTypeDialog(activity) {
                @Override
                public void onPaymentTypeSelected(int paymentType) {
                    if (TripSession.getInstance().getPaymentType() != paymentType) {
                        TripFragment.this.changePaymentType(paymentType);
                    }
                    dismiss();
                }
            };
            paymentTypeDialog.setPaymentOptions(activity.preferences.getPaymentCard(),
                    activity.preferences.getPaymentCash());
            paymentTypeDialog.show();
        }
    }

    /**
     * Asks the server to connect a masked call for this trip. Any HTTP answer, including an error
     * status, shows the call message and disables the call button for 5 seconds. A network failure
     * hides the progress dialog and logs the error.
     */
    private void requestTwilioCall() {
        DialogUtils.showCustomProgressDialog(activity, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("type", 1);
            Call<ReferralResponse> call = ApiClient.getRetrofit().create(ApiService.class).makeTwilioVoiceCall(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    DialogUtils.hideCustomProgressDialog();
                    showCallMessageDialog();
                    callDriverButton.setEnabled(false);
                    // Block repeated call requests for a few seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callDriverButton.setEnabled(true);
                        }
                    }, 5000L);
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    DialogUtils.hideCustomProgressDialog();
                    LogUtils.logError(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);
        }
    }

    private void showCallMessageDialog() {
        if (!activity.isFinishing()) {
            new MessageDialog(activity, activity.getResources().getString(R.string.text_call_message)) {
                @Override
                public void onOkClick() {
                    dismiss();
                }
            }.show();
        }
    }

    /**
     * Opens the chat screen with a slide-in from the right. The unread badge on this screen is
     * driven separately, by onDataChange.
     */
    private void openChat() {
        startActivity(new Intent(activity, ChatActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The chat node is a child of the database root named by the trip id. Without a trip id,
     * chatQuery stays null.
     */
    private void initFirebaseChat() {
        if (!TextUtils.isEmpty(activity.preferences.getTripId())) {
            chatQuery = FirebaseDatabase.getInstance().getReference().child(activity.preferences.getTripId());
        }
    }

    /**
     * Emits a trip-update event with type 10 and the trip id. When the socket is missing or
     * disconnected, nothing is sent and no error is raised.
     */
    private void notifyTripUpdate() {
        if (socketClient != null && socketClient.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", activity.preferences.getUserId());
                jsonObject.put("token", activity.preferences.getToken());
                jsonObject.put("type", 10);
                jsonObject.put("trip_id", activity.preferences.getTripId());
                jsonObject.put("device_type", "Android");
                socketClient.getSocket().emit(SocketClient.EVENT_TRIP_UPDATE, jsonObject);
            } catch (JSONException e) {
                LogUtils.logError(TripFragment.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Points the camera from the driver toward the pickup before status 4, and toward the
     * destination from status 4 on. A missing target gives bearing 0. moveCameraWithBearing does
     * nothing unless shouldMoveCamera is true.
     */
    private void updateCameraBearing() {
        LatLng target;
        if (activity.tripSession.getProviderStatus() >= 4) {
            target = destinationLatLng;
        } else {
            target = pickupLatLng;
        }
        moveCameraWithBearing(getBearing(driverLatLng, target), driverLatLng);
    }

    /**
     * Warns that changing the payment type can void the applied promo. Continuing opens the
     * payment type dialog.
     */
    private void showPromoVoidDialog() {
        new ConfirmDialog(activity,
                activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_promo_void),
                activity.getResources().getString(R.string.text_continue_or_next),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                TripFragment.this.showPaymentTypeDialog();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    /**
     * Uses Location.bearingTo, which returns the initial bearing in degrees east of true north in
     * the range -180 to 180. From (0, 0) to (0, 1) the result is 90. If either point is null the
     * result is 0.
     */
    private float getBearing(LatLng start, LatLng end) {
        float bearingTo;
        if (start != null && end != null) {
            Location startLocation = new Location("start");
            startLocation.setLatitude(start.latitude);
            startLocation.setLongitude(start.longitude);
            Location endLocation = new Location("end");
            endLocation.setLatitude(end.latitude);
            endLocation.setLongitude(end.longitude);
            bearingTo = startLocation.bearingTo(endLocation);
            LogUtils.log("BEARING", String.valueOf(bearingTo));
        } else {
            bearingTo = 0.0F;
        }
        return bearingTo;
    }

    /**
     * Posts the tip, which may be 0. On an HTTP success the trip update is emitted before the body
     * is checked. A successful body then finishes the trip, and a failed one shows the server's
     * error.
     */
    private void sendTip(double tipAmount) {
        DialogUtils.showCustomProgressDialog(activity, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("tip_amount", tipAmount);
            Call<ReferralResponse> call = ApiClient.getRetrofit().create(ApiService.class).payPayment(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        notifyTripUpdate();
                        DialogUtils.hideCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            finishTrip();
                        } else {
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Centers on the driver at zoom 17 with the given bearing over 3 seconds. It moves the camera
     * once each time shouldMoveCamera is armed and clears the flag right after starting. The
     * finish and cancel callbacks clear it again, so later updates leave the camera alone until it
     * is armed again.
     */
    private void moveCameraWithBearing(float bearing, LatLng latLng) {
        if (latLng != null && shouldMoveCamera && googleMap != null) {
            this.bearing = bearing;
            LogUtils.log("CAMERA_BEARING", String.valueOf(this.bearing));
            CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition()).bearing(bearing)
                    .target(latLng).zoom(17.0F).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000,
                    new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    LogUtils.log("CAMERA", "FINISH");
                    shouldMoveCamera = false;
                }

                @Override
                public void onCancel() {
                    LogUtils.log("CAMERA", "cancelling camera");
                    shouldMoveCamera = false;
                }
            });
            shouldMoveCamera = false;
        }
    }

    /**
     * Payment mode 1 closes the payment wait dialog. Mode 2 registers this fragment for
     * onResult. Other modes do nothing.
     */
    private void handlePaymentMode(int paymentMode) {
        if (paymentMode != 1) {
            if (paymentMode == 2) {
                activity.setTripResponseListener(this);
            }
        } else {
            activity.dismissProgressDialog();
        }
    }

    /**
     * Works only during status 6. tripPathOptions keeps every point, and each call adds a new
     * polyline with the whole path so far.
     */
    private void addTripPathPoint(LatLng latLng) {
        if (activity.tripSession.getProviderStatus() == 6) {
            tripPathOptions.add(latLng);
            googleMap.addPolyline(tripPathOptions);
        }
    }

    /**
     * Animates the camera to the point and bearing over 3 seconds and keeps the current zoom.
     * Whether the animation finishes or is cancelled, 3 seconds later the driver's position at
     * that moment is added to the trip path, which draws only at status 6.
     */
    private void rotateCamera(LatLng latLng, float rotation) {
        if (latLng != null) {
            if (googleMap != null) {
                CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition()).bearing(rotation)
                        .target(latLng).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000,
                        new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        LogUtils.log("CameraPathDraw", "FINISH");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addTripPathPoint(driverLatLng);
                            }
                        }, 3000L);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.log("CameraPathDraw", "cancelling camera");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addTripPathPoint(driverLatLng);
                            }
                        }, 3000L);
                    }
                });
            }
        }
    }

    /**
     * Redraws the map for the latest positions. It animates or creates the driver marker, adds the
     * pickup and destination markers when they are first needed, and rebuilds routePoints. The
     * call that adds the pickup marker fits the camera to routePoints; later calls point the
     * camera along the driver's path.
     */
    private void updateMarkers(LatLng driverLocation, LatLng pickupLocation, LatLng destinationLocation, float rotation) {
        if (googleMap != null) {
            // routePoints is rebuilt from scratch on each call, so the target button fits only the
            // current points.
            routePoints.clear();
            if (driverLocation != null) {
                if (driverMarker == null) {
                    // The icon is a bitmap of the car image view's current drawable.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory
                            .fromBitmap(DialogUtils.drawableToBitmap(driverCarImage.getDrawable()));
                    driverMarker = googleMap.addMarker(new MarkerOptions().position(driverLocation).icon(descriptor));
                    driverMarker.setAnchor(0.5F, 0.5F);
                }
                animateMarker(driverMarker, driverLocation, new LatLngInterpolator.Linear(), rotation);
                // The marker still holds its old position when this runs, so this is the heading
                // from the previous point to the new one.
                float markerBearing = getBearing(driverMarker.getPosition(), driverLocation);
                // A NaN bearing is skipped. The camera follows the driver only after the one-time
                // centering move has been used.
                if (!Float.isNaN(markerBearing) && !shouldMoveCamera) {
                    rotateCamera(driverLocation, markerBearing);
                }
                routePoints.add(driverLocation);
            }
            boolean isPickupMarkerAdded;
            // The pickup marker is placed on the first call and then left where it is. A true
            // isPickupMarkerAdded marks that first call.
            if (pickupMarker == null) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory
                        .fromBitmap(DialogUtils.drawableToBitmap(activity, R.drawable.user_pin));
                pickupMarker = googleMap.addMarker(new MarkerOptions().position(pickupLocation).icon(descriptor)
                        .anchor(0.5F, 0.5F));
                isPickupMarkerAdded = true;
            } else {
                isPickupMarkerAdded = false;
            }
            if (destinationLocation != null) {
                if (destinationMarker == null) {
                    addDestinationMarker(destinationLocation);
                } else {
                    destinationMarker.setPosition(destinationLocation);
                }
            }
            // Before status 4, and at other statuses such as 9, the second point is the pickup. At
            // 4 and 6 it is the destination, when one is set.
            if (activity.tripSession.getProviderStatus() != 4 && activity.tripSession.getProviderStatus() != 6) {
                routePoints.add(pickupLocation);
            } else if (destinationLocation != null) {
                routePoints.add(destinationLocation);
            }
            if (isPickupMarkerAdded) {
                // newLatLngBounds with padding can throw before the map view has a size, so an
                // error here is logged rather than stopping the update.
                try {
                    moveCameraToBounds(false, routePoints);
                } catch (Exception e) {
                    LogUtils.logError("tripFragment", e);
                }
            } else {
                updateCameraBearing();
            }
        }
    }

    /**
     * Sends a new destination for the trip. On success at status 4 or 6, the route is redrawn from
     * the pickup to the destination the server returns. In every successful case the camera may
     * center once more and the trip update is emitted. A failure shows the server's error.
     */
    private void setDestination(LatLng latLng, String address) {
        DialogUtils.showCustomProgressDialog(activity, activity.getString(R.string.msg_waiting_for_update_destination),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("d_latitude", latLng.latitude);
            jsonObject.put("d_longitude", latLng.longitude);
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("destination_address", address);
            Call<DestinationResponse> call = ApiClient.getRetrofit().create(ApiService.class).setDestination(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<DestinationResponse>() {
                @Override
                public void onResponse(Call<DestinationResponse> call, Response<DestinationResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.showToast(response.body().getMessage(), activity);
                            if (activity.tripSession.getProviderStatus() == 6 || activity.tripSession.getProviderStatus() == 4) {
                                routeDrawer.drawRoute(pickupLatLng,
                                        new LatLng(response.body().getDestinationLocation().get(0),
                                                response.body().getDestinationLocation().get(1)),
                                        activity.preferences.isPathDraw());
                            }
                            shouldMoveCamera = true;
                            DialogUtils.hideCustomProgressDialog();
                            notifyTripUpdate();
                        } else {
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DestinationResponse> call, Throwable t) {
                    LogUtils.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MapFragment", e);
        }
    }

    /**
     * Moves the marker from its current position to the target over 3 seconds at constant speed.
     * Each frame asks the interpolator for the point at the animated fraction. The rotation is
     * applied once at the start, not spread over the animation.
     */
    private void animateMarker(final Marker marker, LatLng toPosition, final LatLngInterpolator interpolator,
                               float rotation) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            marker.setRotation(rotation);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            valueAnimator.setDuration(3000L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float animatedFraction = animation.getAnimatedFraction();
                        LatLng newPosition = interpolator.interpolate(animatedFraction, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5F, 0.5F);
                    } catch (Exception e) {}
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * While a message dialog is showing, a new status message replaces its text instead of opening
     * a second dialog. OK closes it through dismissMessageDialog, which also stops the bulletin
     * sound.
     */
    private void showMessageDialog(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setMessage(message);
        } else {
            messageDialog = new MessageDialog(activity, message) {
                @Override
                public void onOkClick() {
                    TripFragment.this.dismissMessageDialog();
                }
            };
            if (!activity.isFinishing()) {
                messageDialog.show();
            }
        }
    }

    /**
     * Fits the gateway list and payment buttons to what preferences allow. With card off, the card
     * row hides and the list holds only a cash entry with id 1. With cash off, the cash row hides
     * and the server's gateways stay as they are. With both on, cash is appended to the server's
     * gateways. In the first two cases the payment button stops being clickable.
     */
    private void setupPayments(ArrayList<PaymentGateway> gateways) {
        PaymentGateway cashGateway;
        if (activity.preferences.getPaymentCard() == 0) {
            cardLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
            gateways.clear();
            cashGateway = new PaymentGateway();
            cashGateway.setId(1);
            cashGateway.setName(activity.getResources().getString(R.string.text_cash));
            gateways.add(cashGateway);
        } else if (activity.preferences.getPaymentCash() == 0) {
            cashLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
        } else {
            cashGateway = new PaymentGateway();
            cashGateway.setId(1);
            cashGateway.setName(activity.getResources().getString(R.string.text_cash));
            gateways.add(cashGateway);
        }
        // Session type 0 shows the card icon. setPaymentTypeIcon also writes the type back to the
        // session.
        setPaymentTypeIcon(activity.tripSession.getPaymentType() == 0);
    }

    /**
     * Puts every point into one bounds box and fits it with the map_padding margin, animating or
     * jumping as asked. An empty or null list does nothing.
     */
    private void moveCameraToBounds(boolean isAnimate, ArrayList<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int size = points.size();
            for (int i = 0; i < size; i++) {
                builder.include(points.get(i));
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    activity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (isAnimate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * carNumberText is reused for distance once the trip starts, shown as "<formatted distance>
     * <unit>". distanceUnit is set by fetchTripInfo.
     */
    private void setTripDistance(double distance) {
        carNumberText.setText(String.format("%s %s", activity.responseValidator.distanceFormat.format(distance), distanceUnit));
    }

    /**
     * nextStatus holds the next status whose one-time handler has not run yet. A handler fires
     * once the server status has reached it, even past a status missed while the screen was
     * stopped, and each handler moves it on (2 to 4, 4 to 6, 6 to 9). Repeated fetches at the same
     * status therefore never replay the message dialog or the sound.
     */
    private void handleStatusChange(int status) {
        switch (status) {
            // Status 1 arms the handler for status 2.
            case 1:
                nextStatus = 2;
                break;
            case 2:
                // Status 2 needs an exact match, while 4 and 6 use <=, so they can still fire
                // after an earlier status was missed. For example, if the first fetch arrives at
                // status 4, nextStatus goes from -1 to 4 and onProviderArrived runs and sets it to
                // 6. The next fetch at 4 finds 6 <= 4 false and runs nothing one-time.
                if (nextStatus == status) {
                    onProviderStarted();
                }
                break;
            case 4:
                if (nextStatus <= status) {
                    onProviderArrived();
                }
                // This check is not tied to nextStatus. onStop stops the wait timer, and the
                // next fetch at status 4 restarts it from the server's total wait time.
                if (activity.tripSession.getPriceForWaitingTime() > 0.0 && !waitTimerRunning) {
                    startWaitTimer(activity.tripSession.getTotalWaitTime());
                }
                break;
            case 6:
                if (nextStatus <= status) {
                    onTripStarted();
                }
                // The time is written and the minute timer started on every fetch at status 6.
                // startTripTimer ignores the call while its timer already runs, and any open
                // cancel dialog is closed.
                setTripTime(TripSession.getInstance().getTotalTime());
                startTripTimer(TripSession.getInstance().getTotalTime());
                dismissCancelDialog();
                break;
            // Status 9 is not gated by nextStatus. Every fetch at 9 either offers the tip
            // dialog, which refuses to open twice, or finishes the trip once tip status is 1.
            case 9:
                if (activity.tripSession.isAllowTip() && activity.tripSession.getTipStatus() == 0) {
                    showTipDialog();
                } else if (activity.tripSession.getTipStatus() == 1) {
                    finishTrip();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a new marker and overwrites the field, so callers check that
     * destinationMarker is null first.
     */
    private void addDestinationMarker(LatLng latLng) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromBitmap(DialogUtils.drawableToBitmap(activity, R.drawable.destination_pin));
        destinationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(descriptor).anchor(0.5F, 0.5F));
    }

    /**
     * Sends a distance matrix request for travel between two points, using a Retrofit instance
     * built on UrlConstants.googleUrl, and shares a sentence built from the reply. The share flag
     * is restored on both an answer and a failure.
     */
    private void fetchEta(LatLng origin, LatLng destination) {
        DialogUtils.showCustomProgressDialog(activity, "", false, null);
        // Points are sent as "latitude,longitude" text, for example 10.5,20.25.
        String origins = origin.latitude + "," + origin.longitude;
        String destinations = destination.latitude + "," + destination.longitude;
        HashMap<String, String> params = new HashMap<>();
        params.put("origins", origins);
        params.put("destinations", destinations);
        params.put("key", activity.preferences.getGoogleServerKey());
        Call<ResponseBody> call = new ApiClient().createRetrofit(UrlConstants.googleUrl)
                .create(ApiService.class).getDistanceMatrix(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                DialogUtils.hideCustomProgressDialog();
                etaShareEnabled = true;
                if (ResponseValidator.getInstance().isSuccessful(response)) {
                    HashMap<String, String> distanceMatrix = activity.responseValidator.parseDistanceMatrix(response);
                    if (distanceMatrix != null) {
                        // The message is the reach text, the destination address, the with text,
                        // the driver's full name, the in text and then the time text, joined by
                        // spaces.
                        String reach = activity.getResources().getString(R.string.text_i_will_reach) + " ";
                        String address = distanceMatrix.get("destination_addresses") + " ";
                        String with = activity.getResources().getString(R.string.text_with) + " ";
                        String driverName = activity.tripSession.getProviderFirstName() + " "
                                + activity.tripSession.getProviderLastName() + " ";
                        String in = activity.getResources().getString(R.string.text_in) + " ";
                        String time = distanceMatrix.get("text");
                        shareEtaMessage(reach + address + with + driverName + in + time);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.logError(MapFragment.class.getSimpleName(), t);
                DialogUtils.hideCustomProgressDialog();
                etaShareEnabled = true;
            }
        });
    }

    /**
     * Applies a promo code to the trip. On success the promo dialog closes and the promo text
     * switches to applied. The returned promo id is stored on the trip so that removePromo has an
     * id to send.
     */
    private void applyPromo(String promoCode) {
        DialogUtils.showCustomProgressDialog(activity,
                activity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promocode", promoCode);
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("trip_id", activity.preferences.getTripId());
            Call<PromoResponse> call = ApiClient.getRetrofit().create(ApiService.class).applyPromoCode(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<PromoResponse>() {
                @Override
                public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            if (promoDialog != null && promoDialog.isShowing()) {
                                promoDialog.dismiss();
                            }
                            DialogUtils.showToast(response.body().getMessage(), activity);
                            setPromoState(true);
                            tripResponse.getTrip().setPromoId(response.body().getPromoId());
                        } else {
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                        DialogUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<PromoResponse> call, Throwable t) {
                    LogUtils.logError(TripFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);
        }
    }

    /**
     * Sets the payment button icon and label and writes the type to the session: 0 for card, 1 for
     * cash. Callers use it both to show a change early and to undo it.
     */
    private void setPaymentTypeIcon(boolean isCard) {
        if (isCard) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.card_white));
            paymentTypeText.setText(activity.getResources().getString(R.string.text_card));
            activity.tripSession.setPaymentType(0);
        } else {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.cash_white));
            paymentTypeText.setText(activity.getResources().getString(R.string.text_cash));
            activity.tripSession.setPaymentType(1);
        }
    }

    /**
     * Sends the new payment type to the server. On success the icon is confirmed, the promo is
     * removed when preferences do not allow promos for the new type, and the trip update is
     * emitted.
     */
    private void changePaymentType(final int paymentType) {
        DialogUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_loading),
                false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferences.getTripId());
            jsonObject.put("user_id", activity.preferences.getUserId());
            jsonObject.put("token", activity.preferences.getToken());
            jsonObject.put("payment_type", paymentType);
            Call<ReferralResponse> call = ApiClient.getRetrofit().create(ApiService.class).changePaymentType(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            DialogUtils.showToast(response.body().getMessage(), activity);
                            setPaymentTypeIcon(paymentType == 0);
                            // && binds tighter than ||, so this reads as (card chosen and promo
                            // not allowed for card) or (cash chosen and promo not allowed for
                            // cash). For example, choosing cash while promo-for-cash is 0 removes
                            // the promo.
                            if (activity.preferences.getPromoApplyForCard() == 0 && paymentType == 0
                                    || activity.preferences.getPromoApplyForCash() == 0 && paymentType == 1) {
                                removePromo();
                            }
                            notifyTripUpdate();
                        } else {
                            // On rejection, the icon goes back to the other type, the one in use
                            // before. This undoes the early icon change made by the card and cash buttons.
                            setPaymentTypeIcon(paymentType != 0);
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                        DialogUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(TripFragment.class.getSimpleName(), t);
                    // A network failure reverts the icon and session type the same way a rejection
                    // does.
                    setPaymentTypeIcon(paymentType != 0);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MapFragment", e);
        }
    }

    /**
     * Opens the system share chooser with the ETA as plain text.
     */
    private void shareEtaMessage(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent,
                activity.getResources().getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * The Boolean tag records whether a promo is applied. onClick reads it to choose between
     * removing and applying a promo, and to decide whether to warn before a payment change.
     */
    private void setPromoState(boolean isPromoApplied) {
        if (isPromoApplied) {
            promoText.setText(String.format("%s %s",
                    activity.getResources().getString(R.string.text_promo_applied),
                    activity.getResources().getString(R.string.text_tap_to_remove)));
            promoText.setTag(true);
        } else {
            promoText.setText(activity.getResources().getString(R.string.text_have_promocode));
            promoText.setTag(false);
        }
    }

    /**
     * Opens the SOS confirm dialog with a countdown of the given number of seconds, and the
     * message shows the seconds left. Send, or the countdown running out, dismisses the dialog and
     * sends the SOS. Cancel stops the countdown.
     */
    private void showSosDialog(int seconds) {
        if (!activity.isFinishing()) {
            final CountDownTimer timer = new CountDownTimer(1000L * seconds, 1000L) {
                @Override
                public void onFinish() {
                    sosDialog.dismiss();
                    sendSos();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long secondsLeft = millisUntilFinished / 1000L;
                    sosDialog.setMessage(String.valueOf(secondsLeft));
                }
            };
            sosDialog = new ConfirmDialog(activity,
                    activity.getResources().getString(R.string.text_sos), "",
                    activity.getResources().getString(R.string.text_send),
                    activity.getResources().getString(R.string.text_cancel)) {
                @Override
                public void onPositiveClick() {
                    timer.cancel();
                    dismiss();
                    TripFragment.this.sendSos();
                }

                @Override
                public void onNegativeClick() {
                    timer.cancel();
                    dismiss();
                }
            };
            ((MyFontTextView) sosDialog.findViewById(R.id.tvDialogMessage))
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.size_general));
            sosDialog.show();
            timer.start();
        }
    }

    /**
     * Wait mode swaps the trip-number row for the wait-time row. Leaving it restores the
     * trip-number and car-detail rows.
     */
    private void showWaitTimeLayout(boolean isWaiting) {
        if (isWaiting) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.VISIBLE);
            carDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the wait up by one second per tick, for up to a day, starting from the given total. A
     * negative start means time left before paid waiting, shown without the sign. Example: -3
     * becomes -2 on the first tick and shows 2s, then 1s and 0s. At 1 the label changes from the
     * start-after text to wait time, and the value shows 1s.
     */
    private void startWaitTimer(final int seconds) {
        if (!waitTimerRunning) {
            LogUtils.log("SECONDS", String.valueOf(seconds));
            LogUtils.log("WaitTimeCountDownTimerStart", "Start");
            showWaitTimeLayout(true);
            waitTimerRunning = true;
            waitTimer = new CountDownTimer(DateUtils.DAY_IN_MILLIS, 1000L) {
                long waitSeconds = seconds;

                @Override
                public void onFinish() {
                    waitTimerRunning = false;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    waitSeconds += 1L;
                    if (waitSeconds > 0L && TextUtils.equals(waitTimeLabel.getText().toString(),
                            activity.getResources().getString(R.string.text_wait_time_start_after))) {
                        waitTimeLabel.setText(activity.getResources().getString(R.string.text_wait_time));
                    }
                    // Negative values count down to the start of the paid wait time
                    if (waitSeconds < 0L) {
                        waitTimeValue.setText(String.format("%ss", String.valueOf(waitSeconds * -1L)));
                    } else {
                        waitTimeValue.setText(String.format("%ss", String.valueOf(waitSeconds)));
                    }
                }
            }.start();
        }
    }

    /**
     * Setting clickable to false stops the address text from opening the picker.
     * setOnClickListener turns clickable back on, so the lock has to be applied after the listener
     * is set.
     */
    private void setDestinationLocked(boolean isLocked) {
        destinationAddressText.setClickable(!isLocked);
    }

    /**
     * Shows the given minutes after 1 second, then adds one every 60 seconds: starting at 12 it
     * shows 12, then 13 a minute later. The TimerTask runs off the main thread and posts the label
     * update to it. Nothing happens if the fragment is not attached or a timer already runs.
     */
    private void startTripTimer(final int minutes) {
        if (isAdded()) {
            LogUtils.log("MINUTE", "" + minutes);
            LogUtils.log("TripTimeCounter", "Start");
            if (!tripTimerRunning) {
                tripTimerRunning = true;
                tripTimer = new Timer();
                tripTimer.scheduleAtFixedRate(new TimerTask() {
                    int tripMinutes = minutes;

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTripTime(tripMinutes);
                                tripMinutes++;
                            }
                        });
                    }
                }, 1000L, 60000L);
            }
        }
    }

    /**
     * Starts or stops listening to an event named by the trip id in single quotes, so id abc
     * becomes 'abc'. It needs the fragment attached, a connected socket and a stored trip id, and
     * otherwise does nothing.
     */
    private void subscribeTripSocket(boolean isSubscribe) {
        if (isAdded()) {
            if (socketClient != null && socketClient.isConnected()
                    && !TextUtils.isEmpty(activity.preferences.getTripId())) {
                String tripRoom = String.format("'%s'", activity.preferences.getTripId());
                if (isSubscribe) {
                    socketClient.getSocket().on(tripRoom, socketTripCallback);
                } else {
                    socketClient.getSocket().off(tripRoom, socketTripCallback);
                }
            }
        }
    }

    /**
     * At status 6 the car-model view is reused for the total trip time, written as the formatted
     * minutes followed by the minutes unit.
     */
    private void setTripTime(int minutes) {
        carModelText.setText(String.format("%s %s", activity.responseValidator.numberFormat.format(minutes),
                activity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * One-time handler for status 2: it arms status 4, shows the driver-started message with the
     * bulletin sound and closes any cancel dialog.
     */
    private void onProviderStarted() {
        nextStatus = 4;
        showMessageDialog(activity.getResources().getString(R.string.text_driver_started));
        playBulletinSound();
        dismissCancelDialog();
    }

    /**
     * One-time handler for status 4: it arms status 6, shows the arrival message with its sound
     * and loads the trip path so the route to the destination shows.
     */
    private void onProviderArrived() {
        nextStatus = 6;
        showMessageDialog(activity.getResources().getString(R.string.text_driver_arrvied));
        playDriverArrivedSound();
        fetchTripPath();
        dismissCancelDialog();
    }

    /**
     * One-time handler for status 6: it ends the wait timer and the arrival sound and arms status
     * 9. It turns the cancel button into SOS and relabels the car rows as total time and total
     * distance, starting the distance at 0.
     */
    private void onTripStarted() {
        stopWaitTimer();
        stopDriverArrivedSound();
        nextStatus = 9;
        cancelButton.setText(activity.getResources().getString(R.string.text_sos));
        showMessageDialog(activity.getResources().getString(R.string.text_trip_started));
        playBulletinSound();
        carIdLabel.setText(activity.getResources().getString(R.string.text_total_time));
        plateNoLabel.setText(activity.getResources().getString(R.string.text_total_distance));
        setTripDistance(0.0);
        fetchTripPath();
        dismissCancelDialog();
    }

    /**
     * Goes back to the map screen if the driver was already rated, and to the invoice screen
     * otherwise (its Done opens feedback).
     */
    private void finishTrip() {
        if (activity.tripSession.getIsProviderRated() == 1) {
            dismissMessageDialog();
            activity.showMapFragment();
        } else {
            dismissMessageDialog();
            activity.showInvoiceFragment();
        }
    }

    /**
     * etaShareEnabled blocks repeat taps while the distance request runs. It is set back when the
     * request ends or when no request is made. Sharing works only at status 6 with a
     * destination, and the ETA is measured from the driver's last position, or pickup before one is
     * known.
     */
    private void shareEta() {
        etaShareEnabled = false;
        int messageId;
        if (activity.tripSession.getProviderStatus() == 6) {
            if (destinationLatLng != null) {
                fetchEta(driverLatLng != null ? driverLatLng : pickupLatLng, destinationLatLng);
                return;
            }
            etaShareEnabled = true;
            messageId = R.string.msg_with_out_destination_eta_not_share;
        } else {
            etaShareEnabled = true;
            messageId = R.string.msg_share_et_after_trip_start;
        }
        DialogUtils.showToast(activity.getResources().getString(messageId), activity);
    }

    /**
     * Hides the map toolbar and compass and applies the raw-resource style. It also pads the top
     * and bottom, so centering and bounds fitting leave room at those edges.
     */
    private void setupMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_top), 0,
                activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_bottom));
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.styleable_map));
    }

    /**
     * Clears the field so the next showMessageDialog builds a new dialog, and stops the bulletin
     * sound that goes with status messages.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
            stopBulletinSound();
        }
    }

    /**
     * Asks why the rider is cancelling, and at status 4 also shows the cancellation fee. Confirm
     * sends the reason through the activity with this fragment as the result listener, so the
     * answer comes back to onResult.
     */
    private void showCancelTripDialog() {
        if (!activity.isFinishing()) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                return;
            }
            cancelDialog = new Dialog(activity);
            cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cancelDialog.setContentView(R.layout.dialog_cancle_trip_reason);
            LinearLayout llCancelCharge = (LinearLayout) cancelDialog.findViewById(R.id.llCancelCharge);
            final MyFontEdittextView etOtherReason = (MyFontEdittextView) cancelDialog.findViewById(R.id.etOtherReason);
            final RadioButton rbReasonOne = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOne);
            final RadioButton rbReasonTwo = (RadioButton) cancelDialog.findViewById(R.id.rbReasonTwo);
            final RadioButton rbReasonThree = (RadioButton) cancelDialog.findViewById(R.id.rbReasonThree);
            final RadioButton rbReasonOther = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOther);
            RadioGroup radioGroup = (RadioGroup) cancelDialog.findViewById(R.id.dialogRadioGroup);
            MyFontTextViewMedium tvCancelCharge = (MyFontTextViewMedium) cancelDialog.findViewById(R.id.tvCancelCharge);
            if (activity.tripSession.getProviderStatus() == 4) {
                tvCancelCharge.setText(priceFormat.format(activity.tripSession.getCancellationFee()));
                llCancelCharge.setVisibility(View.VISIBLE);
            }
            cancelDialog.findViewById(R.id.btnIamSure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rbReasonOther.isChecked()) {
                        cancelReason = etOtherReason.getText().toString();
                    }
                    if (!cancelReason.isEmpty()) {
                        activity.cancelTrip(cancelReason, TripFragment.this);
                        cancelDialog.dismiss();
                    } else {
                        DialogUtils.showToast(activity.getResources().getString(R.string.msg_plz_give_valid_reason),
                                activity);
                    }
                }
            });
            cancelDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelReason = "";
                    cancelDialog.dismiss();
                }
            });
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton selectedButton;
                    // Other reveals the free-text box and leaves cancelReason as it was, because
                    // that text is read on confirm. A fixed reason copies its label and hides the
                    // box.
                    switch (checkedId) {
                        case R.id.rbReasonOne:
                            selectedButton = rbReasonOne;
                            break;
                        case R.id.rbReasonOther:
                            etOtherReason.setVisibility(View.VISIBLE);
                            return;
                        case R.id.rbReasonThree:
                            selectedButton = rbReasonThree;
                            break;
                        case R.id.rbReasonTwo:
                            selectedButton = rbReasonTwo;
                            break;
                        default:
                            return;
                    }
                    cancelReason = selectedButton.getText().toString();
                    etOtherReason.setVisibility(View.GONE);
                }
            });
            WindowManager.LayoutParams params = cancelDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            cancelDialog.getWindow().setAttributes(params);
            cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cancelDialog.setCancelable(false);
            cancelDialog.show();
        }
    }

    /**
     * Closes and forgets the cancel dialog. The status handlers call it so that a cancel dialog
     * opened earlier does not stay up after the trip moves on.
     */
    private void dismissCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    /**
     * Slides out whichever payment row is visible, checking cash first, and hides both rows after
     * 300 ms.
     */
    private void hidePaymentLayouts() {
        Animation animation;
        LinearLayout layout;
        if (cashLayout.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            layout = cashLayout;
        } else {
            animation = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            layout = cardLayout;
        }
        layout.startAnimation(animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardLayout.setVisibility(View.GONE);
                cashLayout.setVisibility(View.GONE);
            }
        }, 300L);
        isPaymentVisible = false;
    }

    /**
     * Asks for a promo code with capital-letter input. An empty code shows a toast and keeps the
     * dialog open. Otherwise applyPromo runs and closes the dialog on success.
     */
    private void showPromoDialog() {
        if (!activity.isFinishing()) {
            if (promoDialog != null && promoDialog.isShowing()) {
                return;
            }
            promoDialog = new PromoDialog(activity, activity.getResources().getString(R.string.text_promo_apply),
                    activity.getResources().getString(R.string.text_apply),
                    activity.getResources().getString(R.string.text_cancel),
                    activity.getResources().getString(R.string.text_enter_promo_hint), false) {
                @Override
                public void onNegativeClick() {
                    dismiss();
                }

                @Override
                public void onPositiveClick(EditText editText) {
                    String promoCode = editText.getText().toString();
                    if (!promoCode.isEmpty()) {
                        TripFragment.this.applyPromo(promoCode);
                    } else {
                        DialogUtils.showToast(TripFragment.this.activity.getResources()
                                .getString(R.string.text_enter_promo_code), TripFragment.this.activity);
                    }
                }

                @Override
                public void onDialogCancel() {}
            };
            promoDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            promoDialog.show();
        }
    }

    /**
     * Removes the trip's promo using the id stored on tripResponse. With no promo id it does
     * nothing, not even a toast.
     */
    private void removePromo() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            DialogUtils.showCustomProgressDialog(activity,
                    activity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("promo_id", tripResponse.getTrip().getPromoId());
                jsonObject.put("user_id", activity.preferences.getUserId());
                jsonObject.put("token", activity.preferences.getToken());
                jsonObject.put("trip_id", activity.preferences.getTripId());
                Call<ReferralResponse> call = ApiClient.getRetrofit().create(ApiService.class).removePromoCode(ApiClient.toJsonBody(jsonObject));
                call.enqueue(new Callback<ReferralResponse>() {
                    @Override
                    public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                        DialogUtils.hideCustomProgressDialog();
                        if (ResponseValidator.getInstance().isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                DialogUtils.showToast(response.body().getMessage(), activity);
                                setPromoState(false);
                            } else {
                                DialogUtils.showError(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ReferralResponse> call, Throwable t) {
                        LogUtils.logError(TripFragment.class.getSimpleName(), t);
                        DialogUtils.hideCustomProgressDialog();
                    }
                });
            } catch (JSONException e) {
                LogUtils.logError("tripFragment", e);
            }
        }
    }

    /**
     * Builds a one-stream sound pool, with AudioAttributes on API 21 and up and the stream-type
     * constructor below that, and starts loading both raw sounds. soundLoaded turns true when a
     * load completes with status 0.
     */
    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                soundLoaded = status == 0;
            }
        });
        bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        driverArrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
    }

    /**
     * Gets the last known location, builds a Google Maps place link ending in latitude,longitude
     * and asks the server to text it to the emergency contacts. The loading dialog opens first and
     * is hidden in the response and failure callbacks.
     */
    private void sendSos() {
        DialogUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_loading),
                false, null);
        activity.locationProvider.getLastLocation(activity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                StringBuilder mapUrl = new StringBuilder().append("https://www.google.co.in/maps/place/")
                        .append(location.getLatitude()).append(",").append(location.getLongitude());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", activity.preferences.getUserId());
                    jsonObject.put("token", activity.preferences.getToken());
                    jsonObject.put("map", mapUrl.toString());
                    Call<ReferralResponse> call = ApiClient.getRetrofit().create(ApiService.class)
                            .sendSmsToEmergencyContact(ApiClient.toJsonBody(jsonObject));
                    call.enqueue(new Callback<ReferralResponse>() {
                        @Override
                        public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                            if (ResponseValidator.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    DialogUtils.hideCustomProgressDialog();
                                    DialogUtils.showToast(response.body().getMessage(), activity);
                                } else {
                                    DialogUtils.showError(response.body().getErrorCode(), activity);
                                    DialogUtils.hideCustomProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ReferralResponse> call, Throwable t) {
                            LogUtils.logError(TripFragment.class.getSimpleName(), t);
                            DialogUtils.hideCustomProgressDialog();
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.logError("MainDrawerActivity", e);
                }
            }
        });
    }

    /**
     * Listens for six local broadcasts about trip progress. onStart registers the receiver and
     * onStop unregisters it, so nothing is received while stopped; the fetch in the next onStart
     * catches up.
     */
    private void registerTripReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("eber.client.TRIP_START");
        filter.addAction("eber.client.TRIP_END");
        filter.addAction("eber.client.PROVIDER_STARTED");
        filter.addAction("eber.client.PROVIDER_ARRIVED");
        filter.addAction("eber.client.WAITING_FOR_TIP");
        filter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        localBroadcastManager.registerReceiver(tripReceiver, filter);
    }

    /**
     * Loads the stored route and driven points when path drawing is enabled. With a destination
     * set, a stored path is handed to the route drawer's PathParserTask, while an empty one makes
     * the drawer request a new route from pickup to destination.
     */
    private void fetchTripPath() {
        if (activity.preferences.isPathDraw()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", activity.preferences.getToken());
                jsonObject.put("user_id", activity.preferences.getUserId());
                jsonObject.put("trip_id", activity.preferences.getTripId());
                Call<TripPathResponse> call = ApiClient.getRetrofit().create(ApiService.class).getGoogleMapPath(ApiClient.toJsonBody(jsonObject));
                call.enqueue(new Callback<TripPathResponse>() {
                    @Override
                    public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
                        if (ResponseValidator.getInstance().isSuccessful(response) && response.body().isSuccess()) {
                            String googlePath = response.body().getTripLocation().getGooglePath();
                            if (destinationLatLng != null) {
                                if (TextUtils.isEmpty(googlePath)) {
                                    routeDrawer.drawRoute(pickupLatLng, destinationLatLng,
                                            activity.preferences.isPathDraw());
                                } else {
                                    routeDrawer.new PathParserTask().execute(new String[]{googlePath});
                                }
                            } else {
                                LogUtils.log("tripFragment", "destLatLng = " + String.valueOf(destinationLatLng));
                            }
                            // Driven points arrive as [latitude, longitude]. They are added to
                            // tripPathOptions and appear with the next path polyline.
                            List<List<Double>> locations = response.body().getTripLocation()
                                    .getStartTripToEndTripLocations();
                            int size = locations.size();
                            for (int i = 0; i < size; i++) {
                                List<Double> location = locations.get(i);
                                LatLng latLng = new LatLng(location.get(0), location.get(1));
                                tripPathOptions.add(latLng);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TripPathResponse> call, Throwable t) {
                        LogUtils.logError(TripFragment.class.getSimpleName(), t);
                    }
                });
            } catch (JSONException e) {
                LogUtils.logError("MainDrawerActivity", e);
            }
        }
    }

    /**
     * Red path style, 15 pixels wide. The same options object then collects every driven point.
     */
    private void initPathOptions() {
        tripPathOptions = new PolylineOptions();
        tripPathOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_red_path, null));
        tripPathOptions.width(15.0F);
    }

    /**
     * Swaps the wait row back for the trip-number row and cancels the countdown. It does nothing
     * when no wait timer runs.
     */
    private void stopWaitTimer() {
        LogUtils.log("WaitTimeCountDownTimerStart", "Stop");
        if (waitTimerRunning) {
            showWaitTimeLayout(false);
            waitTimerRunning = false;
            waitTimer.cancel();
        }
    }

    /**
     * Cancels the minute timer, and does nothing when none runs.
     */
    private void stopTripTimer() {
        if (tripTimerRunning) {
            LogUtils.log("TripTimeCounter", "Stop");
            tripTimerRunning = false;
            tripTimer.cancel();
        }
    }

    @Override
    public void onToggle(boolean isDrawerOpen) {}

    @Override
    public void onLocationChanged(Location location) {}

    /**
     * The answer to a cancel request: from the cancel dialog, or from the waiting dialog once
     * handlePaymentMode registered this fragment for payment mode 2.
     */
    @Override
    public void onResult(ReferralResponse response) {
        if (response.isSuccess()) {
            activity.dismissProgressDialog();
            dismissMessageDialog();
            activity.tripSession.setTripCancelStatus(2);
            DialogUtils.showToast(response.getMessage(), activity);
            notifyTripUpdate();
            activity.showMapFragment();
        } else {
            DialogUtils.showError(response.getErrorCode(), activity);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LogUtils.log("tripFragment", "GoogleMapReady");
        // Until this field is set, fetchTripInfo shows nothing and updateMarkers returns at once.
        this.googleMap = googleMap;
        setupMap();
        // a trip answer that came before the map is fetched again to be shown
        if (tripResponse != null) {
            fetchTripInfo();
        }
    }

    /**
     * Swaps the previous route line for the new one. A null result leaves the current line in
     * place.
     */
    @Override
    public void onRouteReady(PolylineOptions polylineOptions) {
        if (polylineOptions != null) {
            if (routePolyline != null) {
                routePolyline.remove();
            }
            routePolyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Runs for each change of the trip's chat node, and the badge is hidden when no child matches.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        LogUtils.log(TripFragment.class.getCanonicalName(), "message = " + dataSnapshot.getValue());
        int visibility = View.GONE;
        // Show the badge when an unread message of type 11 exists
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            ChatMessage message = snapshot.getValue(ChatMessage.class);
            if (message != null && !message.isIs_read() && message.getType() == 11) {
                visibility = View.VISIBLE;
                break;
            }
        }
        messageBadge.setVisibility(visibility);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {}

    /**
     * Reconnection triggers a full refresh. Losing the network hides any loading dialog so the
     * screen is not left blocked.
     */
    @Override
    public void onNetworkChange(boolean isConnected) {
        if (isConnected) {
            fetchTripInfo();
        } else {
            DialogUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Plays once each time soundPlayed is cleared, and only when the sounds have loaded and the
     * rider has enabled trip-status sounds.
     */
    public void playBulletinSound() {
        LogUtils.log("LOADED", "" + soundLoaded);
        if (soundLoaded && !soundPlayed && activity.preferences.isTripStatusSound()) {
            soundPool.play(bulletinSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
            soundPlayed = true;
        }
    }

    /**
     * Follows the same rule as the bulletin sound, gated by the driver-arrived sound preference.
     */
    public void playDriverArrivedSound() {
        LogUtils.log("LOADED", "" + soundLoaded);
        if (soundLoaded && !soundPlayed && activity.preferences.isDriverArrivedSound()) {
            soundPool.play(driverArrivedSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
            soundPlayed = true;
        }
    }

    /**
     * Subscription waits for the connect callback because subscribeTripSocket needs a connected
     * socket.
     */
    @Override
    public void onSocketConnect() {
        subscribeTripSocket(true);
    }

    @Override
    public void onSocketDisconnect() {
        subscribeTripSocket(false);
    }

    /**
     * Clears the shared played flag, so either sound can play again.
     */
    public void stopDriverArrivedSound() {
        if (soundPlayed) {
            soundPool.stop(driverArrivedSoundId);
            soundPlayed = false;
        }
    }

    public void stopBulletinSound() {
        if (soundPlayed) {
            soundPool.stop(bulletinSoundId);
            soundPlayed = false;
        }
    }

    /**
     * Sets up the trip toolbar, map, click handlers, receiver, route drawer, payment list, chat
     * reference, socket client and path options that onStart and later callbacks use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarForTrip();
        activity.setToolbarStyle(false, R.color.color_white, 0);
        mapView.onCreate(savedInstanceState);
        // The map arrives later through onMapReady.
        mapView.getMapAsync(this);
        // This loading dialog stays up until a trip fetch or a network change hides it.
        DialogUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_loading),
                false, null);
        paymentLayout.setVisibility(View.VISIBLE);
        paymentFab.setOnClickListener(this);
        registerLocationListener();
        cancelButton.setText(activity.getResources().getString(R.string.text_cancel_trip));
        cancelButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        etaShareButton.setOnClickListener(this);
        btnCashPayment.setOnClickListener(this);
        btnCardPayment.setOnClickListener(this);
        promoText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        targetLocationFab.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        routePoints = new ArrayList<>();
        tripReceiver = new TripReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        routeDrawer = new RouteDrawer(activity, this);
        setupPaymentSpinner();
        // The lock comes after setOnClickListener, which would otherwise make the view clickable
        // again.
        setDestinationLocked(true);
        initFirebaseChat();
        socketClient = SocketClient.getInstance();
        // With this listener set, onSocketConnect subscribes to the trip room once onStart
        // connects the socket.
        socketClient.setSocketListener(this);
        initPathOptions();
    }

    /**
     * Most cases return. Tapping the card or cash button while that type is already selected
     * breaks out of the switch and only hides the payment rows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCallDriver:
                // A call needs both a country code and a number. With masked calling enabled the
                // server places the call; otherwise the dialer opens with the code and number
                // joined.
                if (!TextUtils.isEmpty(activity.tripSession.getProviderCountryPhoneCode())
                        && !TextUtils.isEmpty(activity.tripSession.getProviderPhone())) {
                    if (activity.preferences.isTwilioCallMaskEnable()) {
                        requestTwilioCall();
                        return;
                    }
                    activity.dialPhone(activity.tripSession.getProviderCountryPhoneCode()
                            + activity.tripSession.getProviderPhone());
                    return;
                }
                DialogUtils.showToast(activity.getResources().getString(R.string.text_phone_not_available), activity);
                return;
            case R.id.btnChat:
                openChat();
                return;
            case R.id.btnTripCancel:
                // From nextStatus 9 the cancel button acts as SOS, matching the label set in
                // onTripStarted.
                if (nextStatus == 9) {
                    fetchEmergencyContacts();
                    return;
                }
                showCancelTripDialog();
                return;
            case R.id.ivBtnCard:
                // Switching to card updates the icon and hides the rows before the request is
                // sent, and changePaymentType reverts the icon if the server refuses.
                if (activity.tripSession.getPaymentType() == 1) {
                    setPaymentTypeIcon(true);
                    hidePaymentLayouts();
                    changePaymentType(0);
                    return;
                }
                break;
            case R.id.ivBtnCash:
                if (activity.tripSession.getPaymentType() == 0) {
                    setPaymentTypeIcon(false);
                    hidePaymentLayouts();
                    changePaymentType(1);
                    return;
                }
                break;
            case R.id.ivBtnPromo:
                if (promoText.getTag() != null && (Boolean) promoText.getTag()) {
                    removePromo();
                    return;
                }
                showPromoDialog();
                return;
            case R.id.ivEtaShare:
                if (etaShareEnabled) {
                    shareEta();
                }
                return;
            case R.id.ivSelectPayment:
                if (promoText.getTag() != null && (Boolean) promoText.getTag()) {
                    showPromoVoidDialog();
                    return;
                }
                showPaymentTypeDialog();
                return;
            case R.id.ivTripTargetLocation:
                {
                    // Arms the one-time centering again and fits the camera to the current route
                    // points.
                    shouldMoveCamera = true;
                    if (routePoints != null) {
                        moveCameraToBounds(true, routePoints);
                    }
                    return;
                }
            case R.id.tvDestinationAddress:
                showAddressPickerDialog();
                return;
            default:
                return;
        }
        hidePaymentLayouts();
    }

    /**
     * Sound loading starts when the fragment is created. The play calls do nothing until
     * soundLoaded turns true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarAction(null, null);
        initSoundPool();
    }

    /**
     * Only binds views. tvCarModal and tvCarNumber later show trip time and distance at status 6,
     * and the promo text uses the id ivBtnPromo that onClick switches on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        driverNameText = (MyFontTextViewMedium) view.findViewById(R.id.tvDriverName);
        carNumberText = (TextView) view.findViewById(R.id.tvCarNumber);
        carModelText = (TextView) view.findViewById(R.id.tvCarModal);
        callDriverButton = (ImageView) view.findViewById(R.id.btnCallDriver);
        driverPhoto = (ImageView) view.findViewById(R.id.ivDriverPhoto);
        mapView = (CustomEventMapView) view.findViewById(R.id.tripMapView);
        cardLayout = (LinearLayout) view.findViewById(R.id.llMapCard);
        cashLayout = (LinearLayout) view.findViewById(R.id.llMapCash);
        plateNoLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelPlateNo);
        carIdLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelCarId);
        driverDetailLayout = (LinearLayout) view.findViewById(R.id.llDriverDetail);
        btnCardPayment = (ImageButton) view.findViewById(R.id.ivBtnCard);
        btnCashPayment = (ImageButton) view.findViewById(R.id.ivBtnCash);
        paymentFab = (FloatingActionButton) view.findViewById(R.id.ivSelectPayment);
        paymentTypeText = (MyFontTextView) view.findViewById(R.id.tvSelectPayment);
        paymentLayout = (FrameLayout) view.findViewById(R.id.llSelectPayment);
        promoText = (TextView) view.findViewById(R.id.ivBtnPromo);
        targetLocationFab = (FloatingActionButton) view.findViewById(R.id.ivTripTargetLocation);
        tripNumberText = (TextView) view.findViewById(R.id.tvTripNumber);
        waitTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitTime);
        carDetailLayout = (LinearLayout) view.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = (LinearLayout) view.findViewById(R.id.llTripNo);
        waitTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValue = (MyFontTextView) view.findViewById(R.id.tvWaitTimeValue);
        etaShareButton = (ImageView) view.findViewById(R.id.ivEtaShare);
        paymentSpinner = (Spinner) view.findViewById(R.id.tripPaymentSpinner);
        driverCarImage = (ImageView) view.findViewById(R.id.ivDriverCar);
        cancelButton = (Button) view.findViewById(R.id.btnTripCancel);
        pickupAddressText = (TextView) view.findViewById(R.id.tvPickupAddress);
        destinationAddressText = (TextView) view.findViewById(R.id.tvDestinationAddress);
        chatButton = (ImageView) view.findViewById(R.id.btnChat);
        messageBadge = (ImageView) view.findViewById(R.id.ivHaveMessage);
        ratingText = (TextView) view.findViewById(R.id.tvRatting);
        return view;
    }

    /**
     * Detaches the socket listener and frees the sound pool.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        socketClient.setSocketListener(null);
        soundPool.release();
        super.onDestroy();
    }

    /**
     * MapView needs the host's lifecycle calls forwarded to it.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Connects the socket, whose connect callback subscribes to the trip room, fetches the trip
     * and registers the network, broadcast, chat and drawer listeners. onStop undoes the socket,
     * broadcast, chat and drawer parts.
     */
    @Override
    public void onStart() {
        super.onStart();
        socketClient.connect();
        fetchTripInfo();
        activity.setNetworkListener(this);
        activity.preferences.setRequestInProgress(false);
        activity.dismissProgressDialog();
        registerTripReceiver();
        if (chatQuery != null) {
            chatQuery.addValueEventListener(this);
        }
        activity.setDrawerToggleListener(this);
    }

    /**
     * Unsubscribes before disconnecting, because subscribeTripSocket needs a connected socket to
     * remove the handler.
     */
    @Override
    public void onStop() {
        super.onStop();
        subscribeTripSocket(false);
        socketClient.disconnect();
        stopWaitTimer();
        localBroadcastManager.unregisterReceiver(tripReceiver);
        if (chatQuery != null) {
            chatQuery.removeEventListener(this);
        }
        activity.setDrawerToggleListener(null);
        stopTripTimer();
    }

    /**
     * Turns trip broadcasts into actions: status changes refetch the trip, and a cancel by the
     * provider clears the trip data and returns to the map. Nothing happens while the activity is
     * finishing or the fragment is detached.
     */
    public class TripReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!activity.isFinishing() && isAdded()) {
                String action = intent.getAction();
                switch (action) {
                    case "eber.client.TRIP_START":
                    case "eber.client.TRIP_END":
                    case "eber.client.WAITING_FOR_TIP":
                    case "eber.client.PROVIDER_STARTED":
                    case "eber.client.PROVIDER_ARRIVED":
                        fetchTripInfo();
                        break;
                    case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                        activity.clearTripData();
                        activity.showMapFragment();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
