package com.dh.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * An analysis channel, found by name as com.dh.analysis.channel.&lt;name&gt;.DHAnalysis2&lt;name&gt;.
 * The lifecycle calls do nothing unless a channel needs them.
 */
public abstract class AnalysisChannel {

    public abstract String sdkVersion();

    /** A channel with nothing to set up is ready at once. */
    public void init(Activity activity, IDHSDKCallback callback) {
        if (callback != null) {
            callback.onDHSDKResult(0, 0, "init ok");
        }
    }

    public abstract void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue);

    public void sendDeepLink(Activity activity) {
    }

    public void setUid(Activity activity, String uid) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
