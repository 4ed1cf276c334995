package com.melberio.apputils;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    private static Retrofit retrofit;

    /**
     * The API base URL, the one setting both HTTP clients read. A run against another backend
     * sets the system property "melberio.api.base_url".
     */
    public static String getBaseUrl() {
        return System.getProperty("melberio.api.base_url", "https://api.example/api/");
    }

    public static synchronized Retrofit getRetrofitInstance(Context context) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
