package com.dh.platform.channel.dh.entities;

import android.app.Activity;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.channel.dh.DHSigninCfg;

import java.util.List;

/** The app config reply: the login channels (names) that the server offers for the app. */
public class DHSigninInit {

    public int appid;
    public List<String> loginChannels;

    /** Keeps the channels of this app for the next start's sign-in. */
    public void saveInitInfo(Activity activity, int appId) {
        if (appid == appId && loginChannels != null) {
            DHSigninCfg.saveOauthValue(activity, DHJsonUtils.toJson(loginChannels));
        }
    }
}
