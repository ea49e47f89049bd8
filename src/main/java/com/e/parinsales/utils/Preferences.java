/*
 * Static helpers read and write string and boolean values in the private SharedPreferences file
 * named "session", which is opened on each call. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background. Because of that, a read right after a write
 * returns the new value. clear removes every key in that file.
 */
package com.e.parinsales.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBooleanPreference(Context context, String key, Boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getStringPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // A missing key yields the literal "N/A", not null, so callers detect absence by comparing
        // with that text.
        return sharedPreferences.getString(key, "N/A");
    }

    public static Boolean getBooleanPreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // A missing key yields false, which cannot be told apart from a stored false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
