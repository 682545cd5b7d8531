/*
 * Builds a Retrofit instance for a given base URL, backed by an OkHttp client that logs full
 * request and response bodies and adds fixed headers to every request. When a cookie string is
 * supplied, the client also sends it as a Cookie header. Each call builds a new client and
 * Retrofit and stores it in a static field, replacing whatever the previous call left there.
 */
package kr.ac.vallavo.portal.retrofit;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroFitManager {

    /**
     * Holds only the most recently built instance, because every getRetrofit call overwrites it.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofit(String baseUrl) {
        // A null cookie makes TextUtils.isEmpty true, so requests built from this overload carry
        // no Cookie header.
        return getRetrofit(baseUrl, null);
    }

    public static Retrofit getRetrofit(String baseUrl, String cookie) {
        Log.e("HONG", "getRetrofit cookie set : " + !TextUtils.isEmpty(cookie));
        // Every field in the response classes here has @SerializedName, so the underscore naming
        // policy does not rename them. It applies only to unannotated fields: a plain field linkId
        // would be read from link_id.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setPrettyPrinting()
                .create();

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The body log keeps the session cookies out.
        final HttpLoggingInterceptor bodyLogging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        bodyLogging.redactHeader("Cookie");
        bodyLogging.redactHeader("Set-Cookie");

        // The read timeout is 600 seconds, ten minutes, against a 15-second write timeout. The
        // body logger is added first, so it sees each request before the next interceptor adds its
        // headers.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(bodyLogging)
                .addInterceptor(chain -> {
                    Request.Builder requestBuilder = chain.request().newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Connection", "close");
                    if (!TextUtils.isEmpty(cookie)) {
                        requestBuilder.addHeader("Cookie", cookie);
                    }
                    return chain.proceed(requestBuilder.build());
                });

        OkHttpClient client = clientBuilder.build();

        final Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit throws if the base URL path lacks a trailing slash, and relative paths such as
        // version.html are resolved against it.
        builder.baseUrl(baseUrl);
        builder.client(client);
        builder.addConverterFactory(GsonConverterFactory.create(gson));

        retrofit = builder.build();

        return retrofit;
    }
}
