/*
 * Single entry point of the platform module. Each game call looks up the channel union named by
 * the dh_channelName meta-data, reads pay or user-info JSON where needed and forwards. With no
 * union, most calls fail through the callback with their request code (init 0, login 1, pay 2,
 * logout 4, querySkus 20, link 23), while exit reports success with code 3. Lifecycle calls are
 * then dropped silently. execExtended handles web-page and account-deletion events itself, and
 * pluginVersion gives 0 until init has stored the application context.
 */
package com.dh.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The platform module: loads the channel named by dh_channelName, turns the game's string forms
 * into entities and forwards. Without a channel each call fails with its request code, as a union
 * without its sub-union does; exit still succeeds.
 */
public class DHPlatform {

    /**
     * Started by class name, so this class needs no compile-time link to it. The page url travels
     * in the extra dh_web_url.
     */
    static final String WEB_ACTIVITY = "com.dh.platform.channel.dh.widget.WebViewActivity";

    private static final DHPlatform instance = new DHPlatform();
    /**
     * Made once per process, so every login report in one run shares this id and a new process
     * gets a new one.
     */
    private static final String LOGIN_UNIQUE_ID = UUID.randomUUID().toString();
    private static final String BIND_UNIQUE_ID = UUID.randomUUID().toString();
    /**
     * One config for the process, holding the shared login result that channels and the web bridge
     * refill.
     */
    private final DHPlatformCfg cfg = new DHPlatformCfg();
    /**
     * Application context stored by init. It is null until then, which makes pluginVersion return
     * 0.
     */
    private Context context;

    public static DHPlatform getInstance() {
        return instance;
    }

    public DHPlatformCfg getSDKCfg() {
        return cfg;
    }

    /**
     * A channel's result tagged with its channel type: a JSON object gets "channelType" added,
     * other text becomes {"channelType":..,"result":text}.
     */
    public static String getMergeChannelTypeResult(String channelType, String result) {
        // Example: channelType "gp" with {"a":1} gives an object holding a and channelType "gp".
        // With plain text "ok" it gives result "ok" and channelType "gp".
        JSONObject json = DHJsonUtils.fromJson(result);
        try {
            if (json == null) {
                json = new JSONObject().put("result", result);
            }
            return json.put("channelType", channelType).toString();
        } catch (JSONException e) {
            return result;
        }
    }

    private IDHPlatformUnion union(Activity activity) {
        // The channel name is read from the meta-data on every call, and no union is cached in
        // this class.
        String name = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");
        // An empty name skips the factory and is handled like an unknown channel.
        IDHPlatformUnion union = DHTextUtils.isEmpty(name) ? null : ChannelLoginFactory.getUnion(name);
        if (union == null) {
            Log.e("no platform channel: " + name);
        }
        return union;
    }

    /** Ids that tie this run's login and bind reports together. */
    public static String getLoginUniqueId() {
        return LOGIN_UNIQUE_ID;
    }

    public static String getBindUniqueId() {
        return BIND_UNIQUE_ID;
    }

    /** The version of the platform channel in dh_channelName, from the pack tool's build info; 0 if unknown. */
    public float pluginVersion() {
        if (context == null) {
            return 0f;
        }
        String name = DHFramework.getInstance().getConf(context).DATA.getString("dh_channelName");
        // The build info is a JSON object mapping channel names to version text. Missing or
        // unparsable info gives 0. Example: {"dh":"2.1"} with dh_channelName dh gives 2.1f.
        JSONObject versions = DHJsonUtils.fromJson(DHAndroidUtils.tool(context, "plugin_version"));
        try {
            // An absent name falls back to "0", and version text that is not a number is caught
            // below as 0.
            return versions == null ? 0f : Float.parseFloat(versions.optString(name, "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public void init(Activity activity, IDHSDKCallback callback) {
        // Stored before the union check, so pluginVersion works even when no channel loads.
        context = activity.getApplicationContext();
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            // The first argument is the request code (0 for init) and the second the status, where
            // 1 means failure.
            callback.onDHSDKResult(0, 1, "init fail");
            return;
        }
        union.init(activity, callback);
    }

    public void login(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            callback.onDHSDKResult(1, 1, "fail to init platform");
            return;
        }
        union.login(activity, callback);
    }

    public void link(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            callback.onDHSDKResult(23, 1, "fail to init platform");
            return;
        }
        union.link(activity, callback);
    }

    public void logout(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            callback.onDHSDKResult(4, 1, "fail to init platform");
            return;
        }
        union.logout(activity, callback);
    }

    /** payInfo is the game's pay JSON; the union reads it into a DHPlatformPayInfo. */
    public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            callback.onDHSDKResult(2, 1, "init fail");
            return;
        }
        union.pay(activity, payInfo, callback);
    }

    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            callback.onDHSDKResult(20, 1, "init fail");
            return;
        }
        union.querySkus(activity, skus, callback);
    }

    /** data is the game's user info JSON. */
    public void setGameUserInfo(Activity activity, String type, String data) {
        IDHPlatformUnion union = union(activity);
        // Empty or unparsable data becomes an empty DHPlatformGameUserInfo, so the union never
        // receives null. Without a union the call is dropped.
        DHPlatformGameUserInfo info = DHJsonUtils.fromJson(data, DHPlatformGameUserInfo.class);
        if (union != null) {
            union.setGameUserInfo(activity, type, info == null ? new DHPlatformGameUserInfo() : info);
        }
    }

    public void exit(Activity activity, IDHSDKCallback callback) {
        IDHPlatformUnion union = union(activity);
        if (union == null) {
            // With no channel, exit is reported as succeeded (status 0) and not as a failure.
            callback.onDHSDKResult(3, 0, "exit");
            return;
        }
        union.exit(activity, callback);
    }

    /**
     * The platform's extended events: showWebviewByKey opens the page under event_key in the url
     * config, its {placeholders} filled from jsonstring; other events go to the channel.
     */
    public void execExtended(Activity activity, String params, IDHSDKCallback callback) {
        JSONObject json = DHJsonUtils.fromJson(params);
        // Unparsable params give an empty event and fall through to the union.
        String event = json == null ? "" : json.optString("event_type");
        if ("showWebviewByKey".equals(event)) {
            // jsonstring is JSON text nested inside the params. If it does not parse, null reaches
            // showWebviewByKey and no placeholders are filled.
            showWebviewByKey(activity, json.optString("event_key"), DHJsonUtils.fromJson(json.optString("jsonstring")));
            return;
        }
        if ("destroyAccount".equals(event)) {
            destroyAccount(activity, callback);
            return;
        }
        IDHPlatformUnion union = union(activity);
        if (union != null) {
            // Every other event reaches the channel unchanged, and without a union it is dropped
            // with no callback.
            union.execExtended(activity, params, callback);
        }
    }

    /**
     * Asks the server to delete the signed-in account ("logoff" on guesturl). Once it agrees
     * (resultCode 10000) the login is gone here too; the server's reply goes to the callback.
     */
    private void destroyAccount(final Activity activity, final IDHSDKCallback callback) {
        // Read before the request, so the account id and token sent are those of the login at call
        // time.
        DHPlatformLoginResult login = cfg.getLoginResult();
        // Not signed in means the shared result has no token.
        if (!cfg.isLogin()) {
            callback.onDHSDKResult(DHSDKConst.REQUEST_DESTROY_ACCOUNT, 1, "please login first");
            return;
        }
        DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject reply = DHJsonUtils.fromJson(t);
                // Only resultCode 10000 counts as deleted. A reply that is not JSON, or has any
                // other code, fails with the raw reply as the message.
                boolean deleted = reply != null && reply.optInt("resultCode") == 10000;
                if (deleted) {
                    // Clears the in-memory login and overwrites the saved login with empty text.
                    cfg.clearLoginState();
                    ChannelLoginFactory.saveLoginResult(activity, "");
                }
                callback.onDHSDKResult(DHSDKConst.REQUEST_DESTROY_ACCOUNT, deleted ? 0 : 1, t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callback.onDHSDKResult(DHSDKConst.REQUEST_DESTROY_ACCOUNT, 1, strMsg);
            }
        };
        // Posts action logoff to the guesturl address. onStart runs after the post is issued, the
        // same order DHPlatformCfg's post uses.
        DHHttpUtils.post(activity, DHUrl.queryUrl(activity, "guesturl", null), DHAPI.params(activity, "logoff",
                "accountid", login.accountid, "token", login.token), callBack);
        callBack.onStart();
    }

    /** The FAQ page: url key faqurl, placeholders filled from the user info. */
    public void showFaqs(Activity activity, HashMap<String, Object> userInfo) {
        // The map's entries become the placeholder values, so {"uid":7} fills a {uid} placeholder
        // with 7.
        showWebviewByKey(activity, "faqurl", new JSONObject(userInfo));
    }

    void showWebviewByKey(Activity activity, String key, JSONObject urlParam) {
        // A null parameter object is swapped for an empty one, so queryUrl always receives an
        // object.
        String url = DHUrl.queryUrl(activity, key, urlParam == null ? new JSONObject() : urlParam);
        // With no url under the key, the error is logged and no page opens.
        if (DHTextUtils.isEmpty(url)) {
            Log.e("no web page under " + key);
            return;
        }
        // setClassName takes the package from the activity, so the web activity must belong to the
        // running app.
        Intent intent = new Intent().setClassName(activity, WEB_ACTIVITY).putExtra("dh_web_url", url);
        activity.startActivity(intent);
    }

    /** Hands a lifecycle call to the channel, when there is one. */
    private void toUnion(Activity activity, Consumer<IDHPlatformUnion> call) {
        // Shared by all the lifecycle forwards below, each of which is a no-op without a union.
        IDHPlatformUnion union = union(activity);
        if (union != null) {
            call.accept(union);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        toUnion(activity, u -> u.onActivityResult(activity, requestCode, resultCode, data));
    }

    public void onNewIntent(Activity activity, Intent intent) {
        toUnion(activity, u -> u.onNewIntent(activity, intent));
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // The only forward that passes the union no activity.
        toUnion(activity, u -> u.onConfigurationChanged(newConfig));
    }

    public void onBackPressed(Activity activity) {
        toUnion(activity, u -> u.onBackPressed(activity));
    }

    public void onCreate(Activity activity) {
        toUnion(activity, u -> u.onCreate(activity));
    }

    public void onStart(Activity activity) {
        toUnion(activity, u -> u.onStart(activity));
    }

    public void onRestart(Activity activity) {
        toUnion(activity, u -> u.onRestart(activity));
    }

    public void onResume(Activity activity) {
        toUnion(activity, u -> u.onResume(activity));
    }

    public void onPause(Activity activity) {
        toUnion(activity, u -> u.onPause(activity));
    }

    public void onStop(Activity activity) {
        toUnion(activity, u -> u.onStop(activity));
    }

    public void onDestroy(Activity activity) {
        toUnion(activity, u -> u.onDestroy(activity));
    }
}
