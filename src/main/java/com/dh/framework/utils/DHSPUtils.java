/*
 * Wraps the private preferences file "dh_sp" with string and boolean getters and setters. Each
 * getInstance call builds a new wrapper over the same file. Writes go through apply, so reads see
 * them at once while the disk write happens later.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences ("dh_sp"): the saved login result and sign-in flags.
 */
public class DHSPUtils {

    private final SharedPreferences sp;

    private DHSPUtils(Context context) {
        // Taking the application context keeps the wrapper from holding on to an Activity.
        sp = context.getApplicationContext().getSharedPreferences("dh_sp", Context.MODE_PRIVATE);
    }

    public static DHSPUtils getInstance(Context context) {
        return new DHSPUtils(context);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBool(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBool(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
