package com.dh.log;

import com.dh.logsdk.log.Log;

/**
 * Logs an SDK event by its code ("NNNNNN::NAME"), type and JSON body. The upload url is retired
 * (DHUrl.logUrl), so events go to the device log only.
 */
public class DHLogger {

    static final String TAG = "DHLogger";

    public static void d(String code, String type, String json) {
        Log.d(TAG, format(code, type, json));
    }

    public static void e(String code, String type, String json) {
        Log.e(TAG, format(code, type, json));
    }

    public static void log(String code, String type, String json) {
        Log.i(TAG, format(code, type, json));
    }

    static String format(String code, String type, String json) {
        return code + " [" + type + "] " + json;
    }
}
