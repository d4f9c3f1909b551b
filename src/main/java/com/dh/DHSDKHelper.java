/*
 * Wires the game to the SDK modules through one shared instance. init stores the activity, readies
 * CacheManager and inits the platform with the game's own callback. It then inits analysis, and
 * push, share and ad when their names are set, each with a callback that wraps no game callback.
 * Later calls route by target: exec reads a module from the JSON, the ad calls go to the ad
 * channel, and each lifecycle event goes only to the modules that take it. push, share and ad are
 * null before init, and after it when their name is empty or their factory returns null.
 */
package com.dh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.ad.entities.IDHADBase;
import com.dh.ad.loader.AdChannelFactory;
import com.dh.analysis.DHAnalysis;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.DHPlatform;
import com.dh.plugin.ProxyCallback;
import com.dh.push.PushChannel;
import com.dh.push.dispatch.PushDispatcher;
import com.dh.share.ShareChannel;
import com.dh.share.util.ShareHelper;

import org.json.JSONObject;

/**
 * The SDK's entry point. init inits the platform (its request-0 result is the game's) and then
 * the modules named in the settings: analysis (dh_analysisName), push (dh_pushName), share
 * (dh_shareName) and ad (dh_adName). Lifecycle calls go to each module.
 */
public class DHSDKHelper {

    /**
     * Eager singleton, so every caller shares the module fields below, and a second init replaces
     * the channels.
     */
    private static final DHSDKHelper instance = new DHSDKHelper();

    /**
     * Last activity seen by init, onCreate or onResume; onConfigurationChanged needs it because
     * that event carries no activity.
     */
    private Activity mActivity;
    /**
     * Null unless init found a push channel; every use checks for null first.
     */
    private PushChannel push;
    private ShareChannel share;
    private IDHADBase ad;

    public static DHSDKHelper getInstance() {
        return instance;
    }

    /**
     * Reads the SDK's string store, which gives "" for a missing key or before CacheManager.init
     * has run.
     */
    public static String query(String key) {
        return CacheManager.getString(key);
    }

    public DHPlatform getPlatform() {
        return DHPlatform.getInstance();
    }

    public DHAnalysis getAnalysis() {
        return DHAnalysis.getInstance();
    }

    public ShareChannel getShare() {
        return share;
    }

    /**
     * The FAQ is served by the platform module, so this returns the same object as getPlatform.
     */
    public DHPlatform getFaq() {
        return DHPlatform.getInstance();
    }

    public void init(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        // CacheManager must be ready before the modules read settings; it returns at once when
        // onCreate already inited it for this application.
        CacheManager.init(activity);
        // Only the platform's init result reaches the game's callback.
        getPlatform().init(activity, new ProxyCallback(callback, "init"));

        // Module inits share one ProxyCallback that wraps no game callback, so their results never
        // stand in for the game's init result.
        IDHSDKCallback logOnly = new ProxyCallback(null, "module init");
        getAnalysis().init(activity, logOnly);
        // Bundle.getString gives null for an absent key, and an empty name leaves that channel
        // null.
        Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        String pushName = data.getString("dh_pushName");
        push = DHTextUtils.isEmpty(pushName) ? null : PushDispatcher.createChannel(pushName);
        if (push != null) {
            push.init(activity, logOnly);
        }
        String shareName = data.getString("dh_shareName");
        // The channel class name is DHShare2 plus the name, e.g. name "wx" gives DHShare2wx.
        share = DHTextUtils.isEmpty(shareName) ? null : ShareHelper.createChannel(shareName, "DHShare2" + shareName);
        if (share != null) {
            share.init(activity, logOnly);
        }
        String adName = data.getString("dh_adName");
        // The ad channel is looked up as com.dh.ad.channel.<name>.DHAd2<name>, e.g. "abc" gives
        // com.dh.ad.channel.abc.DHAd2abc; a missing class leaves ad null.
        ad = DHTextUtils.isEmpty(adName) ? null : AdChannelFactory.createChannel(adName, "DHAd2" + adName);
        if (ad != null) {
            ad.init(activity, logOnly);
        }
    }

    /**
     * A unionsdk_type (platform, push, analysis) goes to that module's execExtended; a pluginType
     * and pluginName go to that plugin's execExtended.
     */
    public void exec(Activity activity, String json, IDHSDKCallback callback) {
        // One wrapped callback goes to whichever target handles the call.
        IDHSDKCallback cb = new ProxyCallback(callback, "exec");
        JSONObject params = DHJsonUtils.fromJson(json);
        // When params is null, module is "", which falls to the default branch and then to the
        // error log.
        String module = params == null ? "" : params.optString("unionsdk_type");
        switch (module) {
            case "platform":
                getPlatform().execExtended(activity, json, cb);
                return;
            case "push":
                if (push != null) {
                    push.execExtended(activity, json, cb);
                    return;
                }
                // With no push channel the call leaves the switch and reaches the error log.
                break;
            case "analysis":
                getAnalysis().execExtended(activity, json, cb);
                return;
            default:
                String type = params == null ? "" : params.optString("pluginType");
                // Both fields must be non-empty, and a non-empty type means params was not null,
                // so charAt(0) below is in range.
                if (!DHTextUtils.isEmpty(type) && !DHTextUtils.isEmpty(params.optString("pluginName"))) {
                    // Capitalises the type's first letter, e.g. pluginType "share" gives prefix
                    // "DHShare2".
                    String prefix = "DH" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "2";
                    PluginsManager.dispatchDetailPlugin(activity, prefix, json, true, cb, null);
                    return;
                }
        }
        // Reached only when no branch returned; the callback then gets no result at all.
        Log.e("exec: no module for " + json);
    }

    public void exit(Activity activity, IDHSDKCallback callback) {
        getPlatform().exit(activity, new ProxyCallback(callback, "exit"));
    }

    /** Asks the ad channel whether an ad is ready (request 25); fails with no ad channel. */
    public void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
        IDHSDKCallback cb = new ProxyCallback(callback, "couldPlayAd");
        if (ad != null) {
            ad.couldPlayAd(activity, placementId, adType, cb);
        } else {
            // Answers at once with failure code 1 so the game is not left waiting for a result.
            cb.onDHSDKResult(25, 1, "no ad channel");
        }
    }

    /** Plays an ad on the ad channel (request 5); fails with no ad channel. */
    public void playAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
        IDHSDKCallback cb = new ProxyCallback(callback, "playAd");
        if (ad != null) {
            ad.playAd(activity, placementId, adType, cb);
        } else {
            // Same early failure as couldPlayAd, under the play request code.
            cb.onDHSDKResult(5, 1, "no ad channel");
        }
    }

    public void onCreate(Activity activity) {
        // Lifecycle calls can come before init, so the activity and the store are set up here too.
        mActivity = activity;
        CacheManager.init(activity);
        getPlatform().onCreate(activity);
        getAnalysis().onCreate(activity);
    }

    public void onStart(Activity activity) {
        getPlatform().onStart(activity);
    }

    public void onRestart(Activity activity) {
        getPlatform().onRestart(activity);
    }

    public void onResume(Activity activity) {
        // Keeps mActivity on the activity now in the foreground.
        mActivity = activity;
        getPlatform().onResume(activity);
        getAnalysis().onResume(activity);
    }

    public void onPause(Activity activity) {
        getPlatform().onPause(activity);
        getAnalysis().onPause(activity);
    }

    public void onStop(Activity activity) {
        getPlatform().onStop(activity);
    }

    /**
     * Push gets no destroy call; share and ad only when they exist.
     */
    public void onDestroy(Activity activity) {
        getPlatform().onDestroy(activity);
        getAnalysis().onDestroy(activity);
        if (share != null) {
            share.onDestroy(activity);
        }
        if (ad != null) {
            ad.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The platform sees every activity result first, then the share channel if there is one.
        getPlatform().onActivityResult(activity, requestCode, resultCode, data);
        if (share != null) {
            share.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        getPlatform().onNewIntent(activity, intent);
    }

    public void onBackPressed(Activity activity) {
        getPlatform().onBackPressed(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The event is dropped when no activity has been seen yet.
        if (mActivity != null) {
            getPlatform().onConfigurationChanged(mActivity, newConfig);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the push channel receives permission results.
        if (push != null) {
            push.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
