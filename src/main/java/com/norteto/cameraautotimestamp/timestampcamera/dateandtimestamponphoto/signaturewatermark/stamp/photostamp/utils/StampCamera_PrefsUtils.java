/*
 * Wraps the app's default SharedPreferences in static getters and setters keyed by string, so
 * callers pass a Context and a key instead of holding a preferences object. Every setter ends in
 * edit() and apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a write sees the new value. Doubles are stored as long bits,
 * objects as Gson JSON strings and bitmaps as Base64 PNG strings, all on top of plain long and
 * string entries.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers over the app's default shared preferences.
 */
public class StampCamera_PrefsUtils {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    // Kept as the raw bits of the double, since preferences have no double type.
    public static void putDouble(Context context, String key, double value) {
        getPrefs(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static boolean containsKey(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    /**
     * Returns defValue itself when the key is missing; a stored set comes back as the preferences'
     * own set, so callers that sort or change it work on a copy, as the font dialog does.
     */
    public static Set<String> getList(Context context, String key, Set<String> defValue) {
        return getPrefs(context).getStringSet(key, defValue);
    }

    public static void putList(Context context, String key, Set<String> value) {
        // Copies the set before storing it, so later changes to the caller's own set do not touch
        // what was saved.
        getPrefs(context).edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public static void saveObjectToSharedPreference(Context context, String key, Object object) {
        putString(context, key, new Gson().toJson(object));
    }

    /**
     * Null when nothing was saved under the key.
     */
    public static <T> T getSavedObjectFromPreference(Context context, String key, Class<T> classType) {
        // Reads with a null default so a missing key can be told apart from any stored JSON.
        String json = getString(context, key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, classType);
    }

    // The bitmap is kept as a Base64 PNG string.
    public static void putBitmap(Context context, String key, Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect and the stored pixels match the
        // bitmap exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        putString(context, key, Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
    }

    public static Bitmap getBitmap(Context context, String key) {
        String encoded = getString(context, key, null);
        if (encoded == null) {
            return null;
        }
        // Decodes with the same DEFAULT flags used when encoding; BitmapFactory returns null if
        // the bytes are not an image it can read.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
