/*
 * Drives the game from a text script. run reads lines, skipping blank ones and those starting with
 * #, echoes each, hands it to play and then calls settle. play turns the first word into a view
 * action, a device action or a script event. settle runs the looper and prints only what is new
 * since its last call. That rests on state kept across lines: the counts of logs and toasts
 * already printed, the dialogs already seen, each field's last error and the permission request
 * last answered.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.lib.JsbBridgeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the engine's and the player's part. Starts DHAppActivity under Robolectric,
 * then plays a script file (-Dscript=FILE, or standard input) line by line:
 * "&lt;event&gt; &lt;param&gt;" sends a script event, "click &lt;id-name or button text&gt; [n]" clicks a view (the n-th
 * with that id), "item &lt;list id-name&gt; &lt;position&gt;" a list row, "type &lt;id-name&gt; &lt;text&gt;" fills an
 * EditText; the device's part: "wait &lt;seconds&gt;" lets time pass, "allow" / "deny" answer the permission
 * request, "restart" closes the game and starts it again. It prints each event sent to the script, the
 * texts of dialogs and activities that open, toasts and field errors. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {

    private Activity activity;
    /**
     * Dialogs already printed, so each is shown once however long it stays open.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * How many entries of the log list and of the shown-toast list have already been printed.
     */
    private int logsShown, toastsShown;
    /**
     * The error last printed for each field that has one, so an unchanged error is not repeated.
     */
    private final Map<View, String> errors = new HashMap<>();
    /**
     * The request last answered, so a second allow or deny with no new request does nothing.
     */
    private ShadowActivity.PermissionsRequest answered;
    /** The log tags printed: the bridge's, the SDK's event log and the stand-ins'. */
    static final List<String> TAGS = Arrays.asList("SDKBridge", "SDKBridge_Result", "DHLogger",
            "JsbBridgeWrapper", "Adjust");

    @Test
    public void run() throws Exception {
        JsbBridgeWrapper.getInstance().setScriptReceiver((event, arg) -> System.out.println("script <- " + event + " " + arg));
        AppHost.device();
        start(AppHost.start());
        // With no script property set, lines are read from standard input.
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

    private void start(Activity started) {
        activity = started;
        System.out.println("started " + activity.getClass().getName());
        settle();
    }

    private void play(String line) throws InterruptedException {
        // Only the first space splits, so "login {"a": 1}" sends the event login with the argument
        // {"a": 1}.
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click": {
                String[] p = arg.split(" ");
                // The whole argument is tried first, so button text with spaces still matches.
                // Only when that finds nothing and the argument ends in a number is the number an
                // index: "click ok 1" clicks the second view named ok.
                List<View> views = AppHost.findAll(activity, arg);
                int n = 0;
                if (views.isEmpty() && p.length == 2 && p[1].matches("\\d+")) {
                    views = AppHost.findAll(activity, p[0]);
                    n = Integer.parseInt(p[1]);
                }
                // An index past the matches, or no match at all, prints a notice instead of
                // failing.
                View v = n < views.size() ? views.get(n) : null;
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
                // The position defaults to 0; a non-numeric one throws NumberFormatException and
                // ends the run.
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
                // When no text is given, the field is cleared.
                if (v instanceof EditText) {
                    ((EditText) v).setText(p.length > 1 ? p[1] : "");
                } else {
                    System.out.println("no text field " + p[0]);
                }
                break;
            }
            case "wait": {
                // The main looper's clock and real time (the app's timers and HTTP threads) move on together.
                long ms = Math.round(Double.parseDouble(arg.trim()) * 1000);
                // Seconds may be fractional: "wait 1.5" gives 1500 ms, played as fifteen 100 ms
                // steps.
                for (long step; ms > 0; ms -= step) {
                    step = Math.min(100, ms);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    Thread.sleep(step);
                }
                break;
            }
            case "allow":
            case "deny": {
                // Only the most recent permission request can be answered.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null || request == answered) {
                    System.out.println("no permission request");
                    break;
                }
                answered = request;
                String[] permissions = request.requestedPermissions;
                int[] results = new int[permissions.length];
                // The shadow application's permission state changes as well, so later
                // checkSelfPermission calls agree with the result; for allow, results stay 0,
                // which is PERMISSION_GRANTED.
                if (parts[0].equals("allow")) {
                    shadowOf((Application) activity.getApplicationContext()).grantPermissions(permissions);
                } else {
                    shadowOf((Application) activity.getApplicationContext()).denyPermissions(permissions);
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // The result goes straight to the activity's onRequestPermissionsResult with the
                // original request code.
                activity.onRequestPermissionsResult(request.requestCode, permissions, results);
                break;
            }
            case "restart":
                // Later commands act on the new activity.
                start(AppHost.restart());
                break;
            default:
                // Any other first word is sent as a script event, with the rest of the line as its
                // argument.
                JsbBridgeWrapper.getInstance().dispatchEventToNative(parts[0], arg);
        }
    }

    /** Lets the main looper and pending HTTP replies run, then prints what opened. */
    private void settle() {
        AppHost.settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Only the listed tags are printed, and messages starting with "to script" are left
            // out.
            if (TAGS.contains(item.tag) && item.msg != null && !item.msg.startsWith("to script")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        List<Dialog> dialogs = AppHost.dialogs(activity);
        // dialogs gives the top one first, so walking backwards prints the lower ones first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!seen.contains(dialogs.get(i))) {
                seen.add(dialogs.get(i));
                System.out.println("dialog: " + texts(dialogs.get(i).getWindow().getDecorView()));
            }
        }
        List<Toast> toasts = shadowOf((Application) activity.getApplicationContext()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast's text is read from the shadow's text field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        List<View> fields = new ArrayList<>();
        for (View root : AppHost.roots(activity)) {
            AppHost.collect(root, v -> v instanceof TextView && ((TextView) v).getError() != null, fields);
        }
        // Fields whose error was cleared are forgotten, so the same error set again is printed
        // again.
        errors.keySet().retainAll(fields);
        for (View field : fields) {
            String error = ((TextView) field).getError().toString();
            // put returns the previous error, so a field is printed when its error is new or has
            // changed.
            if (!error.equals(errors.put(field, error))) {
                // The field needs a resource id, since its entry name is looked up from that id.
                System.out.println("error " + activity.getResources().getResourceEntryName(field.getId()) + ": " + error);
            }
        }
        Intent started;
        // Each started activity is taken from the queue, so it is printed only once.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            Bundle extras = started.getExtras();
            System.out.println("activity: " + started.getAction() + " " + started.getComponent()
                    + (extras == null ? "" : " " + AppHost.describe(extras)));
        }
        if (activity.isFinishing()) {
            System.out.println("activity finished");
        }
        // Runs work posted to the main looper while the output was being gathered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the visible texts in tree order, each in brackets, for example "[Sign in] [OK]".
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view hides its whole subtree.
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
