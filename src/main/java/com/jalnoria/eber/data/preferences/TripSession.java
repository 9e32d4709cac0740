/*
 * Holds the state of the current ride request in one object shared by the whole app. That state
 * covers identifiers and status codes, pickup and drop details, fare parts, driver and vehicle
 * details, and payment, tip and rating flags. Callers fill it field by field through setters and
 * read it back through getters; no method here computes or checks one field from another. reset
 * returns nearly every field to an empty value so the next request starts clean, and
 * LocationSession.clearDestination also writes freeDistance here. String fields read null before
 * their first set and "" after reset.
 */
package com.jalnoria.eber.data.preferences;

import com.jalnoria.eber.data.model.CorporateDetail;
import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.data.model.Language;

import java.util.ArrayList;

public class TripSession {

    /**
     * Created at class load and never reassigned in this class, so all callers share one instance
     * whose fields persist across screens until a setter or reset changes them.
     */
    private static TripSession INSTANCE = new TripSession();

    /**
     * Starts null like every String field here, but reset sets it to "", so code checking for a
     * missing request has to accept both null and empty.
     */
    private String requestId;
    /**
     * Int status codes such as this one, tripStatus and providerStatus are stored as given with no
     * range check, and reset puts each back to 0.
     */
    private int requestStatus;

    /**
     * Address text kept apart from LocationSession's sourceAddress and destAddress; neither class
     * updates the other, so the two copies can differ.
     */
    private String pickupAddress;
    private int pickupCityId;
    private String pickupZone;

    private String dropAddress;
    private String dropCity;
    /**
     * Whole-number distance. Besides reset, LocationSession.clearDestination sets it to 0, so
     * clearing the destination drops it while the rest of this trip state stays.
     */
    private int freeDistance;
    /**
     * Changed only through setCancelled and reset within this class; reset returns it to false.
     */
    private boolean cancelled;

    /**
     * Kept apart from tripDistance; nothing here copies one into the other.
     */
    private double estimatedDistance;
    private int tripCount;
    private int stopCount;
    /**
     * Nothing here keeps currentStop within stopCount; callers must check bounds.
     */
    private int currentStop;
    /**
     * Null until setCountries runs and again after reset, so check before iterating.
     */
    private ArrayList<Country> countries;

    /**
     * Each fare part is an independent double, and totalFare is never derived here from baseFare,
     * distanceFare, timeFare, waitingFare, tax or discount. Example: setting baseFare to 5 and
     * distanceFare to 10 leaves totalFare at whatever was last set, so every part shown must be
     * set on its own.
     */
    private double estimatedFare;
    private double totalFare;
    private double waitingFare;
    private double timeFare;
    private double distanceFare;
    /**
     * Stored bounds only; nothing checks that minFare is at most maxFare or keeps estimatedFare
     * between them.
     */
    private double minFare;
    private double maxFare;
    private double baseFare;
    private double discount;
    private double tax;
    private double tripDistance;
    private boolean providerFavourite;
    /**
     * Stored as given; like every amount here, balanceDue is never computed from the other fields.
     */
    private double walletUsed;
    private double tip;
    private double balanceDue;
    /**
     * Display symbol kept apart from currencyCode; reset empties both, and nothing keeps them
     * matching.
     */
    private String currencySymbol;

    private String providerName;
    private String providerPhone;
    private String providerImage;
    private String providerEmail;
    private boolean online;
    /**
     * online is a boolean, while isTripEnd, like isTripActive, isPromoUsed and isProviderRated, is
     * an int flag; reset returns all of them to false or 0.
     */
    private int isTripEnd;

    /**
     * serviceType and serviceTypeName are independent strings; setting one leaves the other as it
     * was.
     */
    private String serviceType;
    private String serviceTypeName;
    private String carModel;
    private String carColor;
    private int carCapacity;
    private int isTripActive;
    private int passengerLimit;
    /**
     * Stored by reference and left alone by reset, so getVehicle keeps returning the last vehicle
     * set until setVehicle replaces it.
     */
    private CorporateDetail vehicle;

    /**
     * Independent of paymentType and paymentMethod; setting any one of them does not update the
     * others.
     */
    private boolean cashAllowed;
    private String paymentMethod;
    private int paymentMethodId;
    /**
     * Created once and never replaced; setCards and reset change its contents in place, so a list
     * obtained from getCards stays live and sees later updates.
     */
    private ArrayList<Language> cards = new ArrayList<>();
    /**
     * couponCode and isPromoUsed are independent: storing a coupon does not mark a promo as used,
     * and promoBonus is stored on its own.
     */
    private String couponCode;
    private int ratingCount;

    private String invoiceNote;
    private int cancelReasonId;

    /**
     * providerName is a separate field, not built here from providerFirstName and
     * providerLastName, so each must be set for the screens that read it.
     */
    private String providerId;
    private String providerFirstName;
    private String providerLastName;
    private String providerCountryPhoneCode;
    /**
     * Display text of the driver's rating.
     */
    private String providerRating;
    /**
     * Numeric rating kept beside the text in providerRating; the two have separate setters and
     * nothing keeps them in step.
     */
    private double driverRating;
    private String carNumber;
    /**
     * Driver progress: 1 accepted, 2 started to pickup, 4 arrived, 6 trip started, 9 trip ended.
     */
    private int providerStatus;
    /**
     * Separate from requestId; reset empties both.
     */
    private String tripNumber;
    private int tripStatus;
    private int tripCancelStatus;
    /**
     * Trip coordinates as plain doubles, separate from the LatLng points in LocationSession;
     * neither class copies into the other, and LocationSession's clear methods leave these alone.
     */
    private double srcLatitude;
    private double srcLongitude;
    /**
     * Destination coordinates stay 0 while the trip has no destination.
     */
    private double destLatitude;
    private double destLongitude;
    /**
     * Distance unit: 1 kilometres, 0 miles.
     */
    private int unit;
    /**
     * Trip minutes: running total while driving, the trip's length once ended.
     */
    private int totalTime;
    /**
     * Seconds of paid waiting; negative while the free wait still runs.
     */
    private int totalWaitTime;
    /**
     * Rate stored as given; waitingFare is not derived here from it or from totalWaitTime.
     */
    private double priceForWaitingTime;
    private double cancellationFee;
    private String currencyCode;
    private boolean fixedRate;
    private String mapPinImageUrl;
    /**
     * 0 card, 1 cash.
     */
    private int paymentType;
    /**
     * Payment state at trip end: 0 not yet asked, 1 paid, 2 waiting for the user to pay.
     */
    private int paymentMode;
    private int paymentGatewayType;
    /**
     * Settlement amounts stored as given; nothing checks that payment, promoBonus, referralBonus,
     * cardPayment and walletUsed add up to totalFare.
     */
    private double payment;
    private double promoBonus;
    private double referralBonus;
    private double cardPayment;
    private int isPromoUsed;
    /**
     * Independent of tipStatus and tip; setting a tip amount changes neither flag.
     */
    private boolean allowTip;
    /**
     * 0 while no tip was given or refused, 1 after.
     */
    private int tipStatus;
    private int isProviderRated;

    /**
     * Private, so the only instance is INSTANCE.
     */
    private TripSession() {
    }

    /**
     * Returns the same object every time; there is no lazy creation, because INSTANCE is built at
     * class load.
     */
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

    public int getIsTripActive() {
        return isTripActive;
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

    public int getIsTripEnd() {
        return isTripEnd;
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

    /**
     * Reads 0 after reset and also after LocationSession.clearDestination.
     */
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
     * Returns the internal list itself, so edits made by the caller change the session's cards,
     * and later setCards or reset calls change what the caller holds.
     */
    public ArrayList<Language> getCards() {
        return cards;
    }

    // Trip distance, waiting fare and vehicle are deliberately kept
    public void reset() {
        // Strings go to "" rather than null, so after reset each cleared String getter returns
        // empty text.
        requestId = "";
        providerName = "";
        providerPhone = "";
        providerImage = "";
        providerEmail = "";
        serviceType = "";
        serviceTypeName = "";
        carModel = "";
        carColor = "";
        carCapacity = 0;
        isTripActive = 0;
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
        isTripEnd = 0;
        minFare = 0;
        maxFare = 0;
        baseFare = 0;
        distanceFare = 0;
        // This is the same field that LocationSession.clearDestination zeroes.
        freeDistance = 0;
        timeFare = 0;
        currencySymbol = "";
        cashAllowed = false;
        // Empties the existing list instead of making a new one, which keeps any reference handed
        // out by getCards valid.
        cards.clear();
        cancelled = false;
        tripCount = 0;
        stopCount = 0;
        // Unlike cards, this list is dropped rather than emptied, so a list a caller already got
        // from getCountries keeps its items after reset.
        countries = null;
        currentStop = 0;
        providerFavourite = false;
        providerId = "";
        providerFirstName = "";
        providerLastName = "";
        providerCountryPhoneCode = "";
        providerRating = "";
        driverRating = 0;
        carNumber = "";
        providerStatus = 0;
        tripNumber = "";
        tripStatus = 0;
        tripCancelStatus = 0;
        // All four coordinates go back to 0, the same value they hold before any setter runs.
        srcLatitude = 0;
        srcLongitude = 0;
        destLatitude = 0;
        destLongitude = 0;
        unit = 0;
        totalTime = 0;
        totalWaitTime = 0;
        priceForWaitingTime = 0;
        cancellationFee = 0;
        currencyCode = "";
        fixedRate = false;
        mapPinImageUrl = "";
        paymentType = 0;
        paymentMode = 0;
        paymentGatewayType = 0;
        payment = 0;
        promoBonus = 0;
        referralBonus = 0;
        cardPayment = 0;
        isPromoUsed = 0;
        allowTip = false;
        tipStatus = 0;
        isProviderRated = 0;
    }

    /**
     * Survives reset, so a value read right after reset can still belong to the previous trip.
     */
    public double getTripDistance() {
        return tripDistance;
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

    /**
     * Keeps the caller's list reference without copying, unlike setCards; later changes to that
     * list show through getCountries, and null is accepted.
     */
    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isProviderFavourite() {
        return providerFavourite;
    }

    public ArrayList<Country> getCountries() {
        return countries;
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
     * Copies elements into the kept list: clear runs first, then addAll. Passing null throws
     * NullPointerException after the list is already empty. Passing the list from getCards leaves
     * it empty, because clear wipes the source before addAll reads it.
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

    public void setProviderFavourite(boolean providerFavourite) {
        this.providerFavourite = providerFavourite;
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

    public void setIsTripActive(int isTripActive) {
        this.isTripActive = isTripActive;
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

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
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

    /**
     * Also called with 0 by LocationSession.clearDestination.
     */
    public void setFreeDistance(int freeDistance) {
        this.freeDistance = freeDistance;
    }

    public void setProviderImage(String providerImage) {
        this.providerImage = providerImage;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setTripDistance(double tripDistance) {
        this.tripDistance = tripDistance;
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

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderCountryPhoneCode() {
        return providerCountryPhoneCode;
    }

    public void setProviderCountryPhoneCode(String providerCountryPhoneCode) {
        this.providerCountryPhoneCode = providerCountryPhoneCode;
    }

    public String getProviderRating() {
        return providerRating;
    }

    public void setProviderRating(String providerRating) {
        this.providerRating = providerRating;
    }

    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public int getProviderStatus() {
        return providerStatus;
    }

    public void setProviderStatus(int providerStatus) {
        this.providerStatus = providerStatus;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    public void setTripCancelStatus(int tripCancelStatus) {
        this.tripCancelStatus = tripCancelStatus;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public void setMapPinImageUrl(String mapPinImageUrl) {
        this.mapPinImageUrl = mapPinImageUrl;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public void setPaymentGatewayType(int paymentGatewayType) {
        this.paymentGatewayType = paymentGatewayType;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public double getPromoBonus() {
        return promoBonus;
    }

    public void setPromoBonus(double promoBonus) {
        this.promoBonus = promoBonus;
    }

    public double getReferralBonus() {
        return referralBonus;
    }

    public void setReferralBonus(double referralBonus) {
        this.referralBonus = referralBonus;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public void setCardPayment(double cardPayment) {
        this.cardPayment = cardPayment;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public boolean isAllowTip() {
        return allowTip;
    }

    public void setAllowTip(boolean allowTip) {
        this.allowTip = allowTip;
    }

    public int getTipStatus() {
        return tipStatus;
    }

    public void setTipStatus(int tipStatus) {
        this.tipStatus = tipStatus;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }
}
