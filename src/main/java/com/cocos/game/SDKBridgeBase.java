/*
 * Listens for named script events from the Cocos JsbBridgeWrapper, runs the matching handler
 * method on the UI thread, and sends results back to script as JSON events. The constructor
 * registers one listener per event name. Each listener passes its name to listenScriptEvent, which
 * finds that method by reflection on this class and invokes it on the current object. A subclass
 * override therefore runs in place of the logging default here, and subclasses answer through
 * dispatchResult. An event works only if this class declares a method of exactly that name taking
 * one String.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKBridgeBase {

    /**
     * This is the host activity. It serves as the Android context for SDK calls and is used to
     * post work to its UI thread.
     */
    protected Activity context;
    protected JsbBridgeWrapper jbw;

    SDKBridgeBase(Activity activity) {
        context = activity;
        jbw = JsbBridgeWrapper.getInstance();
        // Listeners are registered here, before any subclass constructor has set its own fields.
        create();
    }

    private void create() {
        // Each listener name must equal a handler method name in this class, because
        // listenScriptEvent looks the method up by that string.
        jbw.addScriptEventListener("init", param -> listenScriptEvent("init", param));
        jbw.addScriptEventListener("login", param -> listenScriptEvent("login", param));
        jbw.addScriptEventListener("link", param -> listenScriptEvent("link", param));
        jbw.addScriptEventListener("logout", param -> listenScriptEvent("logout", param));
        jbw.addScriptEventListener("exit", param -> listenScriptEvent("exit", param));
        jbw.addScriptEventListener("destroyAccount", param -> listenScriptEvent("destroyAccount", param));
        jbw.addScriptEventListener("setGameUserInfo", param -> listenScriptEvent("setGameUserInfo", param));
        jbw.addScriptEventListener("trackEvent", param -> listenScriptEvent("trackEvent", param));
        jbw.addScriptEventListener("pay", param -> listenScriptEvent("pay", param));
        jbw.addScriptEventListener("service", param -> listenScriptEvent("service", param));
        jbw.addScriptEventListener("survey", param -> listenScriptEvent("survey", param));
        jbw.addScriptEventListener("querySkus", param -> listenScriptEvent("querySkus", param));
        jbw.addScriptEventListener("setClipboardData", param -> listenScriptEvent("setClipboardData", param));
        jbw.addScriptEventListener("couldPlayAd", param -> listenScriptEvent("couldPlayAd", param));
        jbw.addScriptEventListener("playAd", param -> listenScriptEvent("playAd", param));
        jbw.addScriptEventListener("share", param -> listenScriptEvent("share", param));
        jbw.addScriptEventListener("queryChannelInfo", param -> listenScriptEvent("queryChannelInfo", param));
        jbw.addScriptEventListener("openPersonalInfo", param -> listenScriptEvent("openPersonalInfo", param));
        jbw.addScriptEventListener("activePermission", param -> listenScriptEvent("activePermission", param));
        jbw.addScriptEventListener("queryPermission", param -> listenScriptEvent("queryPermission", param));
        jbw.addScriptEventListener("revokePermission", param -> listenScriptEvent("revokePermission", param));
        jbw.addScriptEventListener("review", param -> listenScriptEvent("review", param));
    }

    protected void activePermission(String param) {
        Log.d("SDKBridge","call sdk base activePermission: "+param);
    }

    protected void couldPlayAd(String param) {
        Log.d("SDKBridge","call sdk base couldPlayAd: "+param);
    }

    protected void destroyAccount(String param) {
        Log.d("SDKBridge","call sdk base destroyAccount: "+param);
    }

    protected void dispatchResult(final String eventName, final String data, final boolean result) {
        try {
            // data is stored as a string, not parsed, so JSON text from a subclass reaches script
            // as a quoted string inside data. A null data removes the key in org.json, so script
            // then sees only result.
            JSONObject resultObj = new JSONObject();
            resultObj.put("result", result);
            resultObj.put("data", data);
            // The JSON is built on whatever thread calls this method. Only the dispatch to script
            // is posted to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jbw.dispatchEventToScript(eventName, resultObj.toString());
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    protected void exit(String param) {
        Log.d("SDKBridge","call sdk base exit: "+param);
    }

    protected void init(String param) {
        Log.d("SDKBridge","call sdk base init: "+param);
    }

    protected void link(String param) {
        Log.d("SDKBridge","call sdk base link: "+param);
    }

    // Looks up the handler by event name; overrides in subclasses are invoked.
    protected void listenScriptEvent(final String methodName, final String data) {
        // Every handler therefore runs on the UI thread, whatever thread the script event arrived
        // on.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup is on SDKBridgeBase, not on the runtime class, so a handler that
                    // exists only in a subclass is not found and ends in NoSuchMethodException.
                    Method method = SDKBridgeBase.class.getDeclaredMethod(methodName, String.class);
                    method.invoke(SDKBridgeBase.this, data);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // Exceptions thrown inside a handler arrive wrapped in
                    // InvocationTargetException and end here as one log line, with no event sent
                    // to script. String.valueOf turns a null message into "null".
                    Log.d("SDKBridge", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    protected void login(String param) {
        Log.d("SDKBridge","call sdk base login: "+param);
    }

    protected void logout(String param) {
        Log.d("SDKBridge","call sdk base logout: "+param);
    }

    protected void openPersonalInfo(String param) {
        Log.d("SDKBridge","call sdk base openPersonalInfo: "+param);
    }

    protected void pay(String param) {
        Log.d("SDKBridge","call sdk base pay: "+param);
    }

    protected void playAd(String param) {
        Log.d("SDKBridge","call sdk base playAd: "+param);
    }

    /**
     * This declares JSONException so that overrides may throw it. Through the reflective call it
     * is caught as an InvocationTargetException.
     */
    protected void queryChannelInfo(String param) throws JSONException {
        Log.d("SDKBridge","call sdk base queryChannelInfo: "+param);
    }

    protected void queryPermission(String param) {
        Log.d("SDKBridge","call sdk base queryPermission: "+param);
    }

    protected void querySkus(String param) {
        Log.d("SDKBridge","call sdk base querySkus: "+param);
    }

    protected void review(String param) {
        Log.d("SDKBridge","call sdk base review: "+param);
    }

    protected void revokePermission(String param) {
        Log.d("SDKBridge","call sdk base revokePermission: "+param);
    }
    protected void service(String param) {
        Log.d("SDKBridge","call sdk base service: "+param);
    }
    protected void setClipboardData(String param) {
        Log.d("SDKBridge","call sdk base setClipboardData: "+param);
    }
    protected void setGameUserInfo(String param) {
        Log.d("SDKBridge","call sdk base setGameUserInfo: "+param);
    }
    protected void share(String param) {
        Log.d("SDKBridge","call sdk base share: "+param);
    }
    protected void survey(String param) {
        Log.d("SDKBridge","call sdk base survey: "+param);
    }
    protected void trackEvent(String param) {
        Log.d("SDKBridge","call sdk base trackEvent: "+param);
    }
}
