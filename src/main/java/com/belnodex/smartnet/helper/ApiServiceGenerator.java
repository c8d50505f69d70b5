package com.belnodex.smartnet.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit services on the recharge server, whose replies are plain text (ResponseBody).
 */
public class ApiServiceGenerator {

    /**
     * Read at each createService call, so it can be changed at run time.
     */
    public static String API_BASE_URL = System.getProperty("smartnet.recharge_url", "http://127.0.0.1:18080/");

    /**
     * One client for both servers, so they share connections. The connect timeout is 30 s and the
     * read timeout 60 s.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static <S> S createService(Class<S> serviceClass) {
        // A new Retrofit is built on each call, so a changed URL takes effect. Services created
        // earlier keep the old one.
        return builder(API_BASE_URL).build().create(serviceClass);
    }

    /**
     * A builder on the given base URL whose callbacks run on the main thread. The executor is
     * set here because Retrofit does not always detect Android (not under Robolectric, for one).
     */
    static Retrofit.Builder builder(String baseUrl) {
        // No converter is added here, so services built on this builder alone can only declare
        // ResponseBody or Void replies.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r));
    }
}
