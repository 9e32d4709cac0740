/*
 * Declares the server endpoints as a Retrofit interface whose implementation comes from passing it
 * to Retrofit.create, for example on the instance from ApiClient.getRetrofit. Each method returns
 * a Call that does nothing until it is executed or enqueued. Paths are resolved against the
 * Retrofit base URL. Most methods POST a prebuilt RequestBody tagged as UTF-8 JSON and decode the
 * reply into a response class with Gson. Three multipart methods take a file part plus a map of
 * form fields, and three GET methods pass a query map and return the raw ResponseBody. Many
 * unrelated calls share ReferralResponse as their reply type.
 */
package com.jalnoria.eber.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import com.jalnoria.eber.data.model.Document;
import com.jalnoria.eber.data.response.AllEmergencyContactsResponse;
import com.jalnoria.eber.data.response.CardsResponse;
import com.jalnoria.eber.data.response.ConfigResponse;
import com.jalnoria.eber.data.response.CountriesResponse;
import com.jalnoria.eber.data.response.CreateTripResponse;
import com.jalnoria.eber.data.response.DestinationResponse;
import com.jalnoria.eber.data.response.DocumentResponse;
import com.jalnoria.eber.data.response.ETAResponse;
import com.jalnoria.eber.data.response.EmergencyContactResponse;
import com.jalnoria.eber.data.response.FavouriteDriverResponse;
import com.jalnoria.eber.data.response.InvoiceResponse;
import com.jalnoria.eber.data.response.LanguageResponse;
import com.jalnoria.eber.data.response.PromoResponse;
import com.jalnoria.eber.data.response.ProviderDetailResponse;
import com.jalnoria.eber.data.response.ReferralResponse;
import com.jalnoria.eber.data.response.SaveAddressResponse;
import com.jalnoria.eber.data.response.ScheduledTripsResponse;
import com.jalnoria.eber.data.response.TripHistoryDetailResponse;
import com.jalnoria.eber.data.response.TripHistoryResponse;
import com.jalnoria.eber.data.response.TripPathResponse;
import com.jalnoria.eber.data.response.TripResponse;
import com.jalnoria.eber.data.response.TypesResponse;
import com.jalnoria.eber.data.response.UserDetailResponse;
import com.jalnoria.eber.data.response.OtpResponse;
import com.jalnoria.eber.data.response.WalletDetail;
import com.jalnoria.eber.data.response.WalletHistoryResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ApiService {

    /**
     * Retrofit applies the declared Content-Type to the body it sends. A RequestBody built with
     * another media type, such as one from ApiClient.toJsonBody, still goes out as
     * application/json.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("userslogin")
    Call<UserDetailResponse> login(@Body RequestBody loginData);

    @POST("userregister")
    @Multipart
    Call<UserDetailResponse> registerUser(
            @Part MultipartBody.Part profile,
            @PartMap Map<String, RequestBody> map);


    /**
     * A returned Call can be executed only once; to send the same request again, clone it.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("usergettripstatus")
    Call<TripResponse> getTripStatus(@Body RequestBody currentTrip);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_info")
    Call<ProviderDetailResponse> getProviderInfo(@Body RequestBody providerRequest);

    @POST("canceltrip")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> cancelTrip(@Body RequestBody cancel);

    /**
     * Takes no arguments, so every call sends the identical request to country_list, and no body
     * is attached despite the JSON header.
     */
    @GET("country_list")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<CountriesResponse> getCountryList();

    @POST("typelist_selectedcountrycity")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TypesResponse> getTypeListSelectedCountryCity(@Body RequestBody typesLocation);

    @POST("logout")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> logout(@Body RequestBody logout);

    @POST("userhistory")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripHistoryResponse> getUserHistory(@Body RequestBody history);

    /**
     * Gson fills ETAResponse from the reply, and any field missing from the JSON keeps its default
     * value.
     */
    @POST("getfareestimate")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ETAResponse> getFareEstimate(@Body RequestBody estimate);

    @POST("apply_promo_code")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<PromoResponse> applyPromoCode(@Body RequestBody promo);

    @POST("getnearbyprovider")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ProviderDetailResponse> getNearbyProviders(@Body RequestBody nearbyProvider);

    @POST("apply_referral_code")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> applyReferralCode(@Body RequestBody applyReferral);

    /**
     * The card list is also fetched with a POST, because the request carries a JSON body that a
     * GET here could not send.
     */
    @POST("cards")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<CardsResponse> getCards(@Body RequestBody cardsList);

    @POST("addcard")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> addCard(@Body RequestBody addCard);

    @POST("delete_card")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> deleteCard(@Body RequestBody deleteCard);

    @POST("getfuturetrip")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ScheduledTripsResponse> getFutureTrips(@Body RequestBody futureTrip);

    @POST("usersetdestination")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<DestinationResponse> setDestination(@Body RequestBody destination);

    @POST("userchangepaymenttype")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> changePaymentType(@Body RequestBody paymentType);

    @POST("updateuserdevicetoken")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> updateDeviceToken(@Body RequestBody uploadDevice);

    @POST("forgotpassword")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> forgotPassword(@Body RequestBody forgotPassword);

    /**
     * Has the same multipart shape as registerUser but posts to userupdate, and it also decodes
     * into UserDetailResponse.
     */
    @POST("userupdate")
    @Multipart
    Call<UserDetailResponse> updateUser(
            @Part MultipartBody.Part profile,
            @PartMap Map<String, RequestBody> map);

    @POST("get_user_setting_detail")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ConfigResponse> getUserSettings(@Body RequestBody configuration);

    /**
     * OtpResponse is shared with checkUserRegistered and getOtp, so changes to that class affect
     * all three calls.
     */
    @POST("verification")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<OtpResponse> verifyAccount(@Body RequestBody verifyAccount);

    /**
     * Each map entry becomes a URL-encoded query parameter, so key k with value v yields ?k=v. The
     * reply stays a raw ResponseBody because no model class is named, so callers parse the JSON
     * themselves and must close the body.
     */
    @GET("api/geocode/json")
    Call<ResponseBody> getGeocode(@QueryMap Map<String, String> map);

    /**
     * Uses the same query-map mechanics and raw ResponseBody as getGeocode, against the
     * api/directions/json path.
     */
    @GET("api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> map);

    /**
     * Uses the same query-map mechanics as getGeocode, against api/distancematrix/json, and its
     * body must likewise be read and closed by the caller.
     */
    @GET("api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap Map<String, String> map);

    @POST("usergiverating")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> giveRating(@Body RequestBody rating);

    @POST("usertripdetail")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripHistoryDetailResponse> getTripDetail(@Body RequestBody tripDetail);

    @POST("card_selection")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> selectCard(@Body RequestBody selectCard);

    @POST("getuserinvoice")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<InvoiceResponse> getUserInvoice(@Body RequestBody invoice);

    @POST("createtrip")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<CreateTripResponse> createTrip(@Body RequestBody createTripRequest);

    @POST("remove_promo_code")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> removePromoCode(@Body RequestBody removePromoCode);

    /**
     * Multipart like registerUser, except the reply is decoded straight into the Document model
     * rather than into a wrapper response.
     */
    @POST("uploaduserdocument")
    @Multipart
    Call<Document> uploadUserDocument(
            @Part MultipartBody.Part userDocument, @PartMap Map<String, RequestBody> map);

    @POST("getuserdocument")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<DocumentResponse> getUserDocument(@Body RequestBody userDocument);


    /**
     * This is a POST with a JSON body like the others. tripId is only the parameter's name; the
     * caller must still build the full RequestBody.
     */
    @POST("getgooglemappath")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripPathResponse> getGoogleMapPath(@Body RequestBody tripId);

    @POST("get_wallet_history")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody walletHistoryRequest);

    @POST("change_user_wallet_status")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> changeWalletStatus(@Body RequestBody request);

    /**
     * Unlike most wallet calls, which return ReferralResponse, this one decodes into WalletDetail.
     */
    @POST("add_wallet_amount")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<WalletDetail> addWalletAmount(@Body RequestBody addWalletAmount);

    @POST("pay_payment")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> payPayment(@Body RequestBody request);

    @POST("pay_pending_payment")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> payPendingPayment(@Body RequestBody request);

    @POST("user_submit_invoice")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> submitInvoice(@Body RequestBody request);

    @POST("set_home_address")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> setHomeAddress(@Body RequestBody request);

    @POST("get_home_address")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<SaveAddressResponse> getHomeAddress(@Body RequestBody request);

    @POST("getlanguages")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<LanguageResponse> getLanguages(@Body RequestBody request);

    @POST("check_user_registered")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<OtpResponse> checkUserRegistered(@Body RequestBody request);

    @POST("get_otp")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<OtpResponse> getOtp(@Body RequestBody request);

    @POST("update_password")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> updatePassword(@Body RequestBody request);

    @POST("remove_favourite_driver")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> removeFavouriteDriver(@Body RequestBody request);

    /**
     * FavouriteDriverResponse is also the reply type of getAllDriverList, so both lists decode
     * through the same class.
     */
    @POST("get_favourite_driver")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<FavouriteDriverResponse> getFavouriteDrivers(@Body RequestBody request);

    @POST("add_favourite_driver")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> addFavouriteDriver(@Body RequestBody request);

    @POST("user_accept_reject_corporate_request")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> respondCorporateRequest(@Body RequestBody request);

    /**
     * Has the same JSON POST shape as the other calls; only the path twilio_voice_call and the
     * body contents distinguish it.
     */
    @POST("twilio_voice_call")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> makeTwilioVoiceCall(@Body RequestBody request);

    @POST("get_all_driver_list")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<FavouriteDriverResponse> getAllDriverList(@Body RequestBody request);

    @POST("get_user_referal_credit")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> getReferralCredit(@Body RequestBody request);

    @POST("get_emergency_contact_list")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody request);

    /**
     * Add and update both decode into EmergencyContactResponse, while delete and send-SMS use
     * ReferralResponse.
     */
    @POST("add_emergency_contact")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<EmergencyContactResponse> addEmergencyContact(@Body RequestBody request);

    @POST("update_emergency_contact")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<EmergencyContactResponse> updateEmergencyContact(@Body RequestBody request);

    @POST("delete_emergency_contact")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> deleteEmergencyContact(@Body RequestBody request);

    /**
     * Posts to send_sms_to_emergency_contact and expects only the shared ReferralResponse reply
     * back.
     */
    @POST("send_sms_to_emergency_contact")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ReferralResponse> sendSmsToEmergencyContact(@Body RequestBody request);
}
