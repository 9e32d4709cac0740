package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet transaction.
 */
public class WalletHistory {
    @SerializedName("unique_id")
    private int uniqueId;

    /**
     * UTC time in the server's web format.
     */
    @SerializedName("created_at")
    private String createdAt;

    /**
     * 1 added to the wallet, 2 deducted from it.
     */
    @SerializedName("wallet_status")
    private int walletStatus;

    /**
     * 1 added by admin, 2 by card, 3 by referral, 4 used in a trip.
     */
    @SerializedName("wallet_comment_id")
    private int walletCommentId;

    /**
     * The amount moved, always positive; walletStatus gives its direction.
     */
    @SerializedName("added_wallet")
    private double addedWallet;

    @SerializedName("from_currency_code")
    private String fromCurrencyCode;

    @SerializedName("to_currency_code")
    private String toCurrencyCode;

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }
}
