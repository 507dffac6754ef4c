/*
 * Handles the runtime permission flow from Marshmallow on: it checks each requested permission,
 * collects the denied ones and either requests them at once or first shows an alert with the
 * caller's message, requesting only if the user agrees. The true or false result only says whether
 * anything was missing; the outcome of a request later reaches the Activity's permission result
 * callback under permReqCode.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class StampCamera_AndroidUtils {
    /* Requests the missing permissions, showing a rationale dialog first when needed. Returns true if all are granted. */
    public static boolean requestRuntimePermission(final Activity activity, final String message, final String[] params, final int permReqCode) {

        /* Marshmallow check */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        int perms_count = params.length;
        final ArrayList<String> list = new ArrayList<>();

        // The Integers act as flags: perms_all stays non-null only while every permission is
        // granted, and perms_rationale becomes non-null once any permission calls for a rationale.
        Integer perms_all = 1;
        Integer perms_rationale = null;
        for (int i = 0; i < perms_count; i++) {
            int ret = ContextCompat.checkSelfPermission(activity, params[i]);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                list.add(params[i]);
                perms_all = null;
            }
            // The rationale check runs for every permission, granted or not.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, params[i])) {
                perms_rationale = 1;
            }
        }

        // An empty params array also returns true here, since nothing is found missing.
        if (perms_all != null) return true;
        if (perms_rationale == null) {
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), permReqCode);
        } else if (!activity.isFinishing()) {
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(activity);
            builder.setTitle("Permission Required")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), permReqCode);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Declining only closes the alert; no request is made, and the caller has
                        // already received false.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        return false;
    }
}
