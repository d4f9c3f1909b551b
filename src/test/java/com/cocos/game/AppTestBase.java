package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.dh.framework.DHFramework;

import com.cocos.lib.JsbBridgeWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts DHAppActivity as the host does and plays the script's part: sends script events and
 * keeps the events the app sends back.
 */
public abstract class AppTestBase {

    protected Activity activity;
    protected final List<String[]> events = new ArrayList<>();

    @Before
    public void startApp() {
        JsbBridgeWrapper.getInstance().setScriptReceiver((event, arg) -> events.add(new String[]{event, arg}));
        AppHost.device();
        configure(DHFramework.getInstance().getConf(RuntimeEnvironment.getApplication()).DATA);
        activity = AppHost.start();
    }

    /** Changes the app's settings (the manifest meta-data) before it starts. */
    protected void configure(Bundle settings) {
    }

    /** Starts the app again, as the player does after closing it. */
    protected void restart() {
        activity = AppHost.restart();
    }

    protected void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
        AppHost.settle();
    }

    /** The last event of that name sent to the script, as its JSON, or null. */
    protected JSONObject event(String name) throws Exception {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) {
                return new JSONObject(events.get(i)[1]);
            }
        }
        return null;
    }
}
