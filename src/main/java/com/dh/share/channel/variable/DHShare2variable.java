/*
 * Reads a channel name and a class name from the framework configuration during init, then creates
 * the matching ShareChannel with ShareHelper.createChannel. After that it forwards init, link
 * shares, photo shares and activity results to that channel. init must run first, because before
 * it channelDelegate is null. When creation returns null, each share call only logs an error and
 * returns without calling the callback.
 */
package com.dh.share.channel.variable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;
import com.dh.share.util.ShareHelper;

import java.util.HashMap;

/**
 * 按配置的渠道和类名委托给具体的分享渠道
 */
public class DHShare2variable extends ShareChannel {

    private static DHShare2variable instance = new DHShare2variable();

    private DHShare2variable() {
    }

    public static DHShare2variable getInstance() {
        return instance;
    }

    private Activity mActivity;
    private IDHSDKCallback mCallback;
    private String channelName = "";
    private String className = "";
    private ShareChannel channelDelegate;

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        // The names come from the configuration's DATA bundle; a missing key makes
        // Bundle.getString return null.
        Bundle metaData = DHFramework.getInstance().getConf(activity).DATA;
        channelName = metaData.getString("dh_share_variable_channel");
        className = metaData.getString("dh_share_variable_classname");
        Log.d("variable share init channel:" + channelName + " , className:" + className);
        // The delegate is chosen on each init call, so a second init replaces it.
        channelDelegate = ShareHelper.createChannel(channelName, className);

        if (null == channelDelegate) {
            Log.e(className + "异常");
            return;
        }
        // The delegate gets the same activity and callback and reports the init result itself;
        // this class reports nothing of its own.
        channelDelegate.init(activity, callback);
    }


    @Override
    public void shareLinks(Activity activity, HashMap<String, String> shareinfo, IDHSDKCallback callback) {
        if (null == channelDelegate) {
            Log.e(className + "异常");
            return;
        }
        // The callback is passed through unchanged, so the result codes come from the delegate.
        channelDelegate.shareLinks(activity, shareinfo, callback);
    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> shareinfo, IDHSDKCallback callback) {
        if (null == channelDelegate) {
            Log.e(className + "异常");
            return;
        }
        channelDelegate.sharePhoto(activity, shareinfo, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The delegate's dialogs answer through the activity result.
        if (null != channelDelegate) {
            channelDelegate.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

}
