package com.dh.framework.utils;

import android.content.Context;

import com.dh.logsdk.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's assets and streams as text, and the pack tool's build info, the asset
 * dh_tool.json (e.g. "plugin_version", the version of each plugin by name).
 */
public class DHAndroidUtils {

    static final String TOOL_ASSET = "dh_tool.json";

    /** The entry under that name as text (JSON text for an object), or "" when there is none. */
    public static String tool(Context context, String name) {
        try {
            return new JSONObject(readAsset(context, TOOL_ASSET)).optString(name);
        } catch (JSONException e) {
            Log.e("DHAndroidUtils", "no " + name + " in " + TOOL_ASSET + ": " + e);
            return "";
        }
    }

    /** An asset's text, or "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            Log.e("DHAndroidUtils", "no " + name + ": " + e);
            return "";
        }
    }

    /** A stream's text as UTF-8; the stream is closed. */
    public static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
