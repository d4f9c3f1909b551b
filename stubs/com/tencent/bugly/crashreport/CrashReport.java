// Stand-in for Bugly's CrashReport (a crash-reporting service): it only logs the call.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d("CrashReport", "crash reporting for " + appId + (isDebug ? " (debug)" : ""));
    }
}
