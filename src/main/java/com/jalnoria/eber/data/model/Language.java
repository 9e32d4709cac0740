/*
 * A language option filled by Gson: a display name and a locale code, both read-only.
 */
package com.jalnoria.eber.data.model;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("name")
    private String name;

    /**
     * Locale code, for example "en".
     */
    @SerializedName("code")
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
