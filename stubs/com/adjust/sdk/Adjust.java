// Stand-in for the Adjust 5 SDK (an attribution service, not rebuilt here): it keeps the
// configuration and the events it is given in memory and logs them; nothing is sent.
package com.adjust.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {

    static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static String adid;
    private static String pushToken;
    private static final List<AdjustEvent> events = new ArrayList<>();
    private static final List<AdjustThirdPartySharing> sharings = new ArrayList<>();

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "app token " + adjustConfig.appToken + ", environment " + adjustConfig.environment);
    }

    public static synchronized void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        sharings.add(sharing);
        Log.i(TAG, "third-party sharing " + sharing.options);
    }

    /** The device's adid: made once per installation from its ANDROID_ID. */
    public static void getAdid(OnAdidReadListener listener) {
        synchronized (Adjust.class) {
            if (adid == null && config != null) {
                String androidId = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                adid = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString().replace("-", "");
            }
        }
        // No adid is made before initSdk, so the listener then gets no call; the real SDK's adid
        // is assigned by Adjust's servers.
        if (adid != null) {
            listener.onAdidRead(adid);
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        events.add(event);
        Log.i(TAG, "event " + event.eventToken + " revenue " + event.getRevenue() + " " + event.currency
                + " order " + event.orderId + " partner " + event.partnerParameters);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.i(TAG, "push token " + token);
    }

    /**
     * Only logs; the real SDK tracks sessions through onResume and onPause.
     */
    public static void onResume() {
        Log.d(TAG, "resume");
    }

    public static void onPause() {
        Log.d(TAG, "pause");
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }
}
