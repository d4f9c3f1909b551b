package com.cocos.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.lib.JsbBridgeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the engine's and the player's part. Starts DHAppActivity under Robolectric,
 * then plays a script file (-Dscript=FILE, or standard input) line by line:
 * "&lt;event&gt; &lt;param&gt;" sends a script event, "click &lt;id-name or button text&gt;" clicks a view, "item &lt;list id-name&gt; &lt;position&gt;" a list row,
 * "type &lt;id-name&gt; &lt;text&gt;" fills an EditText. It prints each event sent to the script and the
 * texts of dialogs and activities that open. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {

    private Activity activity;
    private final List<Object> seen = new ArrayList<>();
    private int logsShown;
    /** The log tags printed: the bridge's, the SDK's event log and the stand-ins'. */
    static final List<String> TAGS = java.util.Arrays.asList("SDKBridge", "SDKBridge_Result", "DHLogger",
            "JsbBridgeWrapper", "Adjust");

    @Test
    public void run() throws Exception {
        JsbBridgeWrapper jbw = JsbBridgeWrapper.getInstance();
        jbw.removeAllListeners();
        jbw.setScriptReceiver((event, arg) -> System.out.println("script <- " + event + " " + arg));
        AppHost.device();
        ActivityController<DHAppActivity> controller = Robolectric.buildActivity(DHAppActivity.class).setup();
        activity = AppHost.host = controller.get();
        System.out.println("started " + activity.getClass().getName());
        settle();
        String file = System.getProperty("script", "");
        try (BufferedReader in = new BufferedReader(file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                play(line);
                settle();
            }
        }
    }

    private void play(String line) {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click": {
                View v = AppHost.find(activity, arg);
                if (v == null) {
                    System.out.println("no view " + arg);
                } else {
                    v.performClick();
                }
                break;
            }
            case "item": {
                String[] p = arg.split(" ", 2);
                View v = AppHost.find(activity, p[0]);
                int position = p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;
                if (v instanceof AdapterView && position < ((AdapterView<?>) v).getCount()) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                } else {
                    System.out.println("no item " + arg);
                }
                break;
            }
            case "type": {
                String[] p = arg.split(" ", 2);
                View v = AppHost.find(activity, p[0]);
                if (v instanceof EditText) {
                    ((EditText) v).setText(p.length > 1 ? p[1] : "");
                } else {
                    System.out.println("no text field " + p[0]);
                }
                break;
            }
            default:
                JsbBridgeWrapper.getInstance().dispatchEventToNative(parts[0], arg);
        }
    }

    /** Lets the main looper and pending HTTP replies run, then prints what opened. */
    private void settle() {
        AppHost.settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (TAGS.contains(item.tag) && item.msg != null && !item.msg.startsWith("to script")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !seen.contains(dialog)) {
            seen.add(dialog);
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            Bundle extras = started.getExtras();
            System.out.println("activity: " + started.getAction() + " " + started.getComponent()
                    + (extras == null ? "" : " " + AppHost.describe(extras)));
        }
        if (activity.isFinishing()) {
            System.out.println("activity finished");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
