/*
 * Base class for ad channels: init, couldPlayAd and playAd stay abstract, while onDestroy does
 * nothing, so a channel overrides it only when it holds something to release.
 */
package com.dh.ad;

import android.app.Activity;

import com.dh.ad.entities.IDHADBase;
import com.dh.callback.IDHSDKCallback;

/**
 * Base of the ad channels, found by AdChannelFactory.
 */
public abstract class AdChannel implements IDHADBase {

    @Override
    public abstract void init(Activity activity, IDHSDKCallback callback);

    @Override
    public abstract void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);

    @Override
    public abstract void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);

    @Override
    public void onDestroy(Activity activity) {
    }
}
