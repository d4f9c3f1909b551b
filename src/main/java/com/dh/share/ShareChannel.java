/*
 * Supplies defaults for share channels. Subclasses must implement link and photo sharing, while
 * init reports success and the other share, like and invite calls answer failure through
 * unsupported. The activity-result and destroy hooks do nothing unless a channel overrides them.
 */
package com.dh.share;

import android.app.Activity;
import android.content.Intent;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * A share channel, found by ShareHelper. Results: 6 share, 21 invite, 19 like. A call the channel
 * does not support answers failure.
 */
public abstract class ShareChannel {

    /**
     * An empty string is the default version for a channel that does not report one.
     */
    public String sdkVersion() {
        return "";
    }

    /**
     * Answers request 0 with result 0 at once, without any setup; a null callback is allowed.
     */
    public void init(Activity activity, IDHSDKCallback callback) {
        if (callback != null) {
            callback.onDHSDKResult(0, 0, "init ok");
        }
    }

    public abstract void shareLinks(Activity activity, HashMap<String, String> shareinfo, IDHSDKCallback callback);

    public abstract void sharePhoto(Activity activity, HashMap<String, Object> shareinfo, IDHSDKCallback callback);

    public void shareVideo(Activity activity, HashMap<String, String> shareinfo, IDHSDKCallback callback) {
        unsupported("shareVideo", 6, callback);
    }

    public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> shareinfo, IDHSDKCallback callback) {
        unsupported("shareMultiMedia", 6, callback);
    }

    public void like(Object context, String objectId, int objectType, IDHSDKCallback callback) {
        unsupported("like", 19, callback);
    }

    public void gameInviteBestowal(Activity activity, HashMap<String, String> info, IDHSDKCallback callback) {
        unsupported("gameInviteBestowal", 21, callback);
    }

    public void gameInvite(Activity activity, HashMap<String, String> info, IDHSDKCallback callback) {
        unsupported("gameInvite", 21, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Logs the missing method under the subclass's simple name and, if a callback was given,
     * answers result 1 with the text "unsupported".
     */
    private void unsupported(String method, int requestCode, IDHSDKCallback callback) {
        Log.e(getClass().getSimpleName() + " has no " + method);
        if (callback != null) {
            callback.onDHSDKResult(requestCode, 1, "unsupported");
        }
    }
}
