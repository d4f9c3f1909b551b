package com.dh.ad.entities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dh.ad.AdChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

/**
 * An ad channel that loads its next ad by itself: after init, after each play and, with a delay,
 * after a failed load. couldPlayAd answers 25 with the ready state; playAd plays a ready ad and
 * answers 5 with the reward or the failure.
 */
public abstract class IDHADAuto extends AdChannel {

    static final long RELOAD_DELAY_MS = 10000;

    protected Activity mActivity;
    protected IDHSDKCallback mCallback;
    protected volatile boolean isInit;
    protected volatile boolean isReady;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            onLoad();
        }
    };

    /** Loads one ad; the channel calls setReady(true) when it is there, or delayLoad(). */
    public abstract void onLoad();

    /** Shows the loaded ad. */
    public abstract void onPlay();

    public boolean isReady() {
        return isReady;
    }

    protected void setReady(boolean ready) {
        isReady = ready;
    }

    protected void startLoad() {
        handler.removeCallbacks(load);
        handler.post(load);
    }

    protected void delayLoad() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, RELOAD_DELAY_MS);
    }

    protected void notifyFailed(String msg) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(5, 1, msg);
        }
    }

    protected void notifyReward() {
        if (mCallback != null) {
            mCallback.onDHSDKResult(5, 0, "reward");
        }
    }

    @Override
    public void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
        boolean ready = isInit && isReady();
        Log.d("couldPlayAd: " + ready);
        callback.onDHSDKResult(25, ready ? 0 : 1, ready ? "ready" : "not ready");
    }

    @Override
    public void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        if (!isInit || !isReady()) {
            notifyFailed("not ready");
            return;
        }
        // The played ad is used up: the flag resets and the next one loads.
        setReady(false);
        onPlay();
        startLoad();
    }
}
