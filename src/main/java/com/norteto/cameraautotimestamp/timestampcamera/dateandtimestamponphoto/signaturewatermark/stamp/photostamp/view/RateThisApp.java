/*
 * Tracks launches and the day of first use in shared preferences and decides when to ask for a
 * store rating. onCreate records each launch; showRateDialogIfNeeded reads those values and shows
 * the prompt once 7 launches or 10 days are reached. Its buttons either stop all later prompts or
 * restart both counters.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils.StampCamera_PrefsUtils;

/**
 * Asks for a store rating once the app has been used 7 times or for 10 days.
 */
public class RateThisApp {

    private static int today() {
        // Whole days since the Unix epoch, counted in UTC.
        return (int) (System.currentTimeMillis() / (24L * 60 * 60 * 1000));
    }

    /**
     * Counts one use and remembers the first day of use.
     */
    public static void onCreate(Context context) {
        // Zero marks the first day as unset, which works because today() is far past day zero.
        if (StampCamera_PrefsUtils.getInt(context, "RateFirstDay", 0) == 0) {
            StampCamera_PrefsUtils.putInt(context, "RateFirstDay", today());
        }
        StampCamera_PrefsUtils.putInt(context, "RateLaunchCount", StampCamera_PrefsUtils.getInt(context, "RateLaunchCount", 0) + 1);
    }

    public static void showRateDialogIfNeeded(final Context context) {
        if (StampCamera_PrefsUtils.getBoolean(context, "RateOptOut", false)) {
            return;
        }
        // A missing first day defaults to today, which gives 0 days.
        int days = today() - StampCamera_PrefsUtils.getInt(context, "RateFirstDay", today());
        // Either limit alone is enough: 3 launches with a first day 12 days ago gives days = 12,
        // so the prompt shows.
        if (StampCamera_PrefsUtils.getInt(context, "RateLaunchCount", 0) < 7 && days < 10) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        // Falls back to the web store page when no installed app handles the
                        // market: link.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        }
                        context.startActivity(intent);
                        StampCamera_PrefsUtils.putBoolean(context, "RateOptOut", true);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarting both counters makes the next prompt wait for another 7
                        // launches or 10 days; closing the dialog without a button changes
                        // nothing, so it can show again at the next check.
                        StampCamera_PrefsUtils.putInt(context, "RateLaunchCount", 0);
                        StampCamera_PrefsUtils.putInt(context, "RateFirstDay", today());
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StampCamera_PrefsUtils.putBoolean(context, "RateOptOut", true);
                    }
                })
                .show();
    }
}
