/*
 * Reads the stored login JSON and posts a tokencheck request with its account id, token and login
 * type. It answers on request code 1 with result 0 or 1. When the reply has result 1, it updates
 * the shared login result with the stored region and the reply's timestamp, saves that through
 * ChannelLoginFactory and returns the JSON.
 */
package com.dh.platform.login;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a stored login in again once the server confirms its token (request 1). A reply with
 * result 20 or 5 is handed on as it is; any other refusal as {"result":"&lt;reply&gt;"}.
 */
public class LoginChecker {

    public static void check(final Activity activity, String loginResultJson, final IDHSDKCallback callback) {
        final DHPlatformLoginResult stored = DHJsonUtils.fromJson(loginResultJson, DHPlatformLoginResult.class);
        // When the stored JSON yields no object, nothing is posted and the failure is reported at
        // once.
        if (stored == null) {
            callback.onDHSDKResult(1, 1, "no login to check");
            return;
        }
        DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject reply = DHJsonUtils.fromJson(t);
                // A reply that isn't a JSON object counts as result 0 and so falls to the wrapped
                // refusal.
                int result = reply == null ? 0 : reply.optInt("result");
                if (result == 1) {
                    // The caller has refilled the shared result from the stored login.
                    DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
                    login.region = stored.region;
                    // optString keeps the old timestamp when the reply has none.
                    login.timestamp = reply.optString("timestamp", login.timestamp);
                    String json = DHJsonUtils.toJson(login);
                    ChannelLoginFactory.saveLoginResult(activity, json);
                    callback.onDHSDKResult(1, 0, json);
                } else if (result == 20 || result == 5) {
                    callback.onDHSDKResult(1, 1, t);
                } else {
                    callback.onDHSDKResult(1, 1, wrap(t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On a network failure, the message is merged with the stored login's channel type
                // before it reaches the caller.
                callback.onDHSDKResult(1, 1, DHPlatform.getMergeChannelTypeResult(stored.channelType, strMsg));
            }
        };
        DHHttpUtils.post(activity, DHUrl.loginCheckUrl(activity), DHAPI.params(activity, "tokencheck",
                "accountid", stored.accountid, "token", stored.token, "logintype", stored.logintype), callBack);
        callBack.onStart();
    }

    /**
     * Example: the reply text {"result":3} comes back as {"result":"{\"result\":3}"}, the whole
     * reply as one string value; if building that fails, the reply goes out unchanged.
     */
    private static String wrap(String reply) {
        try {
            return new JSONObject().put("result", reply).toString();
        } catch (JSONException e) {
            return reply;
        }
    }
}
