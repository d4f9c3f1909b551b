package com.dh.framework.app;

import android.app.Application;

import com.dh.framework.manager.CacheManager;

/**
 * The SDK's Application: once onCreate has run, the configuration and CacheManager are ready.
 */
public class DHApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager.init(this);
    }
}
