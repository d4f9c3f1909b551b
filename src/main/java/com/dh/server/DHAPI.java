/*
 * Sends the account server's sign-in, sign-up, guest-binding and social requests. Every method
 * builds its form through params, which adds the shared action, appid and imei fields. It then
 * picks a URL from DHUrl and hands both to DHHttpUtils.post with the caller's callback, so no
 * method here reads or parses the reply. guestLinkSignup is the only one that also reads state:
 * the login result stored in the platform config.
 */
package com.dh.server;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DH account server's requests. Each is a form POST with an "action", the app id and the
 * device id; the reply text goes to the callback.
 */
public class DHAPI {

    /**
     * Extra fields come as alternating names and values: params(ctx, "signin", "account", "a",
     * "pwd", "p") adds account=a and pwd=p. A trailing name with no value is dropped, because the
     * loop needs both i and i + 1 in range; with ("account", "a", "pwd") only account is added.
     */
    public static ConcurrentHashMap<String, String> params(Context context, String action, String... pairs) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", action);
        // appid comes from the cached dh_appId and imei from DHDeviceUtils.getDeviceMD5; each must
        // be non-null, as this map throws on a null value.
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("imei", DHDeviceUtils.getDeviceMD5(context));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // ConcurrentHashMap rejects null values, so a null value is sent as an empty string,
            // while a null name still throws. A name repeated in pairs keeps its last value, and a
            // pair named action, appid or imei overwrites the shared field.
            params.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return params;
    }

    public static void quickSignin(Context context, DHHttpCallBack<String> callBack) {
        // The quick sign-in sends only the shared fields.
        DHHttpUtils.post(context, DHUrl.quickSigninUrl(context), params(context, "quicksignin"), callBack);
    }

    public static void signin(Context context, String name, String pwd, DHHttpCallBack<String> callBack) {
        DHHttpUtils.post(context, DHUrl.signinUrl(context), params(context, "signin", "account", name, "pwd", pwd), callBack);
    }

    public static void signup(Context context, String name, String pwd, DHHttpCallBack<String> callBack) {
        DHHttpUtils.post(context, DHUrl.signupUrl(context), params(context, "signup", "account", name, "pwd", pwd), callBack);
    }

    public static void historySignin(Context context, String uid, String uname, String token, String region,
                                     DHHttpCallBack<String> callBack) {
        DHHttpUtils.post(context, DHUrl.historySigninUrl(context), params(context, "historysignin",
                "accountid", uid, "account", uname, "token", token, "region", region), callBack);
    }

    public static void showSecurityHint(Context context, String uid, String uname, String token, String region,
                                        DHHttpCallBack<String> callBack) {
        DHHttpUtils.post(context, DHUrl.securityHintUrl(context), params(context, "securityhint",
                "accountid", uid, "account", uname, "token", token, "region", region), callBack);
    }

    /** Binds an existing account (name and password) to the guest accountid. */
    public static void guestLinkSignin(Activity activity, String accountid, String account, String pwd,
                                       DHHttpCallBack<String> callBack) {
        // Posts to the same URL as signin and is told apart by its action, guestlinksignin.
        DHHttpUtils.post(activity, DHUrl.signinUrl(activity), params(activity, "guestlinksignin",
                "accountid", accountid, "account", account, "pwd", pwd), callBack);
    }

    /** Signs up a new account and binds it to the signed-in guest. */
    public static void guestLinkSignup(Activity activity, String account, String pwd, DHHttpCallBack<String> callBack) {
        // Precondition: a login result must already be stored; its accountid and token identify
        // the guest, so a null result throws before anything is sent.
        DHPlatformLoginResult guest = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        DHHttpUtils.post(activity, DHUrl.signupUrl(activity), params(activity, "guestlinksignup",
                "account", account, "pwd", pwd, "accountid", guest.accountid, "token", guest.token), callBack);
    }

    /** Binds the channel login (ssoLinkData, the channel's own login data) to the guest account. */
    public static void guestLinkSso(Activity activity, int channelId, String accountid, String token, String memo,
                                    String ssoLinkData, DHHttpCallBack<String> callBack) {
        // channelId is sent as its decimal text, so 3 becomes "3".
        DHHttpUtils.post(activity, DHUrl.overseaGuestlinkThirdPartyUrl(activity), params(activity, "guestlinksso",
                "channelid", String.valueOf(channelId), "accountid", accountid, "token", token, "memo", memo,
                "ssodata", ssoLinkData), callBack);
    }

    public static void queryLinkedInfo(Activity activity, String accountid, String token, String region,
                                       DHHttpCallBack<String> callBack) {
        DHHttpUtils.post(activity, DHUrl.linkedInfoUrl(activity), params(activity, "querylinkedinfo",
                "accountid", accountid, "token", token, "region", region), callBack);
    }

    public static void facebookIdToDianhunId(Activity activity, JSONObject loginResult, HashMap<String, String> args,
                                             String friendIds, DHHttpCallBack<String> callBack) {
        // accountid and token come from loginResult through optString, which gives an empty string
        // for an absent key.
        DHHttpUtils.post(activity, DHUrl.getAjaxQuickLoginUrl(activity), params(activity, "getoauthfriendid",
                "accountid", loginResult.optString("accountid"), "token", loginResult.optString("token"),
                "friendids", friendIds), callBack);
    }

    public static void gameInvite(Activity activity, JSONObject loginResult, HashMap<String, String> args,
                                  String recipients, DHHttpCallBack<String> callBack) {
        // title and msg are read from args; a missing key gives null, which params turns into an
        // empty field.
        DHHttpUtils.post(activity, DHUrl.gameInviteUrl(activity), params(activity, "gameinvite",
                "accountid", loginResult.optString("accountid"), "token", loginResult.optString("token"),
                "recipients", recipients, "title", args.get("title"), "msg", args.get("msg")), callBack);
    }
}
