/*
 * Wraps the Google Mobile Ads rewarded-video SDK as a single shared ad channel built on IDHADAuto.
 * init stores the activity and callback, commits Unity Ads consent metadata, reads the ad unit id
 * from framework config and starts MobileAds on a new thread. When that finishes, it sets isInit,
 * logs each adapter's status, calls startLoad and reports "init ok". onLoad requests an ad through
 * loadCallback, which stores it in rewardedAdRef. onPlay takes that ad out and shows it with
 * fullScreenCallback attached, and a reward listener calls notifyReward.
 */
package com.dh.ad.channel.admobplus;

import android.app.Activity;

import com.dh.ad.entities.IDHADAuto;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * admobplus Ad
 */
public class DHAd2admobPlus  extends IDHADAuto {

    public String sdkVersion() {
        return "24.7.0";
    }

    private DHAd2admobPlus() {
    }

    /**
     * Created eagerly, and the constructor is private, so every caller shares this one instance's
     * ad unit id, loaded ad and callbacks.
     */
    private static final DHAd2admobPlus instance = new DHAd2admobPlus();

    public static DHAd2admobPlus getInstance() {
        return instance;
    }

    /**
     * Kept volatile so the value written in init is visible to onLoad, whichever thread later
     * calls it.
     */
    private volatile String adUnitId;
    /**
     * Holds at most one loaded ad. loadCallback fills it and onPlay empties it, so it is the
     * handoff between loading and showing.
     */
    private final AtomicReference<RewardedAd> rewardedAdRef = new AtomicReference<>();
    /**
     * One callback object is reused for every load request.
     */
    private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            // The ready flag is set before the ad is stored, but isReady also needs a non-null
            // reference, so a check made between these two lines still returns false.
            setReady(true);
            rewardedAdRef.set(ad);
            Log.d("AdmobPlus: Ad was loaded, adapter is " + ad.getResponseInfo().getMediationAdapterClassName());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d("AdmobPlus: Ad was failed, " + loadAdError);
            // A load failure is not passed to mCallback; it only goes to the base class's
            // delayLoad.
            delayLoad();
        }
    };
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            Log.d("AdmobPlus: Ad was clicked");
        }

        @Override
        public void onAdImpression() {
            Log.d("AdmobPlus: Ad recorded an impression");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d("AdmobPlus: Ad showed fullscreen content");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d("AdmobPlus: Ad dismissed fullscreen content");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d("AdmobPlus: Ad failed to show fullscreen content, " + adError);
            // The ad was already removed from rewardedAdRef in onPlay, so after this failure
            // isReady stays false until a new load succeeds.
            notifyFailed(adError.getMessage());
        }
    };

    @Override
    public void init(final Activity activity, IDHSDKCallback dhsdkCallback) {

        // The activity and callback are replaced even when the SDK is already initialized, so
        // later loads and shows use the latest ones.
        mActivity = activity;
        mCallback = dhsdkCallback;
        if(isInit){
            return;
        }
        Log.d("current init activity:" + activity.getClass().getName());

        // The Unity Ads consent flags are written and committed before MobileAds.initialize is
        // started.
        final MetaData gdprMetaData = new MetaData(activity);
        //GDPR consent flags
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.set("privacy.consent", true);
        gdprMetaData.commit();

        AdSettings.addTestDevice("840edc46-0715-4dc7-88fb-b1daf1cedbef");
        // Bundle.getString returns null when the key is missing, and that null is then passed to
        // RewardedAd.load.
        adUnitId = DHFramework.getInstance().getConf(activity).DATA.getString("admob_rewardvideo_placementid");
        Log.d("AdmobPlus: UnitID=" + adUnitId);

        // Initialization runs on a separate thread, and all the follow-up work happens in the
        // completion listener.
        new Thread() {
            public void run() {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                        // isInit becomes true only here, once the SDK reports that initialization
                        // has completed.
                        isInit = true;
                        final StringBuilder sb = new StringBuilder();
                        // Writes one line per mediation adapter with its name, latency,
                        // description and state.
                        for (final Map.Entry<String, AdapterStatus> entry : initializationStatus.getAdapterStatusMap().entrySet()) {
                            final AdapterStatus status = entry.getValue();
                            sb.append(entry.getKey()).append(' ')
                                    .append(status.getLatency()).append(' ')
                                    .append(status.getDescription()).append(' ')
                                    .append(status.getInitializationState()).append('\n');
                        }
                        Log.d("AdmobPlus: init, " + sb);

                        // Loading starts before the caller is told "init ok" with result codes 0,
                        // 0.
                        startLoad();
                        mCallback.onDHSDKResult(0, 0, "init ok");
                    }
                });
            }
        }.start();
    }

    @Override
    public void onLoad() {
        // Each load builds a fresh default request for the adUnitId stored by init.
        final AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, adUnitId, adRequest, loadCallback);
    }

    @Override
    public void onPlay() {
        // getAndSet(null) takes the ad out in one atomic step, so each loaded ad is shown at most
        // once.
        final RewardedAd rewardedAd = rewardedAdRef.getAndSet(null);
        rewardedAd.setFullScreenContentCallback(fullScreenCallback);
        // Only this listener triggers notifyReward, and only when the SDK reports that the user
        // earned the reward.
        rewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Log.d("AdmobPlus: user earned the reward");
                notifyReward();
            }
        });
    }

    @Override
    public boolean isReady() {
        // True only when the base ready flag is set and an ad is still held.
        return isReady && rewardedAdRef.get() != null;
    }
}
