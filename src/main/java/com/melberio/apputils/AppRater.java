/*
 * Counts app launches in a private "apprater" preferences file and shows a rating dialog once
 * there have been at least seven launches and three days have passed since the first recorded
 * launch. app_launched is meant to run on every launch. It increments the stored count, records
 * the first-launch time once, then checks both thresholds. Rate and No, thanks set a flag that
 * makes every later call return at once. Remind me later stores nothing, so the dialog returns on
 * the next launch that still meets both thresholds.
 */
package com.melberio.apputils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melberio.BuildConfig;

/**
 * Counts the launches and, once the app has been used for a while, asks the user to rate it.
 */
public class AppRater {

    /**
     * Measured from date_first_launch. Three days is 3 * 24L * 60 * 60 * 1000 = 259,200,000 ms,
     * and the 24L keeps the product in long arithmetic.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The count is raised before the threshold check, so the seventh call is the first that
        // can prompt.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        long firstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero means no time has been stored yet. The first call stores its own time, so the
        // prompt cannot appear until three days after that call.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", firstLaunch);
        }
        editor.apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // The same editor is passed on so that both dismissing buttons write the flag into
            // this "apprater" file.
            showRateDialog(context, editor);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle("Rate the app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                        } catch (ActivityNotFoundException e) {
                            // No store app on this device
                        }
                        editor.putBoolean("dont_show_again", true).apply();
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dont_show_again", true).apply();
                    }
                })
                .show();
    }
}
