/*
 * Converts between JSON text and objects, using org.json for untyped objects and one shared Gson
 * for typed classes. Both parse methods turn empty or unparsable text into null, so callers check
 * for null instead of catching exceptions.
 */
package com.dh.framework.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class DHJsonUtils {

    private static final Gson gson = new Gson();

    /** Null for empty or invalid input. */
    public static JSONObject fromJson(String json) {
        if (DHTextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** Null for empty or invalid input. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (DHTextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        // Uses Gson's default settings, which leave fields holding null out of the output.
        return gson.toJson(object);
    }
}
