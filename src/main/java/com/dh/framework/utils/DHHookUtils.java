package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

public class DHHookUtils {

    /**
     * Returns the static getInstance() of the named class, or null when the class is missing or
     * has no such singleton.
     */
    public static Object getClassSingleton(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getMethod("getInstance").invoke(null);
        } catch (Throwable e) {
            Log.d("DHHookUtils", "no singleton " + className + ": " + e);
            return null;
        }
    }
}
