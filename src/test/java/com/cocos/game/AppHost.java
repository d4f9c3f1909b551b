package com.cocos.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.DHAccountServer;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the start runner and the tests: letting the app run, finding views.
 */
public class AppHost {

    /** The app's activity; what it starts for a result from Google's screens gets the device's answer. */
    static Activity host;

    /** The device: the DH server reachable, the Facebook app installed. */
    public static void device() {
        DHAccountServer.start();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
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

    /** A view by id name, or a view showing that text, in the dialog on top or else the activity. */
    public static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View[] roots = dialog != null && dialog.isShowing()
                ? new View[]{dialog.getWindow().getDecorView(), activity.getWindow().getDecorView()}
                : new View[]{activity.getWindow().getDecorView()};
        for (View root : roots) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) {
                v = byText(root, name);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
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

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
