package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.Card;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's saved cards and wallet.
 */
public class CardsResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("cards")
    private List<Card> cards;

    @SerializedName("wallet")
    private double wallet;

    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    /**
     * Whether trips are paid from the wallet first.
     */
    @SerializedName("is_use_wallet")
    private boolean isUseWallet;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Card> getCards() {
        return cards;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public boolean isUseWallet() {
        return isUseWallet;
    }
}
