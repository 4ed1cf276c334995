/*
 * Static helpers for screens: a connectivity check and a fade between a form and its progress
 * view.
 */
package com.melberio.apputils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class AppCommonUtils {

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The fade between a form and its progress spinner that the password screen does, for the
     * screens added beside it.
     */
    public static void showProgress(final View formView, final View progressView, final boolean show) {
        // The fade length is the platform's short animation time.
        int shortAnimTime = formView.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once and set again when each fade ends, so the final state holds
        // even if the animation is cut short.
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        // The progress view mirrors the form: shown when show is true, hidden otherwise.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
