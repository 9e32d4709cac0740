/*
 * Post-trip rating screen. onCreateView binds the views, and onActivityCreated fills in the trip
 * time, distance, driver name and photo from the trip session and wires up two clicks. The done
 * button sends the rating and review only when a rating has been chosen; on success it marks the
 * trip session and returns to the map. The favourite row calls the add or remove endpoint
 * according to the session's provider-favourite flag, and flips that flag and redraws the icon
 * only after the server accepts the change. Each of the three requests opens a progress dialog and
 * hides it in both its success and failure callbacks.
 */
package com.jalnoria.eber.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.api.ResponseValidator;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.utils.DialogUtils;
import com.jalnoria.eber.utils.GlideApp;
import com.jalnoria.eber.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment, so `activity` is already set when onActivityCreated and the request
 * methods use it.
 */
public class FeedbackFragment extends BaseFragment {

    private MyFontEdittextView comment;
    private MyFontButton doneButton;
    private ImageView driverImage;
    private ImageView favouriteIcon;
    private RatingBar ratingBar;
    private MyFontTextView driverName;
    private MyFontTextView tripDistance;
    private MyFontTextView tripTime;
    private LinearLayout favouriteLayout;

    /**
     * Posts user_id, token and provider_id to the add-favourite endpoint while a progress dialog
     * is shown. The local flag changes only when the server reports success.
     */
    private void addFavourite(String providerId) {
        DialogUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",
                    activity.preferences.getUserId());
            jsonObject.put("token",
                    activity.preferences.getToken());
            jsonObject.put("provider_id", providerId);

            ApiClient.getRetrofit().create(ApiService.class).addFavouriteDriver(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {

                    // The dialog is hidden before anything else, so it also closes when the
                    // validator rejects the response.
                    DialogUtils.hideCustomProgressDialog();
                    if (ResponseValidator.getInstance().isSuccessful(response)) {

                        if (response.body().isSuccess()) {
                            // Only now does the flag become true. The next tap on the favourite
                            // row reads it and chooses removeFavourite.
                            TripSession.getInstance().setProviderFavourite(true);
                            updateFavouriteIcon();
                        } else {
                            // On a refused request the flag and icon keep their previous state.
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(FeedbackFragment.class.getSimpleName(), t);
                    // A network failure leaves the flag and icon unchanged, so the user can simply
                    // tap again.
                    DialogUtils.hideCustomProgressDialog();
                }
            });

        } catch (JSONException e) {

            LogUtils.logError("FeedbackFragment", e);
        }
    }

    private void updateFavouriteIcon() {
        // Favourite state is kept in TripSession's provider-favourite flag. A filled icon means true
        // and an outlined icon means false.
        if (TripSession.getInstance().isProviderFavourite()) {
            favouriteIcon.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_favorite_fill));
        } else {
            favouriteIcon.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_favorite_strock));
        }
    }

    /**
     * Mirrors addFavourite with the same body fields, but calls the remove endpoint and clears the
     * flag on success.
     */
    private void removeFavourite(String providerId) {
        DialogUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",
                    activity.preferences.getUserId());
            jsonObject.put("token",
                    activity.preferences.getToken());
            jsonObject.put("provider_id", providerId);
            ApiClient.getRetrofit().create(ApiService.class).removeFavouriteDriver(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {

                    DialogUtils.hideCustomProgressDialog();
                    if (ResponseValidator.getInstance().isSuccessful(response)) {

                        if (response.body().isSuccess()) {
                            TripSession.getInstance().setProviderFavourite(false);
                            updateFavouriteIcon();
                        } else {
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });

        } catch (JSONException e) {

            LogUtils.logError("FeedbackFragment", e);
        }
    }


    /**
     * Sends the user, trip, review text, star rating and token to the rating endpoint. In this
     * class it is reached only from onClick, after a non-zero rating has been checked.
     */
    public void submitFeedback() {
        DialogUtils.showCustomProgressDialog(activity, activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",
                    activity.preferences.getUserId());
            jsonObject.put("trip_id",
                    activity.preferences.getTripId());
            // The review may be an empty string; it is sent as typed.
            jsonObject.put("review", comment.getText().toString());
            // RatingBar returns a float, so the value goes out as a number such as 4.0 rather than
            // an integer.
            jsonObject.put("rating", ratingBar.getRating());
            jsonObject.put("token",
                    activity.preferences.getToken());
            ApiClient.getRetrofit().create(ApiService.class).giveRating(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<ReferralResponse>() {
                @Override
                public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {

                    DialogUtils.hideCustomProgressDialog();
                    if (ResponseValidator.getInstance().isSuccessful(response)) {

                        if (response.body().isSuccess()) {
                            // Status 2 is written to the activity's trip session before switching
                            // screens, so the map fragment sees the updated status.
                            activity.tripSession
                                    .setRequestStatus(2);
                            activity.showMapFragment();

                        } else {
                            DialogUtils.showError(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReferralResponse> call, Throwable t) {
                    LogUtils.logError(FeedbackFragment.class.getSimpleName(), t);
                    DialogUtils.hideCustomProgressDialog();
                }
            });

        } catch (JSONException e) {

            LogUtils.logError("FeedbackFragment", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarStyle(true, R.drawable.toolbar_bg_rounded, R.dimen.toolbar_elevation);
        activity.dismissProgressDialog();
        // Sets the feedback-mode preference every time this screen appears. Nothing in this class
        // clears it.
        activity.preferences.setFeedbackMode(true);
        activity.setToolbarTitle(activity.getResources().getString(
                R.string.text_feed_back));
        // With a session total time of 12, this shows the formatted 12, a space, then the minutes
        // unit string.
        tripTime.setText(activity.responseValidator.numberFormat.format(TripSession.getInstance().getTotalTime()) + " "
                + activity.getResources().getString(R.string.text_unit_mins));
        // InvoiceFragment stores the trip's distance and unit into these session fields. So this
        // line shows that distance followed by the distance unit.
        tripDistance.setText(activity.responseValidator.numberFormat.format(TripSession.getInstance().getTripDistance()) + " " + DialogUtils.getDistanceUnit(activity, TripSession.getInstance().getUnit()));
        doneButton.setOnClickListener(this);
        // The driver photo is requested at 200×200 and cropped to a circle. The ellipse drawable
        // shows while it loads and also when the load fails.
        GlideApp.with(activity).load(activity.tripSession.getProviderImage()).override(200, 200).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).circleCrop().into(driverImage);
        // The display name is the driver's first and last name joined by a single space.
        driverName.setText(activity.tripSession.getProviderFirstName() + " " + activity.tripSession.getProviderLastName());
        // Draws the icon from the current session flag before the toggle listener exists, so the
        // first frame matches the stored state.
        updateFavouriteIcon();
        // toggles the driver between favourite and not favourite
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TripSession.getInstance().isProviderFavourite()) {
                    // The session flag decides which call runs. Both calls send the trip's
                    // provider id.
                    removeFavourite(TripSession.getInstance().getProviderId());
                } else {
                    addFavourite(TripSession.getInstance().getProviderId());
                }
            }
        });
    }

    /**
     * Only the done button is registered with this listener (see onActivityCreated), so every
     * other id falls through to the empty default.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnFeedBackDone:

                // A rating of 0 means no star was chosen. In that case a toast asks for a rating
                // and no request is sent.
                if (ratingBar.getRating() != 0) {

                    submitFeedback();
                } else {

                    DialogUtils.showToast(activity.getResources().getString(R.string.msg_give_ratting), activity);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Only inflates the layout and binds views. The views are filled in onActivityCreated, and
     * every field here stays null until this method has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container,
                false);
        tripDistance = (MyFontTextView) view.findViewById(R.id.tvTripDistance);
        tripTime = (MyFontTextView) view.findViewById(R.id.tvTripTime);
        driverImage = (ImageView) view.findViewById(R.id.ivDriverImage);
        comment = (MyFontEdittextView) view.findViewById(R.id.etComment);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        driverName = (MyFontTextView) view.findViewById(R.id.tvDriverFullName);
        doneButton = (MyFontButton) view.findViewById(R.id.btnFeedBackDone);
        favouriteIcon = (ImageView) view.findViewById(R.id.ivFavourites);
        favouriteLayout = (LinearLayout) view.findViewById(R.id.llFavourite);

        return view;
    }

}
