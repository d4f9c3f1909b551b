package com.dh.framework.utils;

import android.content.Context;

import com.dh.logsdk.log.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the pack tool's build info, the asset dh_tool.json (e.g. "plugin_version", the version of
 * each plugin by name).
 */
public class DHAndroidUtils {

    static final String TOOL_ASSET = "dh_tool.json";

    /** The entry under that name as text (JSON text for an object), or "" when there is none. */
    public static String tool(Context context, String name) {
        try (InputStream in = context.getAssets().open(TOOL_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8")).optString(name);
        } catch (Exception e) {
            Log.e("DHAndroidUtils", "no " + name + " in " + TOOL_ASSET + ": " + e);
            return "";
        }
    }
}
