/*
 * Thin wrappers over android.util.Log. The one-argument forms log under the tag "DHSDK", and each
 * message goes through String.valueOf, so a null message logs as "null" instead of failing.
 */
package com.dh.logsdk.log;

/**
 * The SDK's log: every line goes to android.util.Log under the SDK tag, or under the tag given.
 */
public class Log {

    public static final String TAG = "DHSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        // Unlike the other levels, v has no tag overload and always logs under the SDK tag.
        android.util.Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }
}
