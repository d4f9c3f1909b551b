/*
 * Gives every channel one set of SDK entry points: subclasses write the six abstract calls, and
 * the defaults here either route to them (the extra login forms go to login, a JSON pay goes to
 * the typed pay) or answer at once. Request codes in use are 0 init, 2 pay, 20 querySkus, 22
 * realNameAuth, 23 link and 24 queryLinkedInfo, with result 0 for success and 1 for failure.
 */
package com.dh.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.plugin.base.platform.IDHPlatform;

import java.util.ArrayList;

/**
 * Base of the platform channels (unions), found by name as
 * com.dh.platform.channel.&lt;name&gt;.DHPlatform2&lt;name&gt;. A call a channel does not support answers
 * failure with its request code; lifecycle calls do nothing.
 */
public abstract class IDHPlatformUnion extends IDHPlatform {

    /**
     * Set only by initOk, so this and mDHSDKCallback stay null until initLogin or initPay has run;
     * the abstract init does not fill them.
     */
    private Activity mActivity;
    private IDHSDKCallback mDHSDKCallback;

    public abstract String sdkVersion();

    public abstract void init(Activity activity, IDHSDKCallback callback);

    public abstract void login(Activity activity, IDHSDKCallback callback);

    public abstract void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback);

    public abstract void logout(Activity activity, IDHSDKCallback callback);

    public abstract void exit(Activity activity, IDHSDKCallback callback);

    public abstract void onDestroy(Activity activity);

    /** The channel's name: its class name after "DHPlatform2", e.g. "google". */
    public String getPlatformName() {
        String name = getClass().getSimpleName();
        // Cuts after the first '2': "DHPlatform2google" has it at index 10, giving "google"; a
        // class name without a '2' comes back whole.
        int at = name.indexOf('2');
        return at >= 0 ? name.substring(at + 1) : name;
    }

    /**
     * The params text is ignored here; only the two-argument login runs.
     */
    public void login(Activity activity, String params, IDHSDKCallback callback) {
        login(activity, callback);
    }

    public void openLogin(Activity activity, IDHSDKCallback callback) {
        login(activity, callback);
    }

    /**
     * Unlike init, these only record the activity and callback for the getters below and report
     * request 0, result 0 at once.
     */
    public void initLogin(Activity activity, IDHSDKCallback callback) {
        initOk(activity, callback);
    }

    public void initPay(Activity activity, IDHSDKCallback callback) {
        initOk(activity, callback);
    }

    private void initOk(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDHSDKCallback = callback;
        if (callback != null) {
            callback.onDHSDKResult(0, 0, "init ok");
        }
    }

    /**
     * Both link forms share request 23; the channel only goes into the log text.
     */
    public void link(Activity activity, IDHSDKCallback callback) {
        unsupported("link", 23, callback);
    }

    public void link(Activity activity, String channel, IDHSDKCallback callback) {
        unsupported("link " + channel, 23, callback);
    }

    public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {
        unsupported("queryLinkedInfo", 24, callback);
    }

    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
        unsupported("realNameAuth", 22, callback);
    }

    /** The game's pay JSON (DHPlatformPayInfo's fields) as a DHPlatformPayInfo. */
    public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
        // When the parser yields null the call ends with request 2, result 1; callback is used
        // without a null check here, so it must be given.
        DHPlatformPayInfo info = DHJsonUtils.fromJson(payInfo, DHPlatformPayInfo.class);
        if (info == null) {
            Log.e("pay info is not valid: " + payInfo);
            callback.onDHSDKResult(2, 1, "pay info fail");
            return;
        }
        pay(activity, info, callback);
    }

    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        unsupported("querySkus", 20, callback);
    }

    /**
     * Only logs the type; the info object is not read.
     */
    public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo info) {
        Log.d(getClass().getSimpleName() + " setGameUserInfo " + type);
    }

    public void updateUnion(IDHPlatformUnion union) {
    }

    public void openUserCenter(Activity activity) {
    }

    public void showFloat(Activity activity) {
    }

    public void hideFloat(Activity activity) {
    }

    public Activity getActivity() {
        return mActivity;
    }

    public IDHSDKCallback getDHSDKCallback() {
        return mDHSDKCallback;
    }

    /**
     * Reports through the union callback's onFailure with a null first argument and code 1.
     */
    public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
        Log.e(getClass().getSimpleName() + " has no exec: " + params);
        if (callback != null) {
            callback.onFailure(null, 1, "unsupported");
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * Logs the class and method name, then reports result 1 under the caller's request code; a
     * null callback gets only the log.
     */
    private void unsupported(String method, int requestCode, IDHSDKCallback callback) {
        Log.e(getClass().getSimpleName() + " has no " + method);
        if (callback != null) {
            callback.onDHSDKResult(requestCode, 1, "unsupported");
        }
    }
}
