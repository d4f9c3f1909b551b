/*
 * Extends the esoul account channel as a singleton and keeps the union last reported through
 * updateUnion. init reads dh_signinType from the framework config, where it may be a string or an
 * int, turns it into the logintype array, and only then lets esoul finish init. logout goes to the
 * recorded union unless it is this one.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.channel.esoul.DHPlatform2esoul;
import com.dh.platform.login.ChannelTypes;
import com.dh.server.DHUrl;

/**
 * The domestic union (dh_mode 1): its own DH accounts sign in and link as the esoul channel does;
 * logintype names the sign-in channels of dh_signinType (numbers become channel names). Lifecycle
 * calls go on to the channel the union last signed in with.
 */
public class DHPlatform2dianhun extends DHPlatform2esoul {

    private static final DHPlatform2dianhun instance = new DHPlatform2dianhun();
    public String[] logintype = new String[0];
    private IDHPlatformUnion mCurrentUnion;

    private DHPlatform2dianhun() {
    }

    public static DHPlatform2dianhun getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        Bundle data = DHFramework.getInstance().getConf(activity).DATA;
        // getString gives null for an int-typed value, so it is read again as an int; when neither
        // is set getInt gives 0 and the text becomes "0", which is mapped like any number.
        String types = data.getString("dh_signinType");
        if (TextUtils.isEmpty(types)) {
            types = String.valueOf(data.getInt("dh_signinType"));
        }
        // For "1|google" this gives {"1", "google"}; "1" is then swapped for its channel name and
        // "google" is kept as it is.
        logintype = types.split("\\|");
        for (int i = 0; i < logintype.length; i++) {
            if (TextUtils.isDigitsOnly(logintype[i])) {
                logintype[i] = ChannelTypes.LoginTypeChannel.getChannelName(logintype[i]);
            }
        }
        super.init(activity, callback);
    }

    @Override
    public void updateUnion(IDHPlatformUnion union) {
        mCurrentUnion = union;
    }

    @Override
    public void openUserCenter(Activity activity) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("dh_web_url", DHUrl.userCenterUrl(activity)));
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        // Skipping this instance keeps the call from looping back into this override.
        if (mCurrentUnion != null && mCurrentUnion != this) {
            mCurrentUnion.logout(activity, callback);
        } else {
            super.logout(activity, callback);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // With no recorded union nothing is destroyed; esoul's own onDestroy is empty.
        if (mCurrentUnion != null) {
            mCurrentUnion.onDestroy(activity);
        }
    }
}
