/*
 * UI helpers for the SDK's screens: toasts shown on the main thread from any caller thread, views
 * found by resource name, and network or connection failures reported as short toasts.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class DHUIHelper {

    public static void ShowToast(final Context context, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast is made and shown on the main looper. A caller already on it shows the toast at
        // once, and any other thread posts it there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static View findViewById(String idName, Activity activity) {
        // The id is resolved by name in the app's package through DHResourceUtils.getId, and an
        // unknown name resolves to 0.
        return activity.findViewById(DHResourceUtils.getId(idName, activity));
    }

    public static View findViewById(View parent, String idName, Context context) {
        return parent.findViewById(DHResourceUtils.getId(idName, context));
    }

    /** The SDK's screens follow the system language, so there is no other locale to apply. */
    public static void setLanguage(Context context) {
    }

    /** True when there is no network; the message has then been shown. */
    public static boolean showNetFailed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        // The message text is fixed, and returning true tells the caller there is no network.
        ShowToast(context, "Network unavailable");
        return true;
    }

    public static void showConnectionFailed(Context context, String msg) {
        // Example: msg "timeout" shows "Connection failed: timeout", while a null or empty msg
        // shows just "Connection failed".
        ShowToast(context, "Connection failed" + (DHTextUtils.isEmpty(msg) ? "" : ": " + msg));
    }
}
