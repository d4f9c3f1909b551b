package com.dh.platform.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels. px2abpx scales a length given for a 1920-pixel-wide landscape design to
 * this screen's long side.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int px2abpx(Activity activity, float px) {
        DisplayMetrics dm = metrics(activity);
        return (int) (px * Math.max(dm.widthPixels, dm.heightPixels) / 1920f + 0.5f);
    }

    public static int dp2px(Activity activity, float dp) {
        return (int) (dp * metrics(activity).density + 0.5f);
    }
}
