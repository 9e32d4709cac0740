package com.jalnoria.eber.api;

import android.content.Context;

import c.ab;
import c.v;
import c.w;
import c.x;

import com.jalnoria.eber.R;
import com.jalnoria.eber.utils.LogUtils;
import com.google.b.f;

import e.m;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    public static final String TAG = "a";
    public static v mediaTypeAny = v.a("placeholder/*");
    private static v formDataType = v.a("multipart/form-data");
    private static m retrofit = null;
    private static f gson;

    /**
     * String.valueOf never throws here. A null value becomes the text "null", and 42 becomes "42".
     */
    public static ab toStringBody(Object value) {
        return ab.a(
                formDataType, String.valueOf(value));
    }

    public static ab toJsonBody(JSONObject value) {
        return ab.a(
                formDataType, value.toString());
    }

    /**
     * The part is keyed by requestKey. Its filename is the app name from resources, never the
     * file's own name, so the receiver cannot tell files apart by name.
     */
    public static w.b_2 createFilePart(Context context, String filePath, String requestKey) {
        File file = null;
        try {
            file = new File(filePath);
        } catch (NullPointerException e) {
            LogUtils.handleException(TAG, e);
        }
        ab requestFile = ab.a(
                mediaTypeAny, file);
        return w.b_2.a(requestKey,
                context.getResources().getString(R.string.app_name), requestFile);
    }

    /**
     * Built once on the first call and reused after that. Later calls get the same 60/50/50-second
     * timeouts and the same base address.
     */
    public static m getRetrofit() {
        if (retrofit == null) {
            x client = new x()
                    .z()
                    .a(60L, TimeUnit.SECONDS)
                    .b(50L, TimeUnit.SECONDS)
                    .c(50L, TimeUnit.SECONDS)
                    .a();
            retrofit = new m.a_2()
                    .a(client)
                    .a(e.a.b.c_2.a())
                    .a(e.a.a.a_2.a())
                    .a("https://ride-api.example/")
                    .a();
        }
        return retrofit;
    }

    public static f getGson() {
        if (gson == null) {
            gson = new f();
        }
        return gson;
    }


    /**
     * Returns a fresh, uncached instance for each call, using the given base address. It adds only
     * the second of the two factories that getRetrofit adds.
     */
    public m createRetrofit(String ipAddress) {
        m retrofit;
        x client = new x()
                .z()
                .a(60L, TimeUnit.SECONDS)
                .b(50L, TimeUnit.SECONDS)
                .c(50L, TimeUnit.SECONDS)
                .a();
        retrofit = new m.a_2()
                .a(client)
                .a(e.a.a.a_2.a())
                .a(ipAddress)
                .a();
        return retrofit;
    }

}
