package com.brirorio.shortvideo.api;

import android.content.Context;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.helpers.IndiGsonConverterFactory;
import com.brirorio.shortvideo.utils.Utilities;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit client of the backend: each request carries the logged-in user's token as
 * a Bearer Authorization header, JSON goes through the app's Gson and calls return RxJava 2 types.
 */
public class ApplicationAPIClient {

    public static Retrofit getClient(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Guests have no token, so their requests go without the header.
                    String token = AppInstance.getInstance().getAuthToken();
                    if (token != null && !token.isEmpty()) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(Utilities.getEndpointUrl())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new IndiGsonConverterFactory(Utilities.gson))
                .build();
    }
}
