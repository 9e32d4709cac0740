/*
 * Invoice screen shown at the end of a trip. onCreateView starts the invoice request and binds the
 * views, and onActivityCreated hides the total until data arrives, sets up the fare list and
 * installs a toolbar action that submits the invoice. When the invoice arrives, showInvoice fills
 * the labels and fare lines and copies the provider, status, rating, time, distance and unit into
 * TripSession for the feedback screen; a payment mode of 2 opens a pending-payment dialog. "Try
 * again" in that dialog opens PaymentActivity for result, and returning from it retries the
 * pending payment, reopening the dialog if the server still refuses. A successful submitInvoice
 * moves on to the feedback fragment.
 */
package com.jalnoria.eber.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.adapter.InvoiceAdapter;
import com.jalnoria.eber.adapter.NoOpPaymentListener;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.Trip;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.data.response.InvoiceResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceFragment extends BaseFragment {
    private TextView total;
    private TextView totalText;
    private TextView distance;
    private TextView tripTime;
    private TextView invoiceNumber;
    private TextView paymentWith;
    private ImageView paymentImage;
    private CircularProgressView progressView;
    private MyFontTextViewMedium tripType;
    private MyFontTextView minFareLabel;
    private RecyclerView recyclerView;
    /**
     * Full-screen spinner owned by this fragment, separate from the DialogUtils progress dialog.
     * It is used only while the invoice loads.
     */
    private Dialog progressDialog;
    /**
     * Starts from the session's currency code in onActivityCreated and is replaced by the invoice
     * trip's currency in showInvoice.
     */
    private NumberFormat numberFormat;
    /**
     * At most one instance is showing at a time, because showPendingPaymentDialog returns early
     * while one is visible.
     */
    private ConfirmDialog pendingPaymentDialog;

    /**
     * Runs only from the successful invoice callback, with the trip and its city service type
     * taken from the response.
     */
    private void showInvoice(Trip trip, CityType tripService) {

        // the trip's own code: after a fresh start TripSession holds none
        numberFormat = activity.responseValidator.getCurrencyFormat(trip.getCurrencyCode());
        // These session values are set before any view is touched, so they are stored even if
        // later formatting fails.
        activity.tripSession.setProviderId(trip.getProviderId());
        activity.tripSession.setRequestStatus(trip.getRequestStatus());
        activity.tripSession.setDriverRating(trip.getDriverRating());

        // The minimum-fare label appears only when the min-fare flag is 1 and the trip type is 0.
        // With a min fare of 5, it reads the start-min-fare text, the currency-formatted 5, then
        // the applied text. This method only ever makes the label visible.
        if (trip.getMinFareApplied() == 1 && trip.getTripType() == 0) {
            minFareLabel.setVisibility(View.VISIBLE);
            minFareLabel.setText(activity.getResources().getString(R.string.start_min_fare)
                    + " " + numberFormat.format(tripService.getMinFare())
                    + " " + activity.getResources().getString(R.string.text_applied));
        }

        // A payment type of 1 selects the cash icon and text; any other value selects card.
        if (trip.getPaymentType() == 1) {
            paymentImage.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.cash));
            paymentWith.setText(activity.getResources().getString(R.string.text_payment_with_cash));

        } else {
            paymentImage.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.card));
            paymentWith.setText(activity.getResources().getString(R.string.text_payment_with_card));
        }

        invoiceNumber.setText(trip.getInvoiceNumber());
        // Distance is formatted with the validator's shared numberFormat rather than the currency
        // format built above. The unit label comes from the trip's unit.
        distance.setText(ResponseValidator.getInstance().numberFormat.format(trip.getDistance()) + " "
                + DialogUtils.getDistanceUnit(activity, trip.getUnit()));

        // The trip time is shown as its raw value, with no number formatting.
        tripTime.setText(String.valueOf(trip.getTripTime()) + " "
                + activity.getResources().getString(R.string.text_unit_mins));
        total.setText(numberFormat.format(trip.getTotal()));

        // Both views were hidden in onActivityCreated and become visible only once a real total is
        // set.
        total.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);

        // FeedbackFragment reads these session values back: the trip time, and the distance and
        // its unit for its distance line.
        TripSession.getInstance().setTotalTime(trip.getTripTime());
        TripSession.getInstance().setTripDistance(trip.getDistance());
        TripSession.getInstance().setUnit(trip.getUnit());

        // Trip types 11, 12 and 13 show the airport, zone and city labels. Any other type shows
        // the fixed-price label when isFixedPrice is true and hides the label otherwise; for
        // example, type 0 with a fixed price shows "fixed price".
        switch (trip.getTripType()) {
            case 11:
                tripType.setVisibility(View.VISIBLE);
                tripType.setText(activity.getResources().getString(R.string.text_airport_trip));
                break;
            case 12:
                tripType.setVisibility(View.VISIBLE);
                tripType.setText(activity.getResources().getString(R.string.text_zone_trip));
                break;
            case 13:
                tripType.setVisibility(View.VISIBLE);
                tripType.setText(activity.getResources().getString(R.string.text_city_trip));
                break;
            default:
                if (trip.isFixedPrice()) {
                    tripType.setVisibility(View.VISIBLE);
                    tripType.setText(activity.getResources().getString(R.string.text_fixed_price));
                } else {
                    tripType.setVisibility(View.GONE);
                }
                break;

        }
        // If the list has not been bound yet, the fare lines are skipped and the rest of the
        // invoice still shows.
        if (recyclerView != null) {

            // The validator builds the fare lines from the trip, its service type and the
            // trip-currency format, so the line amounts use the same currency as the total.
            recyclerView.setAdapter(new InvoiceAdapter(activity.responseValidator.getInvoiceItems(
                    activity, trip, tripService, numberFormat)));
        }
        // Payment mode 2: the trip waits for the user to pay.
        if (trip.getPaymentMode() == 2) {
            showPendingPaymentDialog();
        }

    }

    /**
     * Closes any DialogUtils progress dialog, shows this fragment's own spinner, then posts
     * trip_id, token and user_id to the invoice endpoint.
     */
    private void loadInvoice() {
        DialogUtils.hideCustomProgressDialog();
        showProgress(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id",
                    activity.preferences.getTripId());
            jsonObject.put("token",
                    activity.preferences.getToken());
            jsonObject.put("user_id", activity.preferences.getUserId());

            ApiClient.getRetrofit().create(ApiService.class).getUserInvoice(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<InvoiceResponse>() {
                @Override
                public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {

                    // The spinner is hidden in both callbacks, whatever the response contains.
                    hideProgress();
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {

                            showInvoice(response.body().getTrip(), response.body().getTripService());

                        } else {
                            // When the server refuses the request, showInvoice is not called, so
                            // the total stays hidden and the session values are not updated.
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                    LogUtils.logError(InvoiceFragment.class.getSimpleName(), t);
                    hideProgress();
                }
            });

        } catch (JSONException e) {

            LogUtils.logError("InvoiceFragment", e);
        }
    }

    /**
     * Because of the early return, a retry that fails while the dialog is still up does not stack
     * a second dialog. "Cancel" only closes it; "Try again" closes it and opens the payment
     * screen.
     */
    private void showPendingPaymentDialog() {
        if (pendingPaymentDialog != null && pendingPaymentDialog.isShowing()) {
            return;
        }
        pendingPaymentDialog = new ConfirmDialog(activity, getResources().getString(R.string.text_payment_pending_title),
                getResources().getString(R.string.message_pending_payment),
                activity.getResources().getString(R.string.text_try_again),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                pendingPaymentDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                pendingPaymentDialog.dismiss();
                openPaymentScreen();

            }
        };
        this.pendingPaymentDialog.show();
    }

    /**
     * Does nothing if the dialog has never been created.
     */
    private void dismissPendingPaymentDialog() {

        if (pendingPaymentDialog != null) {
            pendingPaymentDialog.dismiss();
        }
    }

    /**
     * Closes the pending-payment dialog and posts user_id, token and trip_id to the
     * pending-payment endpoint. If the server answers with isSuccess false, the dialog is shown
     * again; a network failure is only logged.
     */
    private void retryPayment() {
        DialogUtils.showCustomProgressDialog(activity, "Tring again", false, null);
        dismissPendingPaymentDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",
                    activity.preferences.getUserId());
            jsonObject.put("token",
                    activity.preferences.getToken());
            jsonObject.put("trip_id",
                    activity.preferences.getTripId());
            ApiClient.getRetrofit().create(ApiService.class).payPendingPayment(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {


                    DialogUtils.hideCustomProgressDialog();
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        // A reply the validator rejects does not reopen the dialog. Only a valid
                        // reply whose body reports failure does.
                        if (!response.body().isSuccess()) {
                            showPendingPaymentDialog();
                        }
                    }

                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(InvoiceFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }


            });
        } catch (Exception e) {
            LogUtils.logError("InvoiceFragment", e);

        }

    }

    /**
     * Opens PaymentActivity with is_from_invoice set to true, so that screen can tell it was
     * launched from here.
     */
    private void openPaymentScreen() {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("is_from_invoice", true);
        // the result comes back in onActivityResult with the same request code
        startActivityForResult(intent, 1001);
    }

    /**
     * Posts user_id, token and trip_id. Only a successful reply moves the activity on to the
     * feedback screen; a refusal shows the server's error code.
     */
    private void submitInvoice() {
        DialogUtils.showCustomProgressDialog(activity, "Submit invoice", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",
                    activity.preferences.getUserId());
            jsonObject.put("token",
                    activity.preferences.getToken());
            jsonObject.put("trip_id",
                    activity.preferences.getTripId());

            ApiClient.getRetrofit().create(ApiService.class).submitInvoice(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                    DialogUtils.hideCustomProgressDialog();
                    if (ResponseValidator.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            activity.showFeedbackFragment();
                        } else {
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(InvoiceFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {

            LogUtils.logError("InvoiceFragment", e);
        }
    }


    /**
     * Dismisses only when both the dialog and its progress view exist, which is true only after
     * showProgress has built them. Any exception from dismiss is logged under the BaseFragment tag
     * instead of propagating.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressView != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logError(tag, e);
        }
    }

    /**
     * The context must be an AppCompatActivity, or the cast throws. Nothing is shown while that
     * activity is finishing, and an already visible dialog is reused instead of creating a second
     * one.
     */
    public void showProgress(Context context) {

        if (!((android.support.v7.app.AppCompatActivity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new Dialog(context);

            // No title, a transparent background, full height, no dimming and setCancelable(false)
            // together give an invisible full-height overlay with a spinner that the back key
            // cannot close.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);

            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            this.progressView = (CircularProgressView) progressDialog
                    .findViewById(R.id.ivProgressBarTwo);
            // The listener only writes the spinner's animation events to the debug log.
            this.progressView
                    .addListener(new NoOpPaymentListener() {
                        @Override
                        public void onAnimationReset() {
                            Log.d("CPV", "onAnimationReset");
                        }

                        @Override
                        public void onProgressUpdate(float progress) {
                            Log.d("CPV", "onProgressUpdate: " + progress);
                        }

                        @Override
                        public void onModeChanged(boolean isIndeterminate) {
                            Log.d("CPV",
                                    "onModeChanged: "
                                            + (isIndeterminate ? "indeterminate"
                                            : "determinate"));
                        }

                        @Override
                        public void onProgressUpdateEnd(float progress) {
                            Log.d("CPV", "onProgressUpdateEnd: " + progress);
                        }
                    });
            this.progressView.startAnimation();
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = progressDialog
                    .getWindow().getAttributes();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            progressDialog.getWindow().setAttributes(layoutParams);

            progressDialog.getWindow().setDimAmount(0f);
            progressDialog.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This format is built from the trip's currency code. It is used for the total, the
        // min-fare label and the fare lines.
        numberFormat = activity.responseValidator.getCurrencyFormat(TripSession.getInstance().getCurrencyCode());
        // The total and its label stay hidden until showInvoice fills them, so no empty or stale
        // amount is shown.
        totalText.setVisibility(View.GONE);
        total.setVisibility(View.GONE);
        activity.setToolbarStyle(false, R.color.color_white, 0);
        // Clears the activity's timeout listener for as long as this screen is showing.
        activity.setTimeoutListener(null);
        activity.dismissProgressDialog();
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_invoice));
        // The done action is installed before the invoice arrives, and tapping it calls
        // submitInvoice at any time.
        activity.setToolbarAction(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_done_black_24dp), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInvoice();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With nested scrolling off, the fare list scrolls together with its parent instead of
        // separately.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result code for request 1001 leads to retryPayment, including when the user
            // leaves the payment screen without paying.
            case 1001:
                retryPayment();
                break;
            default:
                break;
        }
    }

    /**
     * Required by the OnClickListener interface declared in BaseFragment. Nothing in this class
     * registers the fragment as a click listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The request starts before the layout is inflated. Its callback fills the views bound
        // below.
        loadInvoice();
        View view = inflater.inflate(R.layout.fragment_invoice, container,
                false);
        paymentImage = (ImageView) view.findViewById(R.id.ivPaymentImage);
        paymentWith = (TextView) view.findViewById(R.id.tvPaymentWith);
        invoiceNumber = (TextView) view.findViewById(R.id.tvInvoiceNumber);
        tripType = (MyFontTextViewMedium) view.findViewById(R.id.tvInvoiceTripType);
        minFareLabel = (MyFontTextView) view.findViewById(R.id.tvInvoiceMinFareApplied);
        distance = (TextView) view.findViewById(R.id.tvInvoiceDistance);
        tripTime = (TextView) view.findViewById(R.id.tvInvoiceTripTime);
        total = (TextView) view.findViewById(R.id.tvInvoiceTotal);
        totalText = (TextView) view.findViewById(R.id.tvTotalText);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvInvoice);
        return view;

    }
}
