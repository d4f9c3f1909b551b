// Stand-in for the Adjust 5 SDK (an attribution service, not rebuilt here): it keeps the
// configuration and the events it is given in memory and logs them; nothing is sent.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    public final String appToken;
    public final String environment;
    public LogLevel logLevel;
    public String defaultTracker;
    public String fbAppId;
    public boolean sendInBackground;
    public OnAttributionChangedListener attributionListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setDefaultTracker(String tracker) {
        defaultTracker = tracker;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }
}
