// Stand-in for the Cocos engine's JsbBridgeWrapper (libcocos): the native end of the script
// bridge. The engine's script side is played by whoever calls dispatchEventToNative and receives
// dispatchEventToScript through setScriptReceiver (the start runner, the tests).
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    /** The script's end: gets each event native code sends to the script. */
    public interface ScriptReceiver {
        void onEvent(String eventName, String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    private ScriptReceiver receiver;

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    public void setScriptReceiver(ScriptReceiver receiver) {
        this.receiver = receiver;
    }

    /** Native to script. */
    public void dispatchEventToScript(String eventName, String arg) {
        Log.d("JsbBridgeWrapper", "to script: " + eventName + " " + arg);
        ScriptReceiver r = receiver;
        if (r != null) {
            r.onEvent(eventName, arg);
        }
    }

    /** Script to native: the listeners registered for the event get its argument. */
    public void dispatchEventToNative(String eventName, String arg) {
        List<OnScriptEventListener> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(eventName, new ArrayList<>()));
        }
        if (list.isEmpty()) {
            Log.d("JsbBridgeWrapper", "no listener for script event " + eventName);
        }
        for (OnScriptEventListener listener : list) {
            listener.onScriptEvent(arg);
        }
    }
}
