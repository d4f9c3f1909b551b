package com.dh.manager;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.logsdk.log.Log;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Hands an exec call to one plugin's execExtended. The plugin comes from the params' pluginType
 * and pluginName: com.dh.&lt;pluginType&gt;.channel.&lt;pluginName&gt;.&lt;classPrefix&gt;&lt;pluginName&gt;.
 */
public class PluginsManager {

    /**
     * @param singleton true: the plugin is its class's getInstance(); false: a new instance
     * @param fallback  run when no plugin answers (may be null)
     */
    public static Object dispatchDetailPlugin(Activity activity, String classPrefix, String params, boolean singleton,
                                              IDHSDKCallback callback, Runnable fallback) {
        try {
            JSONObject json = new JSONObject(params);
            String name = json.getString("pluginName");
            String type = json.getString("pluginType");
            String className = "com.dh." + type + ".channel." + name + "." + classPrefix + name;
            Object plugin = singleton ? DHHookUtils.getClassSingleton(className)
                    : Class.forName(className).getDeclaredConstructor().newInstance();
            if (plugin != null) {
                Method exec = plugin.getClass().getMethod("execExtended", Activity.class, String.class,
                        IDHSDKCallback.class);
                return exec.invoke(plugin, activity, params, callback);
            }
            Log.e("PluginsManager", "no plugin " + className);
        } catch (Exception e) {
            Log.e("PluginsManager", "dispatch failed: " + params + " " + e);
        }
        if (fallback != null) {
            fallback.run();
        }
        return null;
    }
}
