package com.dh.log;

import android.content.Context;

import com.dh.logsdk.log.Log;

/**
 * Logs user events (an event id with labels) the same way as DHLogger.
 */
public class DHLogAgent {

    private static final DHLogAgent instance = new DHLogAgent();

    public static DHLogAgent getInstance() {
        return instance;
    }

    public void onEvent(Context context, String eventId, String label) {
        Log.i(DHLogger.TAG, eventId + " " + label);
    }

    public void onEvent(Context context, String eventId, String label, String value) {
        Log.i(DHLogger.TAG, eventId + " " + label + " " + value);
    }
}
