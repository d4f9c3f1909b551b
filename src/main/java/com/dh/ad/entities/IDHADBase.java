package com.dh.ad.entities;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * An ad channel as the SDK calls it. Results: 25 couldPlayAd, 5 playAd, 0 init.
 */
public interface IDHADBase {

    void init(Activity activity, IDHSDKCallback callback);

    void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);

    void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback);

    void onDestroy(Activity activity);
}
