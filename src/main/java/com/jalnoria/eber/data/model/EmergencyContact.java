/*
 * An emergency contact filled by Gson; only the share flag can be changed, so a toggle can be
 * reflected on the object without parsing it again.
 */
package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

public class EmergencyContact {
    @SerializedName("_id")
    private String contactId;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    /**
     * 1 when trip details are always shared with this contact, 0 otherwise.
     */
    @SerializedName("is_always_share_ride_detail")
    private int alwaysShareRideDetail;

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getAlwaysShareRideDetail() {
        return alwaysShareRideDetail;
    }

    /**
     * The value is stored as given, with no check that it is 0 or 1.
     */
    public void setAlwaysShareRideDetail(int alwaysShareRideDetail) {
        this.alwaysShareRideDetail = alwaysShareRideDetail;
    }
}
