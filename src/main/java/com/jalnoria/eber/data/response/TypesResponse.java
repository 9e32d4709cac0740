/*
 * Gson target for a reply holding city types, payment gateways, currency details, a corporate flag
 * and a city detail. The annotations map each JSON key to a field, and absent keys leave false, 0
 * or null. paymentGateways, currency and message have no getters and appear only in toString.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.CityDetail;
import com.jalnoria.eber.data.model.CityType;
import com.jalnoria.eber.data.model.PaymentGateway;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypesResponse {

    @SerializedName("server_time")
    private String serverTime;

    /**
     * Keys mix styles: citytypes and currencycode have no underscore while server_time does, so
     * annotation values must match the server's spelling exactly.
     */
    @SerializedName("citytypes")
    private List<CityType> cityTypes;

    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateways;

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("is_corporate_request")
    private boolean isCorporateRequest;

    @SerializedName("currency")
    private String currency;

    @SerializedName("message")
    private String message;

    @SerializedName("currencycode")
    private String currencyCode;

    @SerializedName("city_detail")
    private CityDetail cityDetail;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isCorporateRequest() {
        return isCorporateRequest;
    }

    public List<CityType> getCityTypes() {
        return cityTypes;
    }

    public String getServerTime() {
        return serverTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string in which the citytypes entry is a fixed empty string
        // rather than the list. errorCode, isCorporateRequest and currencyCode are left out, and
        // nested objects print through their own toString.
        return "TypesResponse{" +
                "server_time = '" + serverTime + '\'' +
                ",citytypes = '" + "" + '\'' +
                ",payment_gateway = '" + paymentGateways + '\'' +
                ",success = '" + success + '\'' +
                ",currency = '" + currency + '\'' +
                ",message = '" + message + '\'' +
                ",city_detail = '" + cityDetail + '\'' +
                "}";
    }
}
