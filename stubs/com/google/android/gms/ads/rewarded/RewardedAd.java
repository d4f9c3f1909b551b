// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): initialization
// completes at once, a rewarded ad loads for any ad unit id and, when shown, earns its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private FullScreenContentCallback contentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** An ad loads for any ad unit id; without one the load fails. */
    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError("no ad unit id"));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /** Plays once: the reward is earned and the ad closes; a second show fails. */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final FullScreenContentCallback cb = contentCallback;
        main.post(() -> {
            if (shown) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(new AdError("ad " + adUnitId + " was already shown"));
                }
                return;
            }
            shown = true;
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            listener.onUserEarnedReward(() -> 1);
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
