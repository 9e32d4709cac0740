/*
 * Holds the server's reply with the user's saved cards. Gson sets each field from its annotated
 * key, and the class exposes getters only.
 */
package com.jalnoria.eber.data.response;

import com.jalnoria.eber.data.model.Card;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's saved cards.
 */
public class CardsResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    /**
     * Stays null, not empty, when the reply has no cards key, so callers check it before
     * iterating.
     */
    @SerializedName("cards")
    private List<Card> cards;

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
}
