package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.DHFramework;

/**
 * Reads the application's manifest meta-data (the same bundle as the framework config).
 */
public class DHMetaDataUtils {

    public static int getInt(Context context, String key) {
        return DHFramework.getInstance().getConf(context).DATA.getInt(key);
    }

    public static String getString(Context context, String key) {
        return DHFramework.getInstance().getConf(context).DATA.getString(key);
    }
}
