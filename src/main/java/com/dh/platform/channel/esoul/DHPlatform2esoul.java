/*
 * Answers each game call at once with fixed codes, except login and link, which open dialogs and
 * reply later through answer. answer rewrites every result, so the game gets either the login
 * result from DHPlatform's config, tagged with this channel's name, or the failure text merged
 * with that name.
 */
package com.dh.platform.channel.esoul;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;
import com.dh.platform.channel.esoul.ui.DHSigninDialog;
import com.dh.platform.channel.esoul.ui.DHSigninHistoryDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.util.List;

/**
 * The DH account channel: email and password sign-in and sign-up in DHSigninDialog (through
 * DHSigninHelper), and, after a remembered sign-in, the newest saved account in
 * DHSigninHistoryDialog, which falls back to the sign-in dialog when it is changed or refused.
 * link binds a signed-up or signed-in account to the current guest (request 23).
 */
public class DHPlatform2esoul extends IDHPlatformUnion {

    /**
     * The constructor is protected so dianhun can subclass; each class keeps its own static
     * instance.
     */
    private static final DHPlatform2esoul instance = new DHPlatform2esoul();

    protected DHPlatform2esoul() {
    }

    public static DHPlatform2esoul getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Does not go through initOk, so getActivity and getDHSDKCallback stay null after this.
        callback.onDHSDKResult(0, 0, "init ok");
    }

    @Override
    public void login(final Activity activity, final IDHSDKCallback callback) {
        List<DHSigninInfo> saved = DHSigninDBHelper.getInstance(activity).find(activity);
        // Any of these (no list, an empty one, or a false sign-in status) skips the history
        // dialog.
        if (saved == null || saved.isEmpty() || !DHSigninHelper.getInstance().getSigninStatus(activity)) {
            showSignin(activity, DHSigninDialog.MODE_LOGIN, 1, callback);
            return;
        }
        // The first entry of the list from find is the one offered.
        DHSigninHistoryDialog history = DHSigninHistoryDialog.newInstance(saved.get(0));
        history.setDHSDKCallback(1, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String result) {
                // Only a success from the history dialog reaches the game, reported as result 0;
                // any other result reopens the sign-in dialog in login mode, so a refusal is never
                // passed on directly.
                if (resultCode == 0) {
                    answer(callback, requestCode, result, 0);
                } else {
                    showSignin(activity, DHSigninDialog.MODE_LOGIN, 1, callback);
                }
            }
        });
        history.showDialog(activity, "dh_esoul_history_dialog");
    }

    @Override
    public void link(Activity activity, String channel, IDHSDKCallback callback) {
        // The channel argument is unused; linking always opens the sign-in dialog in link mode
        // under request 23.
        showSignin(activity, DHSigninDialog.MODE_LINK, 23, callback);
    }

    private void showSignin(Activity activity, int mode, int requestCode, final IDHSDKCallback callback) {
        DHSigninDialog dialog = DHSigninDialog.newInstance();
        dialog.setMode(mode);
        dialog.setDHSDKCallback(requestCode, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String result) {
                // The dialog's own request code is passed through, so it should match the one set
                // on the line above.
                answer(callback, requestCode, result, resultCode);
            }
        });
        dialog.showDialog(activity, "dh_esoul_signin_dialog");
    }

    /** A signed-in account is tagged with this channel's name. */
    private void answer(IDHSDKCallback callback, int requestCode, String result, int resultCode) {
        Log.d(getPlatformName() + " result: " + requestCode + "," + resultCode + "," + result);
        if (resultCode == 0) {
            // channelType is set on the object getLoginResult returns, and that object is then
            // serialized as the result.
            DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            login.channelType = getPlatformName();
            result = DHJsonUtils.toJson(login);
        } else {
            result = DHPlatform.getMergeChannelTypeResult(getPlatformName(), result);
        }
        callback.onDHSDKResult(requestCode, resultCode, result);
    }

    /** The saved accounts stay for the next sign-in. */
    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        // Request 4 with result 0 every time.
        callback.onDHSDKResult(4, 0, "logout success");
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        // This channel has no pay: request 2, result 1 every time.
        callback.onDHSDKResult(2, 1, "no paytype defined");
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        // Request 3 with result 0; nothing is cleaned up.
        callback.onDHSDKResult(3, 0, "exit game");
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
