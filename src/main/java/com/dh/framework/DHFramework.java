/*
 * Reads the manifest meta-data once per application and caches it; getConf is synchronized, so all
 * threads share the one cached DHConfig.
 */
package com.dh.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dh.logsdk.log.Log;

/**
 * Holds the SDK configuration: the application's manifest meta-data, typed as Android stores it.
 */
public class DHFramework {

    private static final DHFramework instance = new DHFramework();

    private DHConfig config;
    private Context configApp;

    public static DHFramework getInstance() {
        return instance;
    }

    public synchronized DHConfig getConf(Context context) {
        // Keyed on the application context, so any activity of the same app hits the cache.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Read once per application; a new application (a restart) reads its manifest again.
        if (config == null || configApp != app) {
            config = new DHConfig();
            configApp = app;
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                // An app with no meta-data keeps the empty Bundle, so DATA is never null.
                if (info.metaData != null) {
                    config.DATA = info.metaData;
                }
                config.init = true;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure the cached config keeps an empty DATA and isInit false, and it is not
                // read again for this application.
                Log.e("DHFramework", "meta-data not found: " + e);
            }
        }
        return config;
    }

    public static class DHConfig {
        public Bundle DATA = new Bundle();
        private boolean init;

        public boolean isInit() {
            return init;
        }
    }
}
