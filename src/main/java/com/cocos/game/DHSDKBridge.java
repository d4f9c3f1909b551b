/*
 * Carries out the script requests that SDKBridgeBase routes here by calling the DH SDK, and turns
 * the SDK's answers back into script events. Most calls pass this object as the callback, so their
 * results meet in onDHSDKResult. That method maps each request code to an event name and sends
 * {"result": resultCode == 0, "data": message} through dispatchResult. activePermission,
 * destroyAccount and review pass their own callbacks instead, and queryChannelInfo answers at once
 * without an SDK round trip. Handlers run on the UI thread, because the base class posts each
 * script event there before invoking them.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHSDKBridge extends SDKBridgeBase implements IDHSDKCallback {

    /**
     * This is the same Activity as the inherited context. It is used where SDK calls take the
     * activity itself, to finish it on exit, and to post to its UI thread.
     */
    private Activity mActivity;

    DHSDKBridge(Activity activity) {
        super(activity);
        mActivity = activity;
        Log.d("SDKBridge","call dh sdk DHSDKBridge enter ");
        // The SDK reports the outcome of this init as request code 0 in onDHSDKResult. By this
        // point the base constructor has already registered the script listeners.
        DHSDKHelper.getInstance().init(context, this);
    }

    @Override
    protected void activePermission(String param) {
        String json;
        try {
            json = new JSONObject()
                    .put("unionsdk_type", "push")
                    .put("event_type", "activePermission")
                    .toString();
        } catch (Throwable t) {
            Log.e("SDKBridge", "activePermission e:" + t.getMessage());
            // If building the request throws, an empty JSON object is sent instead.
            // queryPermission, revokePermission and review use the same fallback.
            json = "{}";
        }
        // Because this request has its own callback, its result does not pass through the shared
        // switch in onDHSDKResult.
        DHSDKHelper.getInstance().exec(mActivity, json, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String json) {
                // Only REQUEST_PUSH_ACTIVE is forwarded. This matches the event the shared handler
                // uses for it, so script sees one event name either way.
                if (requestCode == DHSDKConst.REQUEST_PUSH_ACTIVE) {
                    boolean result = resultCode == 0;
                    dispatchResult("onActivePushPermissionCall", json, result);
                }
            }
        });
    }

    @Override
    protected void couldPlayAd(String param) {
        Log.d("SDKBridge","call dh sdk couldPlayAd: "+param);
        // The param is the placement id; the channels load one kind of ad, a rewarded video (0).
        DHSDKHelper.getInstance().couldPlayAd(context, param, 0, this);
    }

    @Override
    protected void destroyAccount(String param) {
        Log.d("SDKBridge","call dh sdk destroyAccount: "+param);
        String params = DHPluginParam.Builder().put("plugin_type","tools")
                .put("unionsdk_type","platform")
                .put("event_type","destroyAccount")
                .toString();
        // This callback forwards every result, whatever the request code, as onDestroyAccountCall.
        // It counts as success only when resultCode is 0.
        DHSDKHelper.getInstance().exec(context, params, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String data) {
                Log.d("SDKBridge_DA_CB", String.format("%d %d %s", requestCode, resultCode, data));
                dispatchResult("onDestroyAccountCall", data, resultCode == 0);
            }
        });
    }

    @Override
    protected void exit(String param) {
        Log.d("SDKBridge","call dh sdk exit: "+param);
        // The outcome arrives as request code 3. There a successful exit finishes the activity and
        // ends the process.
        DHSDKHelper.getInstance().exit(context, this);
    }

    @Override
    protected void init(String param){
        // This only logs. The SDK was already initialized in the constructor, so the script's init
        // event starts nothing.
        Log.d("SDKBridge","call dh sdk init: "+param);
    }

    @Override
    protected void link(String param){
        Log.d("SDKBridge","call dh sdk link: "+param);
        // The result arrives as request code 23 and reaches script as onLinkCall.
        DHSDKHelper.getInstance().getPlatform().link(context, this);
    }

    @Override
    protected void login(String param) {
        Log.d("SDKBridge","call dh sdk login: "+param);
        // The result arrives as request code 1 and reaches script as onLoginCall.
        DHSDKHelper.getInstance().getPlatform().login(context, this);
    }

    @Override
    protected void logout(String param) {
        Log.d("SDKBridge","call dh sdk logout: "+param);
        // The result arrives as request code 4 and reaches script as onLoginoutCall.
        DHSDKHelper.getInstance().getPlatform().logout(context, this);
    }

    @Override
    public void onDHSDKResult(int requestCode, int resultCode, String message) {
        Log.d("SDKBridge_Result", "onDHSDKResult: " + requestCode + ", " + resultCode + ", " + message);
        // Any resultCode other than 0 counts as failure. Example: requestCode 2 with resultCode 0
        // and message m leads to dispatchResult("onPayCall", m, true), and script receives
        // {"result":true,"data":m}.
        boolean result = resultCode == 0;

        String eventName;
        switch (requestCode) {
            // This is the SDK init outcome. The case returns before the final dispatch, so script
            // receives no event for it.
            case 0: {
                Log.d("SDKBridge_Result",result ? "初始化成功!" : "初始化失败!");
                try {
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("appId", DHSDKHelper.query("dh_appId"));
                    deviceInfo.put("deviceOS", DHSDKHelper.query("dev_os"));
                    deviceInfo.put("channel", DHSDKHelper.query("dh_channelId"));
                    deviceInfo.put("mainChannel", DHSDKHelper.query("dh_mainchannel"));
                    deviceInfo.put("secondChannel", DHSDKHelper.query("dh_secochannel"));
                    deviceInfo.put("deviceId", DHSDKHelper.query("dev_uuid"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
            case 1: {
                Log.d("SDKBridge_Result",result ? "登录成功!" : "登录失败!");
                eventName = "onLoginCall";
                break;
            }
            case 4: {
                Log.d("SDKBridge_Result",result ? "退出登录成功!" : "退出登录失败!");
                eventName = "onLoginoutCall";
                break;
            }
            case 23: {
                Log.d("SDKBridge_Result",result ? "绑定成功!" : "绑定失败!");
                eventName = "onLinkCall";
                break;
            }
            case 2: {
                Log.d("SDKBridge_Result",result ? "支付成功!" : "支付失败!");
                eventName = "onPayCall";
                break;
            }
            case 20: {
                Log.d("SDKBridge_Result",result ? "查询SKU成功!" : "查询SKU失败!");
                eventName = "onQuerySkusCall";
                break;
            }
            // Exit dispatches onExitCall itself before deciding whether to end the app. On success
            // the activity is finished and System.exit(0) stops the process. On failure the game
            // keeps running.
            case 3: {
                Log.d("SDKBridge_Result",result ? "退出SDK成功!" : "退出SDK失败!");
                dispatchResult("onExitCall", message, result);
                if (result) {
                    mActivity.finish();
                    System.exit(0);
                }
                return;
            }
            case 6: {
                eventName = "onShareCall";
                break;
            }
            case 25: {
                Log.d("SDKBridge_Result",result ? "加载广告成功!" : "加载广告失败!");
                eventName = "onCouldPlayAdCall";
                break;
            }
            case 5: {
                eventName = "onPlayAdCall";
                break;
            }
            case DHSDKConst.REQUEST_PUSH_ACTIVE: {
                eventName = "onActivePushPermissionCall";
                break;
            }
            case DHSDKConst.REQUEST_PUSH_QUERY: {
                eventName = "onQueryPushPermissionCall";
                break;
            }
            case DHSDKConst.REQUEST_PUSH_REVOKE: {
                eventName = "onRevokePushPermissionCall";
                break;
            }
            // Any request code not listed here is dropped without a script event.
            default:
                return;
        }

        dispatchResult(eventName, message, result);
    }

    @Override
    protected void openPersonalInfo(String jsonString) {
        // This posts to the UI thread again, even though the base class already invokes handlers
        // there. The caller's string goes unchanged into the jsonstring field.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String params = DHPluginParam.Builder().put("plugin_type", "tools")
                            .put("unionsdk_type", "platform")
                            .put("event_type", "showWebviewByKey")
                            .put("event_key", "personalInformation")
                            .put("jsonstring", jsonString)
                            .toString();
                    // The result comes back through onDHSDKResult. If building the request or exec
                    // throws, the exception is only logged and script gets no event.
                    DHSDKHelper.getInstance().exec(mActivity, params, DHSDKBridge.this);
                } catch (Exception e) {
                    Log.e("SDKBridge", e.getMessage(), e);
                }
            }
        });
    }

    @Override
    protected void pay(String param) {
        Log.d("SDKBridge","call dh sdk pay: "+param);
        // The param string goes to the SDK unchanged. The outcome returns as request code 2, which
        // becomes onPayCall.
        DHSDKHelper.getInstance().getPlatform().pay(context, param, this);
    }

    @Override
    protected void playAd(String param) {
        Log.d("SDKBridge","call dh sdk playAd: "+param);
        // This takes the same arguments as couldPlayAd. Playback results arrive as request code 5
        // (onPlayAdCall), while couldPlayAd's load check arrives as 25 (onCouldPlayAdCall).
        DHSDKHelper.getInstance().playAd(context, param, 0, this);
    }

    @Override
    protected void queryChannelInfo(String param) throws JSONException {
        Log.d("SDKBridge","call dh sdk queryChannelInfo");
        // The object is serialized to a string and placed in the data field. Script therefore gets
        // {"result":true,"data":"{...}"} and must parse data a second time. A JSONException here
        // is caught by the base class's reflective call and logged.
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("channel", DHSDKHelper.query("dh_channelId"));
        deviceInfo.put("mainChannel", DHSDKHelper.query("dh_mainchannel"));
        deviceInfo.put("secondChannel", DHSDKHelper.query("dh_secochannel"));
        deviceInfo.put("appId", DHSDKHelper.query("dh_appId"));
        deviceInfo.put("deviceOS", DHSDKHelper.query("dev_os"));
        deviceInfo.put("deviceId", DHSDKHelper.query("dev_uuid"));
        deviceInfo.put("isEmulator", EmutorUtils.isEmulator(mActivity));
        dispatchResult("onQueryChannelInfo", deviceInfo.toString(), true);
    }

    @Override
    protected void queryPermission(String param) {
        String json;
        try {
            json = new JSONObject()
                    .put("unionsdk_type", "push")
                    .put("event_type", "queryPermission")
                    .toString();
        } catch (Throwable t) {
            Log.e("SDKBridge", "queryPermission e:" + t.getMessage());
            json = "{}";
        }
        // Results come back as requestCode REQUEST_PUSH_QUERY.
        DHSDKHelper.getInstance().exec(mActivity, json, this);
    }

    @Override
    protected void querySkus(String param) {
        Log.d("SDKBridge","call dh sdk querySkus: "+param);
        // The split does not trim. "a,b" gives [a, b], "a, b" gives [a, " b"], and an empty string
        // gives a one-element list holding "". Results return as code 20, which becomes
        // onQuerySkusCall.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(param.split(",")));
        DHSDKHelper.getInstance().getPlatform().querySkus(context, list, this);
    }

    @Override
    protected void review(String params) {
        String json;
        try {
            json = new JSONObject()
                    .put("pluginName", "google")
                    .put("pluginType", "platform")
                    .put("methodName", "review")
                    .toString();
        } catch (Throwable t) {
            Log.e("SDKBridge", "review:" + t.getMessage());
            json = "{}";
        }
        // This request uses pluginName/pluginType/methodName keys rather than the push-style keys.
        // Its callback does nothing, so review produces no script event.
        DHSDKHelper.getInstance().exec(mActivity, json, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String data) {
            }
        });
    }

    @Override
    protected void revokePermission(String param) {
        String json;
        try {
            json = new JSONObject()
                    .put("unionsdk_type", "push")
                    .put("event_type", "revokePermission")
                    .toString();
        } catch (Throwable t) {
            Log.e("SDKBridge", "revokePermission e:" + t.getMessage());
            json = "{}";
        }
        // Results come back as requestCode REQUEST_PUSH_REVOKE.
        DHSDKHelper.getInstance().exec(mActivity, json, this);
    }

    @Override
    protected void service(String param) {
        Log.d("SDKBridge","call dh sdk service: "+param);
        JSONObject jsonObject = DHJsonUtils.fromJson(param);
        HashMap<String, Object> userInfo = new HashMap<>();
        try {
            // getString throws JSONException if nick, level or role_id is missing. The rethrown
            // RuntimeException reaches SDKBridgeBase wrapped in an InvocationTargetException and
            // is only logged, so the FAQ is not shown. Numeric values are coerced, so "level": 5
            // becomes "5".
            userInfo.put("nick", jsonObject.getString("nick"));
            userInfo.put("level", jsonObject.getString("level"));
            userInfo.put("role_id", jsonObject.getString("role_id"));
            DHSDKHelper.getInstance().getFaq().showFaqs(context,userInfo);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void setClipboardData(String param) {
        Log.d("SDKBridge","call dh sdk setClipboardData: "+param);
            // If the clipboard service is unavailable, the copy is skipped. No result event is
            // sent either way.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip  = ClipData.newPlainText("text", param);
                clipboard.setPrimaryClip(clip);
            }
    }

    @Override
    protected void setGameUserInfo(String param) {
        Log.d("SDKBridge","call dh sdk setGameUserInfo: "+param);
        try {
            JSONObject jsonObject = DHJsonUtils.fromJson(param);
            // Both "type" and "data" must be present. A missing key ends, as in service, in an
            // exception that the base class only logs.
            String type = jsonObject.getString("type");
            String data = jsonObject.getString("data");
            DHSDKHelper.getInstance().getPlatform().setGameUserInfo(context, type, data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void share(String param) {
        Log.d("SDKBridge","call dh sdk share: "+param);
        JSONObject jsonObject = DHJsonUtils.fromJson(param);
        // optString yields "" for a missing key. contentURL is always set, even when empty, while
        // the image, title and description are added only when non-empty. So
        // {"link":"L","title":"T"} becomes {contentURL=L, contentTitle=T}. The outcome returns as
        // request code 6, which becomes onShareCall.
        String link = jsonObject.optString("link");
        String imageUrl = jsonObject.optString("imageUrl");
        String title = jsonObject.optString("title");
        String desc = jsonObject.optString("desc");

        HashMap<String, String> params = new HashMap<>();
        params.put("contentURL", link);
        if (!TextUtils.isEmpty(imageUrl)) {
            params.put("imageURL", imageUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            params.put("contentTitle", title);
        }
        if (!TextUtils.isEmpty(desc)) {
            params.put("contentDescription", desc);
        }
        DHSDKHelper.getInstance().getShare().shareLinks(context, params, this);
    }

    @Override
    protected void survey(String param) {
        // This only logs. No SDK call or script event follows.
        Log.d("SDKBridge","call dh sdk survey: "+param);
    }

    @Override
    protected void trackEvent(String param) {
        Log.d("SDKBridge","call dh sdk trackEvent: "+param);
        try {
            JSONObject jsonObject = DHJsonUtils.fromJson(param);
            String eventId = jsonObject.getString("eventId");
            String logContent = jsonObject.getString("logContent");

            // The event goes out as a debug-level log record: fixed keys track_platform "log" and
            // log_level "d" wrap the caller's logContent. A missing eventId or logContent ends in
            // an exception that the base class only logs.
            Map<String, Object> map = new HashMap<>();
            map.put("track_platform", "log");
            map.put("log", logContent);
            map.put("log_level", "d");
            DHSDKHelper.getInstance().getAnalysis().trackEvent(context, eventId, map);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
