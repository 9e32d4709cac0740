package com.jalnoria.eber.data.preferences;

import com.jalnoria.eber.data.model.CorporateDetail;
import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.data.model.Language;

import java.util.ArrayList;

/**
 * Process-wide holder for the current trip. One eager instance is shared by all callers, and
 * values persist until set again or reset.
 */
public class TripSession {

    private static TripSession INSTANCE = new TripSession();

    /**
     * Null before the first reset and empty after it, so a check for an active request must handle
     * both.
     */
    private String requestId;
    private int requestStatus;

    private String pickupAddress;
    private int pickupCityId;
    private String pickupZone;

    private String dropAddress;
    private String dropCity;
    /**
     * Holds whole units only, unlike the double distances; LocationSession.clearDestination also
     * sets it to 0.
     */
    private int freeDistance;
    /**
     * Changed only through setCancelled and reset; nothing here ties it to requestStatus.
     */
    private boolean cancelled;

    private double estimatedDistance;
    private int tripCount;
    private int stopCount;
    /**
     * Nothing here keeps currentStop within stopCount or the size of stops; callers must check
     * bounds.
     */
    private int currentStop;
    /**
     * Null until setStops runs and again after reset, so check before iterating.
     */
    private ArrayList<Country> stops;

    /**
     * Fare parts are stored as given; no method here derives totalFare, balanceDue or
     * estimatedFare from the others.
     */
    private double estimatedFare;
    private double totalFare;
    private double waitingFare;
    private double timeFare;
    private double distanceFare;
    private double minFare;
    private double maxFare;
    private double baseFare;
    private double discount;
    private double tax;
    /**
     * This is independent of surgeApplied. The multiplier survives reset while the flag is
     * cleared, so check isSurgeApplied before using it.
     */
    private double surgeMultiplier;
    private boolean surgeApplied;
    private double walletUsed;
    private double tip;
    private double balanceDue;
    private String currencySymbol;

    private String providerName;
    private String providerPhone;
    private String providerImage;
    private String providerEmail;
    private boolean online;
    private int cancelCount;

    private String serviceType;
    private String serviceTypeName;
    private String carModel;
    private String carColor;
    private int carCapacity;
    private int seatCount;
    private int passengerLimit;
    private CorporateDetail vehicle;

    private boolean cashAllowed;
    private String paymentMethod;
    private int paymentMethodId;
    /**
     * Allocated once and never replaced; setCards and reset change only its contents. As a result,
     * getCards never returns null and all callers share this one list.
     */
    private ArrayList<Language> cards = new ArrayList<>();
    private String couponCode;
    private int ratingCount;

    private String invoiceNote;
    private int cancelReasonId;

    /**
     * Private so getInstance stays the only source of the shared instance.
     */
    private TripSession() {
    }

    public static TripSession getInstance() {
        return INSTANCE;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public int getPassengerLimit() {
        return passengerLimit;
    }

    public int getCarCapacity() {
        return carCapacity;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public String getProviderEmail() {
        return providerEmail;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public boolean isOnline() {
        return online;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public double getMinFare() {
        return minFare;
    }

    public double getMaxFare() {
        return maxFare;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public int getFreeDistance() {
        return freeDistance;
    }

    public double getTimeFare() {
        return timeFare;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * Returns the live list, not a copy. A caller's changes show up for everyone and last until
     * setCards or reset.
     */
    public ArrayList<Language> getCards() {
        return cards;
    }

    // Surge multiplier, waiting fare and vehicle are deliberately kept
    public void reset() {
        // Any new field must be cleared here as well, or its value carries into the next trip.
        requestId = "";
        // Strings become empty rather than null here, but before any reset these getters still
        // return null.
        providerName = "";
        providerPhone = "";
        providerImage = "";
        providerEmail = "";
        serviceType = "";
        serviceTypeName = "";
        carModel = "";
        carColor = "";
        carCapacity = 0;
        seatCount = 0;
        passengerLimit = 0;
        estimatedFare = 0;
        totalFare = 0;
        discount = 0;
        tax = 0;
        paymentMethod = "";
        paymentMethodId = 0;
        couponCode = "";
        tip = 0;
        ratingCount = 0;
        balanceDue = 0;
        invoiceNote = "";
        cancelReasonId = 0;
        walletUsed = 0;
        requestStatus = 0;
        pickupAddress = "";
        dropAddress = "";
        dropCity = "";
        pickupCityId = 0;
        pickupZone = "";
        estimatedDistance = 0;
        online = false;
        cancelCount = 0;
        minFare = 0;
        maxFare = 0;
        baseFare = 0;
        distanceFare = 0;
        freeDistance = 0;
        timeFare = 0;
        currencySymbol = "";
        cashAllowed = false;
        // Cleared in place so lists already handed out by getCards empty too.
        cards.clear();
        cancelled = false;
        tripCount = 0;
        stopCount = 0;
        // Set to null rather than emptied, unlike cards.
        stops = null;
        currentStop = 0;
        surgeApplied = false;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public double getWaitingFare() {
        return waitingFare;
    }

    public int getCurrentStop() {
        return currentStop;
    }

    public void setEstimatedDistance(double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public void setCurrentStop(int currentStop) {
        this.currentStop = currentStop;
    }

    public void setVehicle(CorporateDetail vehicle) {
        this.vehicle = vehicle;
    }

    public void setPickupZone(String pickupZone) {
        this.pickupZone = pickupZone;
    }

    public void setStops(ArrayList<Country> stops) {
        this.stops = stops;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isSurgeApplied() {
        return surgeApplied;
    }

    public ArrayList<Country> getStops() {
        return stops;
    }

    public void setWalletUsed(double walletUsed) {
        this.walletUsed = walletUsed;
    }

    public void setStopCount(int stopCount) {
        this.stopCount = stopCount;
    }

    public void setDropCity(String dropCity) {
        this.dropCity = dropCity;
    }

    /**
     * Copies into the existing list, so references from an earlier getCards call see the new
     * cards. Passing getCards() itself leaves the list empty because clear runs first. Passing
     * null throws NullPointerException from addAll.
     */
    public void setCards(ArrayList<Language> cards) {
        this.cards.clear();
        this.cards.addAll(cards);
    }

    public void setCashAllowed(boolean cashAllowed) {
        this.cashAllowed = cashAllowed;
    }

    public CorporateDetail getVehicle() {
        return vehicle;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public void setTripCount(int tripCount) {
        this.tripCount = tripCount;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getStopCount() {
        return stopCount;
    }

    public void setBalanceDue(double balanceDue) {
        this.balanceDue = balanceDue;
    }

    public void setPickupCityId(int pickupCityId) {
        this.pickupCityId = pickupCityId;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setSurgeApplied(boolean surgeApplied) {
        this.surgeApplied = surgeApplied;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setInvoiceNote(String invoiceNote) {
        this.invoiceNote = invoiceNote;
    }

    public int getTripCount() {
        return tripCount;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setCancelReasonId(int cancelReasonId) {
        this.cancelReasonId = cancelReasonId;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setEstimatedFare(double estimatedFare) {
        this.estimatedFare = estimatedFare;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isCashAllowed() {
        return cashAllowed;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public void setPassengerLimit(int passengerLimit) {
        this.passengerLimit = passengerLimit;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public int getPickupCityId() {
        return pickupCityId;
    }

    public void setMaxFare(double maxFare) {
        this.maxFare = maxFare;
    }

    public void setCarCapacity(int carCapacity) {
        this.carCapacity = carCapacity;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDropCity() {
        return dropCity;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDistanceFare(double distanceFare) {
        this.distanceFare = distanceFare;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setTimeFare(double timeFare) {
        this.timeFare = timeFare;
    }

    public void setFreeDistance(int freeDistance) {
        this.freeDistance = freeDistance;
    }

    public void setProviderImage(String providerImage) {
        this.providerImage = providerImage;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public void setProviderEmail(String providerEmail) {
        this.providerEmail = providerEmail;
    }

    public double getWalletUsed() {
        return walletUsed;
    }

    public void setWaitingFare(double waitingFare) {
        this.waitingFare = waitingFare;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getCancelReasonId() {
        return cancelReasonId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getInvoiceNote() {
        return invoiceNote;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public double getTip() {
        return tip;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public double getBalanceDue() {
        return balanceDue;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTax() {
        return tax;
    }

    public double getEstimatedFare() {
        return estimatedFare;
    }
}
