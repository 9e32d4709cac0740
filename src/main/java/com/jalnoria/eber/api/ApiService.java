package com.jalnoria.eber.api;

import c.ab;
import c.ad;
import c.w;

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

import e.b_2;
import e.b.a_2;
import e.b.f;
import e.b.k;
import e.b.l;
import e.b.o;
import e.b.q;
import e.b.r;
import e.b.u;

import java.util.Map;

/**
 * Every path below is relative and has no leading slash. It is resolved against whichever base
 * address the client was built with.
 */
public interface ApiService {

    /**
     * This header fixes the content type as JSON in UTF-8. The body is passed in already built.
     * The same header string repeats on almost every method, so changing it means changing each
     * copy.
     */
    @k(a = "Content-Type:application/json;charset=UTF-8")
    @o(a = "userslogin")
    b_2<UserDetailResponse> login(@a_2 ab loginData);

    /**
     * Takes one file part, such as one from ApiClient.createFilePart, plus a map of extra values.
     * It carries no JSON header. Login, registration and updateUser all decode into
     * UserDetailResponse.
     */
    @o(a = "userregister")
    @l
    b_2<UserDetailResponse> registerUser(
            @q w.b_2 profile,
            @r Map<String, ab> map);


    @k(a = "Content-Type:application/json;charset=UTF-8")
    @o(a = "usergettripstatus")
    b_2<TripResponse> getTripStatus(@a_2 ab currentTrip);

    /**
     * getProviderInfo and getNearbyProviders share ProviderDetailResponse, so a field added for
     * one appears in both.
     */
    @k(a = "Content-Type:application/json;charset=UTF-8")
    @o(a = "get_provider_info")
    b_2<ProviderDetailResponse> getProviderInfo(@a_2 ab providerRequest);

    /**
     * Many actions here share ReferralResponse as their result type: cancel, logout, card changes,
     * payments, ratings, address and password updates, and more. Changing that class affects all
     * of them.
     */
    @o(a = "canceltrip")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> cancelTrip(@a_2 ab cancel);

    /**
     * This is the only request that takes no argument. It still sends the JSON header.
     */
    @f(a = "country_list")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<CountriesResponse> getCountryList();

    @o(a = "typelist_selectedcountrycity")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<TypesResponse> getTypeListSelectedCountryCity(@a_2 ab typesLocation);

    @o(a = "logout")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> logout(@a_2 ab logout);

    @o(a = "userhistory")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<TripHistoryResponse> getUserHistory(@a_2 ab history);

    @o(a = "getfareestimate")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ETAResponse> getFareEstimate(@a_2 ab estimate);

    @o(a = "apply_promo_code")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<PromoResponse> applyPromoCode(@a_2 ab promo);

    @o(a = "getnearbyprovider")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ProviderDetailResponse> getNearbyProviders(@a_2 ab nearbyProvider);

    @o(a = "apply_referral_code")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> applyReferralCode(@a_2 ab applyReferral);

    @o(a = "cards")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<CardsResponse> getCards(@a_2 ab cardsList);

    @o(a = "addcard")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> addCard(@a_2 ab addCard);

    @o(a = "delete_card")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> deleteCard(@a_2 ab deleteCard);

    @o(a = "getfuturetrip")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ScheduledTripsResponse> getFutureTrips(@a_2 ab futureTrip);

    @o(a = "usersetdestination")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<DestinationResponse> setDestination(@a_2 ab destination);

    @o(a = "userchangepaymenttype")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> changePaymentType(@a_2 ab paymentType);

    @o(a = "updateuserdevicetoken")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> updateDeviceToken(@a_2 ab uploadDevice);

    @o(a = "forgotpassword")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> forgotPassword(@a_2 ab forgotPassword);

    /**
     * Same shape as registerUser: one file part plus a map of values, without the JSON header.
     */
    @o(a = "userupdate")
    @l
    b_2<UserDetailResponse> updateUser(
            @q w.b_2 profile,
            @r Map<String, ab> map);

    @o(a = "get_user_setting_detail")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ConfigResponse> getUserSettings(@a_2 ab configuration);

    /**
     * verifyAccount, checkUserRegistered and getOtp all decode into OtpResponse.
     */
    @o(a = "verification")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<OtpResponse> verifyAccount(@a_2 ab verifyAccount);

    /**
     * These three take their arguments as a string map rather than a body, and send no header.
     * They return the raw body type, so callers parse the result themselves. Their paths start
     * with "api/", unlike the other endpoints.
     */
    @f(a = "api/geocode/json")
    b_2<ad> getGeocode(@u Map<String, String> map);

    @f(a = "api/directions/json")
    b_2<ad> getDirections(@u Map<String, String> map);

    @f(a = "api/distancematrix/json")
    b_2<ad> getDistanceMatrix(@u Map<String, String> map);

    @o(a = "usergiverating")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> giveRating(@a_2 ab rating);

    @o(a = "usertripdetail")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<TripHistoryDetailResponse> getTripDetail(@a_2 ab tripDetail);

    @o(a = "card_selection")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> selectCard(@a_2 ab selectCard);

    @o(a = "getuserinvoice")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<InvoiceResponse> getUserInvoice(@a_2 ab invoice);

    @o(a = "createtrip")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<CreateTripResponse> createTrip(@a_2 ab createTripRequest);

    @o(a = "remove_promo_code")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> removePromoCode(@a_2 ab removePromoCode);

    /**
     * Returns a bare Document, while getUserDocument returns DocumentResponse. The two calls
     * decode different shapes.
     */
    @o(a = "uploaduserdocument")
    @l
    b_2<Document> uploadUserDocument(
            @q w.b_2 userDocument, @r Map<String, ab> map);

    @o(a = "getuserdocument")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<DocumentResponse> getUserDocument(@a_2 ab userDocument);


    @o(a = "getgooglemappath")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<TripPathResponse> getGoogleMapPath(@a_2 ab tripId);

    @o(a = "get_wallet_history")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<WalletHistoryResponse> getWalletHistory(@a_2 ab walletHistoryRequest);

    @o(a = "change_user_wallet_status")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> changeWalletStatus(@a_2 ab request);

    /**
     * Returns WalletDetail directly, while getWalletHistory returns WalletHistoryResponse.
     */
    @o(a = "add_wallet_amount")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<WalletDetail> addWalletAmount(@a_2 ab addWalletAmount);

    @o(a = "pay_payment")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> payPayment(@a_2 ab request);

    @o(a = "pay_pending_payment")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> payPendingPayment(@a_2 ab request);

    @o(a = "user_submit_invoice")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> submitInvoice(@a_2 ab request);

    @o(a = "set_home_address")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> setHomeAddress(@a_2 ab request);

    @o(a = "get_home_address")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<SaveAddressResponse> getHomeAddress(@a_2 ab request);

    @o(a = "getlanguages")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<LanguageResponse> getLanguages(@a_2 ab request);

    @o(a = "check_user_registered")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<OtpResponse> checkUserRegistered(@a_2 ab request);

    @o(a = "get_otp")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<OtpResponse> getOtp(@a_2 ab request);

    @o(a = "update_password")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> updatePassword(@a_2 ab request);

    @o(a = "remove_favourite_driver")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> removeFavouriteDriver(@a_2 ab request);

    /**
     * getFavouriteDrivers and getAllDriverList both decode into FavouriteDriverResponse.
     */
    @o(a = "get_favourite_driver")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<FavouriteDriverResponse> getFavouriteDrivers(@a_2 ab request);

    @o(a = "add_favourite_driver")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> addFavouriteDriver(@a_2 ab request);

    @o(a = "user_accept_reject_corporate_request")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> respondCorporateRequest(@a_2 ab request);

    @o(a = "twilio_voice_call")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> makeTwilioVoiceCall(@a_2 ab request);

    @o(a = "get_all_driver_list")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<FavouriteDriverResponse> getAllDriverList(@a_2 ab request);

    @o(a = "get_user_referal_credit")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> getReferralCredit(@a_2 ab request);

    @o(a = "get_emergency_contact_list")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<AllEmergencyContactsResponse> getEmergencyContacts(@a_2 ab request);

    /**
     * Adding and updating a contact return EmergencyContactResponse. Deleting one and sending SMS
     * return ReferralResponse.
     */
    @o(a = "add_emergency_contact")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<EmergencyContactResponse> addEmergencyContact(@a_2 ab request);

    @o(a = "update_emergency_contact")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<EmergencyContactResponse> updateEmergencyContact(@a_2 ab request);

    @o(a = "delete_emergency_contact")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> deleteEmergencyContact(@a_2 ab request);

    @o(a = "send_sms_to_emergency_contact")
    @k(a = "Content-Type:application/json;charset=UTF-8")
    b_2<ReferralResponse> sendSmsToEmergencyContact(@a_2 ab request);
}
