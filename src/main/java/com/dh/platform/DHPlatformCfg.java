package com.dh.platform;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.platform.callback.DHLoginCallback;
import com.dh.platform.callback.OrderCallback;
import com.dh.platform.callback.OrderResultListener;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.listener.LoginCheckListener;
import com.dh.platform.listener.LoginResultListener;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.utils.OrderDbUtils;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's login state: the one shared login result that the channels clear and refill,
 * and the data of the channel login being linked (ssoLinkData, JSON text). A channel login only
 * records its channel's account; loginCheck has the server sign in the DH account bound to it.
 * Orders are asked for and verified here too.
 */
public class DHPlatformCfg {

    private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();
    public String ssoLinkData = "";

    public DHPlatformLoginResult getLoginResult() {
        return loginResult;
    }

    /** Signed in while the login result holds a token. */
    public boolean isLogin() {
        return !DHTextUtils.isEmpty(loginResult.token);
    }

    public void clearLoginState() {
        loginResult.clear();
        ssoLinkData = "";
    }

    public void clearLoginData() {
        clearLoginState();
    }

    /**
     * Has the server sign in the account of the last channel login (ssoLinkData). Success fills
     * the shared login result; a refusal gives the server's reply as the message.
     */
    public void loginCheck(Activity activity, int channelId, String extra, boolean showLoading,
                           final LoginCheckListener listener) {
        post(activity, DHUrl.loginCheckUrl(activity), DHAPI.params(activity, "ssologin", "channelid", String.valueOf(channelId),
                "ssodata", ssoLinkData), new DHHttpCallBack<String>(activity, showLoading) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject reply = DHJsonUtils.fromJson(t);
                if (reply != null && reply.optInt("result") == 1) {
                    listener.onResult(fillLoginResult(reply));
                } else {
                    listener.onFailed(reply == null ? -1 : reply.optInt("result"), t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                listener.onFailed(errorNo, strMsg);
            }
        });
    }

    /** Records a channel's own login (its id and data) for loginCheck or a link. */
    public void loginWithChannel(Activity activity, int channelId, String extra, JsonObject ext,
                                 LoginResultListener listener) {
        listener.onResult(channelResult(activity, channelId, ext));
    }

    public void channelLogin(Activity activity, int channelId, String extra, JsonObject ext, DHLoginCallback callback) {
        callback.onResult(channelResult(activity, channelId, ext));
    }

    private DHPlatformLoginResult channelResult(Context context, int channelId, JsonObject ext) {
        ext.addProperty("channelid", channelId);
        ssoLinkData = ext.toString();
        ChannelLoginFactory.saveChannelId(context, channelId);
        DHPlatformLoginResult result = new DHPlatformLoginResult();
        result.memo = ssoLinkData;
        return result;
    }

    private DHPlatformLoginResult fillLoginResult(JSONObject reply) {
        loginResult.clear();
        loginResult.accountid = reply.optString("uid");
        loginResult.account = reply.optString("uname");
        loginResult.accountview = reply.optString("accountview", loginResult.account);
        loginResult.token = reply.optString("token");
        loginResult.timestamp = reply.optString("timestamp");
        loginResult.sign = reply.optString("sign");
        loginResult.logintype = reply.optString("logintype");
        loginResult.region = reply.optString("region");
        loginResult.userinfo = reply.optString("userinfo");
        loginResult.memo = reply.optString("memo");
        loginResult.bindChannel = reply.optString("bindChannel");
        return loginResult;
    }

    /**
     * Asks the server for an order for the pay info; the order is kept by its number. It goes out for the
     * signed-in account (a visitor's id stands in guestid), or with no DH session for the game's user.
     */
    public void requestOrder(final Activity activity, DHPlatformPayInfo payInfo, final OrderCallback callback) {
        String accountid = DHTextUtils.isEmpty(loginResult.accountid) ? loginResult.guestid : loginResult.accountid;
        Map<String, String> params = DHAPI.params(activity, "order", "accountid", accountid, "token", loginResult.token,
                "userid", payInfo.getUid(), "username", payInfo.getUname(),
                "proid", payInfo.getProId(), "proname", payInfo.getProName(), "price", payInfo.getPrice(),
                "currency", payInfo.getCurrency(), "pronum", payInfo.getProNum(), "memo", payInfo.getMemo(),
                "roleid", payInfo.getRoleId(), "areaid", payInfo.getAreaId());
        post(activity, DHUrl.getOrderUrl(activity), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject reply = DHJsonUtils.fromJson(t);
                DHTransData order = DHJsonUtils.fromJson(t, DHTransData.class);
                if (reply != null && reply.optInt("result") == 1 && order != null) {
                    OrderDbUtils.getInstance(activity).save(order);
                    callback.onSuccess(order);
                } else {
                    callback.onFailed(reply == null ? -1 : reply.optInt("result"), t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callback.onFailed(errorNo, strMsg);
            }
        });
    }

    /** Has the server verify a purchase of the order. */
    public void verifyOrder(Activity activity, DHTransData order, final OrderResultListener listener) {
        JSONObject json = DHJsonUtils.fromJson(DHJsonUtils.toJson(order));
        ConcurrentHashMap<String, String> params = DHAPI.params(activity, "verify");
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.optString(key));
        }
        post(activity, DHUrl.getCPOrderUrl(activity), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                DHPlatformOrderResult result = DHJsonUtils.fromJson(t, DHPlatformOrderResult.class);
                if (result != null && result.getResult() == 1) {
                    listener.onResult(result);
                } else {
                    listener.onFailed(result == null ? -1 : result.getResult(), t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                listener.onFailed(errorNo, strMsg);
            }
        });
    }

    private static void post(Activity activity, String url, Map<String, String> params, DHHttpCallBack<String> callBack) {
        DHHttpUtils.post(activity, url, params, callBack);
        callBack.onStart();
    }
}
