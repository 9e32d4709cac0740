/*
 * Builds the HTTP plumbing for the network layer. Helper methods wrap plain values, JSON objects
 * and files into OkHttp request bodies and multipart parts. Static accessors lazily create one
 * Retrofit instance and one Gson instance, and later calls reuse them. createRetrofit instead
 * returns a fresh Retrofit bound to whatever base URL the caller passes.
 */
package com.jalnoria.eber.api;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import com.jalnoria.eber.R;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UrlConstants;
import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApiClient {
    public static final String TAG = "ApiClient";
    public static MediaType mediaTypeAny = MediaType.parse("placeholder/*");
    private static MediaType formDataType = MediaType.parse("multipart/form-data");
    /**
     * Stays null until the first getRetrofit call, which builds and caches the instance.
     */
    private static Retrofit retrofit = null;
    private static Gson gson;

    /**
     * String.valueOf turns a null argument into the literal text null instead of throwing, and a
     * number becomes its decimal text, so 42 is sent as 42.
     */
    public static RequestBody toStringBody(Object value) {
        return RequestBody.create(
                formDataType, String.valueOf(value));
    }

    public static RequestBody toJsonBody(JSONObject value) {
        return RequestBody.create(
                formDataType, value.toString());
    }

    /**
     * Wraps the file at filePath as a form part keyed by requestKey. The filename in the part
     * header is the app_name string resource, not the file's own name.
     */
    public static MultipartBody.Part createFilePart(Context context, String filePath, String requestKey) {
        File file = null;
        try {
            file = new File(filePath);
        } catch (NullPointerException e) {
            LogUtils.logError(TAG, e);
        }
        RequestBody requestFile = RequestBody.create(
                mediaTypeAny, file);
        return MultipartBody.Part.createFormData(requestKey,
                context.getResources().getString(R.string.app_name), requestFile);
    }

    /**
     * Builds the shared instance on the first call, with a 60 s connect timeout and 50 s read and
     * write timeouts. Retrofit tries converters in the order they were added, so the scalars
     * converter handles String and primitive bodies as plain text before Gson sees them.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(50L, TimeUnit.SECONDS)
                    .writeTimeout(50L, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(UrlConstants.baseUrl)
                    .build();
        }
        return retrofit;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }


    /**
     * Each call builds a new OkHttpClient and a new Retrofit with the same timeouts as
     * getRetrofit, but only the Gson converter is registered, so String bodies go through Gson
     * rather than the scalars converter.
     */
    public Retrofit createRetrofit(String baseUrl) {
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(50L, TimeUnit.SECONDS)
                .writeTimeout(50L, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

}
