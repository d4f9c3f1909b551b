// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): initialization
// completes at once, a rewarded ad loads for any ad unit id and, when shown, earns its reward.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final AdapterStatus ready = new AdapterStatus() {
            @Override
            public int getLatency() {
                return 0;
            }

            @Override
            public String getDescription() {
                return "stand-in";
            }

            @Override
            public State getInitializationState() {
                return State.READY;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(
                () -> Collections.singletonMap(MobileAds.class.getName(), ready)));
    }
}
