/*
 * A saved payment card filled by Gson; only the default flag can be changed after parsing.
 */
package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

public class Card {
    @SerializedName("_id")
    private String id;

    @SerializedName("last_four")
    private String lastFour;

    @SerializedName("card_type")
    private String cardType;

    /**
     * 1 marks the card used for payments; any other value means not selected.
     */
    @SerializedName("is_default")
    private int isDefault;

    public String getId() {
        return id;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getCardType() {
        return cardType;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /**
     * This changes only this object, so keeping a single default means the caller also clears the
     * flag on the other cards.
     */
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
