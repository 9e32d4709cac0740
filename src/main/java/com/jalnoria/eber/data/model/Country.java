/*
 * A country filled by Gson from JSON and passed between screens as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same six fields in the same order, or values shift into
 * the wrong fields. Android uses CREATOR to rebuild instances on the receiving side.
 */
package com.jalnoria.eber.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A country the service runs in. Parcelable so screens can hand the picked country on in an
 * intent.
 */
public class Country implements Parcelable {
    /**
     * Android looks up this static field by name when unparcelling; without it, reading a Country
     * from an intent fails.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @SerializedName("_id")
    private String id;

    @SerializedName("country_name")
    private String countryName;

    /**
     * ISO code, for example "IN".
     */
    @SerializedName("country_code")
    private String countryCode;

    /**
     * Dialling prefix with its plus sign, for example "+91".
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("phone_number_length")
    private int phoneNumberLength;

    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;

    /**
     * The read order mirrors writeToParcel; swapping two readString calls would, for example, put
     * the code into the name.
     */
    protected Country(Parcel in) {
        id = in.readString();
        countryName = in.readString();
        countryCode = in.readString();
        countryPhoneCode = in.readString();
        phoneNumberLength = in.readInt();
        phoneNumberMinLength = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written and read back as null, so unset JSON fields survive the trip.
        dest.writeString(id);
        dest.writeString(countryName);
        dest.writeString(countryCode);
        dest.writeString(countryPhoneCode);
        dest.writeInt(phoneNumberLength);
        dest.writeInt(phoneNumberMinLength);
    }
}
