package com.dh.framework.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.logsdk.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's string store, kept in one SharedPreferences file so values survive a restart. A
 * missing key reads as "".
 */
public class CacheManager {

    static final String FILE = "dh_cache";
    /** Asset holding the url config (hosts and urls) read into "urlConfig". */
    static final String URL_CONFIG_ASSET = "dh_url_config.json";

    public interface Observer {
        void init(Context app);

        int initType();
    }

    private static final List<Observer> observers = new ArrayList<>();
    private static SharedPreferences prefs;
    private static Context app;

    /**
     * Copies the meta-data in as strings, reads the url config, sets the device keys and tells
     * every observer. Runs once per application.
     */
    public static void init(Context context) {
        List<Observer> toInit;
        synchronized (CacheManager.class) {
            Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (app == application) {
                return;
            }
            app = application;
            prefs = application.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Bundle data = DHFramework.getInstance().getConf(application).DATA;
            for (String key : data.keySet()) {
                editor.putString(key, String.valueOf(data.get(key)));
            }
            editor.putString("urlConfig", DHAndroidUtils.readAsset(application, URL_CONFIG_ASSET));
            editor.putString("dev_os", "android");
            if (!prefs.contains("dev_uuid")) {
                editor.putString("dev_uuid", UUID.randomUUID().toString());
            }
            editor.apply();
            toInit = new ArrayList<>(observers);
        }
        for (Observer observer : toInit) {
            observer.init(app);
        }
    }

    public static boolean isInit() {
        return prefs != null;
    }

    /** An observer registered after init gets init(app) at once. */
    public static void registerObserver(Observer observer) {
        Context initialized;
        synchronized (CacheManager.class) {
            observers.add(observer);
            initialized = app;
        }
        if (initialized != null) {
            observer.init(initialized);
        }
    }

    public static String getString(String key) {
        SharedPreferences sp = prefs;
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void put(String key, String value) {
        SharedPreferences sp = prefs;
        if (sp == null) {
            Log.e("CacheManager", "put before init: " + key);
            return;
        }
        sp.edit().putString(key, value).apply();
    }
}
