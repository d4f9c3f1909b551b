package com.cocos.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cocos.lib.JsbBridgeWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.DHAccountServer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the start runner and the tests: letting the app run, finding views.
 */
public class AppHost {

    /** The app's activity; what it starts for a result from Google's screens gets the device's answer. */
    static Activity host;
    private static ActivityController<DHAppActivity> controller;

    /** The device: the DH server reachable, the Facebook app installed. */
    public static void device() {
        DHAccountServer.start();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
    }

    /** Starts the game: the engine's script bridge anew, DHAppActivity created, started and resumed. */
    public static Activity start() {
        JsbBridgeWrapper.getInstance().removeAllListeners();
        controller = Robolectric.buildActivity(DHAppActivity.class).setup();
        host = controller.get();
        settle();
        return host;
    }

    /** Closes the game and starts it again on the same device data, as the player does. */
    public static Activity restart() {
        host.finish();
        controller.pause().stop().destroy();
        return start();
    }

    /** Runs the main looper until it stays idle a while, so replies from other threads land. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            looper.idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = looper.isIdle() ? quiet + 1 : 0;
        }
        looper.idle();
        if (host != null && answer(host)) {
            settle();
        }
    }

    /** Runs Google's screens (the account picker) that the app started and hands their answers back. */
    private static boolean answer(Activity activity) {
        boolean answered = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            ComponentName screen = started.intent.getComponent();
            if (screen != null && screen.getClassName().startsWith("com.google.")) {
                try {
                    Activity picker = Robolectric.buildActivity(Class.forName(screen.getClassName())
                            .asSubclass(Activity.class), started.intent).setup().get();
                    shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                            shadowOf(picker).getResultIntent());
                    answered = true;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return answered;
    }

    /** A view by id name, or a view showing that text, in the showing dialogs (top first) or else the activity. */
    public static View find(Activity activity, String name) {
        List<View> views = findAll(activity, name);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Every view with that id name (or else showing that text) in each showing dialog, top first, then the activity. */
    public static List<View> findAll(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : roots(activity)) {
            List<View> inRoot = new ArrayList<>();
            if (id != 0) {
                collect(root, v -> v.getId() == id, inRoot);
            }
            if (inRoot.isEmpty()) {
                collect(root, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText()), inRoot);
            }
            found.addAll(inRoot);
        }
        return found;
    }

    /** The showing dialogs of the activity, top first. */
    public static List<Dialog> dialogs(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs(), showing = new ArrayList<>();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity && !showing.contains(dialog)) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The windows to look in: the showing dialogs, top first, then the activity. */
    public static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs(activity)) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    static void collect(View view, java.util.function.Predicate<View> match, List<View> found) {
        if (match.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
    }

    /** Clicks the row of the list (by id name) whose adapter holds that item. */
    public static void pick(Activity activity, String listId, Object item) {
        AdapterView<?> list = (AdapterView<?>) find(activity, listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(item + " not in " + listId);
    }

    public static String describe(Bundle extras) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof android.content.Intent) {
                android.content.Intent inner = (android.content.Intent) value;
                value = inner.getAction() + (inner.getExtras() == null ? "" : " " + describe(inner.getExtras()));
            }
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(value);
        }
        return sb.append('}').toString();
    }
}
