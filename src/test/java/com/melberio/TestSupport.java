/*
 * Shared test setup that starts the in-process backend once and registers and signs in a new user
 * through the app's own Retrofit services. It stores the returned token, currency and name in
 * Preferences and lets tests wait on the Robolectric main looper. signIn() calls startBackend()
 * itself, and call() turns any failed request into a test failure.
 */
package com.melberio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melberio.apiresponsemodel.Token;
import com.melberio.apiservice.LoginService;
import com.melberio.apiservice.RegistrationService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import retrofit2.Call;
import retrofit2.Response;

/** Starts the backend stand-in, signs a fresh user in and pumps the main looper for the tests. */
public final class TestSupport {

    public static final String PASSWORD = "secret1";
    public static String mobileNo;
    private static BackendStub backend;

    public static synchronized void startBackend() {
        if (backend == null) {
            backend = BackendStub.start();
            // Publishes the stub's address before signIn asks for its first Retrofit instance.
            System.setProperty("melberio.api.base_url", backend.baseUrl());
        }
    }

    public static String signIn() {
        startBackend();
        Context context = RuntimeEnvironment.getApplication();
        // A new ten-digit number per call, so registration does not hit the duplicate-number
        // refusal. For example, nanoTime 123456789012 gives 9000000000 + 456789012 = 9456789012.
        mobileNo = String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
        call(RetrofitClientInstance.getRetrofitInstance(context).create(RegistrationService.class)
                .register(mobileNo, "Test User", "user@test.example", PASSWORD));
        Token token = call(RetrofitClientInstance.getRetrofitInstance(context).create(LoginService.class)
                .signin(mobileNo, PASSWORD)).getToken();
        Preferences.getInstance(context).putString("api_token", token.getApi_token());
        Preferences.getInstance(context).putString("currency_symbol", token.getCurrency());
        Preferences.getInstance(context).putString("name", token.getName());
        return token.getApi_token();
    }

    public static <T> T call(Call<T> call) {
        try {
            Response<T> response = call.execute();
            if (!response.isSuccessful()) {
                // Non-2xx replies become AssertionErrors naming the URL, status code and error
                // body.
                throw new AssertionError(call.request().url() + " answered " + response.code() + " " + response.errorBody().string());
            }
            return response.body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void pump(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the main looper");
            }
            // Each round runs queued main-thread tasks, then sleeps 5 ms so background network
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs tasks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
