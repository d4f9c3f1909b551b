package com.dh.plugin.base.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

/**
 * A platform plugin: anything reached through exec by name.
 */
public abstract class IDHPlatform {

    /** Runs an extended event given as JSON; a plugin without extended events only logs it. */
    public void execExtended(Activity activity, String params, IDHSDKCallback callback) {
        Log.d(getClass().getSimpleName() + " has no extended event: " + params);
    }
}
