package com.dh.framework.utils;

import android.content.Context;

/**
 * Looks resources up by name in the application's package. A missing id is 0, and getString of a
 * missing name throws Resources.NotFoundException.
 */
public class DHResourceUtils {

    private static int get(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(String name, Context context) {
        return get(name, "layout", context);
    }

    public static int getId(String name, Context context) {
        return get(name, "id", context);
    }

    public static int getDrawable(String name, Context context) {
        return get(name, "drawable", context);
    }

    public static int getStyle(String name, Context context) {
        return get(name, "style", context);
    }

    public static int getStringId(String name, Context context) {
        return get(name, "string", context);
    }

    public static String getString(String name, Context context) {
        return context.getResources().getString(getStringId(name, context));
    }
}
