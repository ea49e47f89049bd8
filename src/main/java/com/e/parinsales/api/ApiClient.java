package com.e.parinsales.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit the screens share. Replies are posted to the main looper, as Retrofit
 * does on a device, so the callbacks may touch views.
 */
public class ApiClient {
    private static Retrofit retrofit;

    /**
     * The server's address, from the system property "parinsales.base_url"; images under
     * uploads/expense/ are loaded from the same place.
     */
    public static String getBaseUrl() {
        // A built-in default is used when the property is unset. Retrofit requires a base URL that
        // has a path to end with "/".
        return System.getProperty("parinsales.base_url", "http://shop.example/sales_app/");
    }

    /**
     * Built on first use, and built again when the base URL setting has changed since.
     */
    public static Retrofit getClient() {
        // The cached instance is checked on every call, so a changed property takes effect on the
        // next request.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(getBaseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each callback is posted to the main thread through a new Handler.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
