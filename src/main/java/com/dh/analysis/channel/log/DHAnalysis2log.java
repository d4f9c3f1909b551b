package com.dh.analysis.channel.log;

import android.app.Activity;

import com.dh.analysis.AnalysisChannel;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

import java.util.Map;

/**
 * The log reporter: an event's "log" text goes to the SDK log under the event name, at the level
 * of "log_level" (d, i or e; d when absent).
 */
public class DHAnalysis2log extends AnalysisChannel {

    private static final DHAnalysis2log instance = new DHAnalysis2log();

    private DHAnalysis2log() {
    }

    public static DHAnalysis2log getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        String json = DHLogJson.Json().log(String.valueOf(eventValue.get("log"))).toJson();
        Object level = eventValue.get("log_level");
        if ("e".equals(level)) {
            DHLogger.e(eventName, "401", json);
        } else if ("i".equals(level)) {
            DHLogger.log(eventName, "401", json);
        } else {
            DHLogger.d(eventName, "401", json);
        }
    }
}
