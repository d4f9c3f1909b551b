/*
 * Holds the notification-permission logic shared by push channels and leaves setup, start and
 * stop, tags and aliases to subclasses. execExtended reads event_type from the JSON params and
 * usually answers at once through answer. For activePermission on Android 13 and up without the
 * permission, it instead stores the callback in permissionCallback and asks the system. That
 * pending answer is delivered only when the activity's permission result is passed to
 * onRequestPermissionsResult. Only one request can be pending: a second activePermission before
 * the user answers replaces the stored callback, so the first caller never hears back.
 */
package com.dh.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A push channel, found by PushDispatcher. Its execExtended answers the notification permission
 * events: activePermission (132, after the user's choice), queryPermission (133) and
 * revokePermission (134, opening the app's notification settings), each with the permission's state.
 */
public abstract class PushChannel {

    static final int REQUEST_ACTIVE = DHSDKConst.REQUEST_PUSH_ACTIVE;
    static final int REQUEST_QUERY = DHSDKConst.REQUEST_PUSH_QUERY;
    static final int REQUEST_REVOKE = DHSDKConst.REQUEST_PUSH_REVOKE;
    static final String PERMISSION = Manifest.permission.POST_NOTIFICATIONS;

    private IDHSDKCallback permissionCallback;

    public abstract void init(Activity activity, IDHSDKCallback callback);

    public abstract void startPush(Context context);

    public abstract void closePush(Context context);

    public abstract void setTags(Context context, ArrayList<String> tags, IDHSDKCallback callback);

    public abstract void delTags(Context context, ArrayList<String> tags);

    public abstract void setAlias(Context context, String alias, IDHSDKCallback callback);

    public abstract void delAlias(Context context, String alias);

    public void execExtended(Activity activity, String params, IDHSDKCallback callback) {
        String event;
        try {
            // Invalid JSON and a missing event_type both give an empty name, which reaches the
            // default branch and is only logged.
            event = new JSONObject(params).optString("event_type");
        } catch (JSONException e) {
            event = "";
        }
        switch (event) {
            case "activePermission":
                if (isGranted(activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    answer(callback, REQUEST_ACTIVE, activity);
                } else {
                    // Kept until onRequestPermissionsResult; the request code lets that method
                    // tell this request from any other.
                    permissionCallback = callback;
                    activity.requestPermissions(new String[]{PERMISSION}, REQUEST_ACTIVE);
                }
                break;
            case "queryPermission":
                answer(callback, REQUEST_QUERY, activity);
                break;
            case "revokePermission":
                if (isGranted(activity)) {
                    // Only the user can turn notifications off: the app's notification settings open.
                    activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                }
                // Answered at once, before the user acts in settings, so the data still says
                // granted when the settings screen was opened.
                answer(callback, REQUEST_REVOKE, activity);
                break;
            default:
                Log.e("push has no event " + params);
        }
    }

    /** The user's answer to activePermission's request. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The field is cleared before answering so a repeated result cannot answer twice; the
        // reply re-reads the permission through answer rather than using grantResults.
        if (requestCode == REQUEST_ACTIVE && permissionCallback != null) {
            IDHSDKCallback callback = permissionCallback;
            permissionCallback = null;
            answer(callback, REQUEST_ACTIVE, activity);
        }
    }

    static boolean isGranted(Context context) {
        // Below Android 13 notifications need no runtime permission, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Result 0 while notifications are allowed, 1 when they are not; data tells the state. */
    private static void answer(IDHSDKCallback callback, int requestCode, Context context) {
        boolean granted = isGranted(context);
        String data;
        try {
            // For example, a denied permission gives result 1 with data
            // {"permission":"android.permission.POST_NOTIFICATIONS","granted":false}.
            data = new JSONObject().put("permission", PERMISSION).put("granted", granted).toString();
        } catch (JSONException e) {
            data = String.valueOf(granted);
        }
        // The callback must be non-null; a null one fails here with a NullPointerException.
        callback.onDHSDKResult(requestCode, granted ? 0 : 1, data);
    }
}
