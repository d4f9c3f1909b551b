package com.dh.log.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of one SDK log event: a "log" text and any "data" entries.
 */
public class DHLogJson {

    private final JSONObject json = new JSONObject();

    public static DHLogJson Json() {
        return new DHLogJson();
    }

    public DHLogJson log(String log) {
        return put("log", log);
    }

    public DHLogJson data(String key, String value) {
        return put(key, value);
    }

    private DHLogJson put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A null key is the only failure, and the entry is then left out.
        }
        return this;
    }

    public String toJson() {
        return json.toString();
    }
}
