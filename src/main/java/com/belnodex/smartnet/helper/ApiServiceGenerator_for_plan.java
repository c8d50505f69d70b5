package com.belnodex.smartnet.helper;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services on the plan server, whose replies are JSON read through Gson.
 */
public class ApiServiceGenerator_for_plan {

    /**
     * Read at each createService call, so it can be changed at run time.
     */
    public static String API_BASE_URL = System.getProperty("smartnet.plan_url", "http://127.0.0.1:18081/");

    public static <S> S createService(Class<S> serviceClass) {
        // It shares the client and the main-thread callbacks. Gson maps the JSON onto the plan
        // classes.
        return ApiServiceGenerator.builder(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
