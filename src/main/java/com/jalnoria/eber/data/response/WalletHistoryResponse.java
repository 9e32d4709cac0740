/*
 * Gson target for a wallet history reply made of a success flag, error code, message and list of
 * entries, each mapped from its annotated JSON key; missing keys leave false, 0 or null.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.WalletHistory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletHistoryResponse {
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("success")
    private boolean success;

    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    @SerializedName("message")
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }

    @Override
    public String toString() {
        // Prints the list through List.toString, so each entry uses its own toString. errorCode is
        // left out, and a null list prints as null.
        return "WalletHistoryResponse{" +
                "success = '" + success + '\'' +
                ",wallet_history = '" + walletHistory + '\'' +
                ",message = '" + message + '\'' +
                "}";
    }
}
