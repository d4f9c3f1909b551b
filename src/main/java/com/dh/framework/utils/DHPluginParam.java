package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of an exec call: DHPluginParam.Builder().put(k, v)...toString().
 */
public class DHPluginParam {

    private final JSONObject json = new JSONObject();

    public static DHPluginParam Builder() {
        return new DHPluginParam();
    }

    public DHPluginParam put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only a null key fails; it is left out
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
