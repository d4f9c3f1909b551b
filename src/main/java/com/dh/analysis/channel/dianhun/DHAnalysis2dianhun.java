/*
 * Reports analysis events through DHLogger from a single instance: trackEvent turns each parameter
 * value into text with String.valueOf and logs the event under code "401".
 */
package com.dh.analysis.channel.dianhun;

import android.app.Activity;

import com.dh.analysis.AnalysisChannel;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

import java.util.Map;

/**
 * The built-in reporter: each event and its parameters go to the SDK's event log.
 */
public class DHAnalysis2dianhun extends AnalysisChannel {

    private static final DHAnalysis2dianhun instance = new DHAnalysis2dianhun();

    private DHAnalysis2dianhun() {
    }

    public static DHAnalysis2dianhun getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        DHLogJson json = DHLogJson.Json();
        // eventValue must not be null, since its entries are read directly; a null value is logged
        // as the text "null".
        for (Map.Entry<String, Object> e : eventValue.entrySet()) {
            json.data(e.getKey(), String.valueOf(e.getValue()));
        }
        DHLogger.log(eventName, "401", json.toJson());
    }
}
