package com.dh.platform.widget.floatview;

import android.app.Activity;

import com.dh.platform.widget.floatball.FloatBall;

/** The union's name for the user-center float: the same ball. */
public class FloatViewManager extends FloatBall {

    private static FloatViewManager instance;

    public static FloatViewManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }
}
