// Stand-in for com.crashlytics.android.Crashlytics (Fabric crash reports), not served here: logs.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
