/*
 * Declares, with no behaviour of its own, the analysis calls a concrete module must supply: setup
 * and exit that report through an IDHSDKCallback, event tracking by name with a parameter map,
 * user id and deep-link forwarding, activity lifecycle hooks, an extended call taking a parameter
 * string and callback, and two version getters.
 */
package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * The analysis module as the SDK calls it.
 */
public abstract class DHBaseAnalysis {

    public abstract void init(Activity activity, IDHSDKCallback dhsdkCallback);

    public abstract void trackEvent(Activity activity, String eventName, Map<String, Object> param);

    public abstract void sendDeepLink(Activity activity);

    public abstract void setUid(Activity activity, String uid);

    public abstract void exit(Activity activity, IDHSDKCallback dhsdkCallback);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void execExtended(Activity activity, String params, IDHSDKCallback callback);

    public abstract String sdkVersion();

    public abstract float pluginVersion();
}
