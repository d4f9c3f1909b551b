// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context context;

    /** The SDK initializes itself with the application, so it always counts as initialized. */
    public static boolean isInitialized() {
        return true;
    }

    public static void sdkInitialize(Context ctx) {
        context = ctx;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
