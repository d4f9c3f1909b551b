/*
 * Acts as a forwarding ad channel whose real implementation is chosen at runtime from config. init
 * reads a channel name and class name, has AdChannelFactory build the delegate, and passes init to
 * it. couldPlayAd, playAd and onDestroy forward their arguments unchanged. When no delegate was
 * created, each of these except onDestroy logs an error using the class name.
 */
package com.dh.ad.channel.variable;

import android.app.Activity;
import android.os.Bundle;

import com.dh.ad.AdChannel;
import com.dh.ad.loader.AdChannelFactory;
import com.dh.ad.entities.IDHADBase;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

/**
 * variable Ad
 */
public class DHAd2variable extends AdChannel {

    /**
     * Both start empty and keep their config values after init, so the error logs can name the
     * class that failed.
     */
    private String channel = "";
    private String className = "";
    private static DHAd2variable instance = new DHAd2variable();

    public static DHAd2variable getInstance() {
        return instance;
    }

    private DHAd2variable() {
    }

    private IDHADBase channelAd;
    private IDHSDKCallback mCallback;
    private Activity mActivity;

    @Override
    public void init(final Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mCallback = dhsdkCallback;

        Bundle metaData = DHFramework.getInstance().getConf(activity).DATA;
        channel = metaData.getString("dh_ad_variable_channel");
        className = metaData.getString("dh_ad_variable_classname");
        Log.d("variable ad init channel:"+channel + " , className:"+className);
        // The delegate stays null when the factory cannot build it, and every later call checks
        // for that.
        channelAd = AdChannelFactory.createChannel(channel, className);

        if (channelAd != null) {
            // The delegate receives the caller's callback directly, so its init result goes
            // straight to the caller.
            channelAd.init(activity, dhsdkCallback);
        }else{
            Log.e(className+"异常");
        }
    }

    /**
     * 视频是否准备好
     */
    @Override
    public void couldPlayAd(Activity activity, String placement_id, int adType, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mCallback = dhsdkCallback;
        if (channelAd != null) {
            channelAd.couldPlayAd(activity, placement_id, adType, dhsdkCallback);
        }else{
            Log.e(className+"异常");
        }
    }

    @Override
    public void playAd(Activity activity, String placement_id, int adType, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mCallback = dhsdkCallback;
        if (channelAd != null) {
            channelAd.playAd(activity, placement_id, adType, dhsdkCallback);
        }else{
            Log.e(className+"异常");
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Unlike the other forwarding methods, this one does nothing and logs nothing when there
        // is no delegate.
        if (channelAd != null) {
            channelAd.onDestroy(activity);
        }
    }
}
