/*
 * Shares through ShareHelper.shareBySystem and then reports 6,0 as soon as that call returns, so
 * success comes with no result from the share itself. Photo requests are checked for a bitmap-only
 * payload, which fails with 6,1, and are otherwise flattened into a string map before being passed
 * to the same helper.
 */
package com.dh.share.channel.system;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dh.callback.IDHSDKCallback;
import com.dh.share.ShareChannel;
import com.dh.share.util.ShareHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 使用系统分享
 */
public class DHShare2system extends ShareChannel {

    private static DHShare2system instance = new DHShare2system();

    public static DHShare2system getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void shareLinks(Activity activity, HashMap<String, String> shareinfo, IDHSDKCallback callback) {
        ShareHelper.shareBySystem(activity, shareinfo);
        // Success is reported right after the helper call, without waiting for the user.
        callback.onDHSDKResult(6, 0, "success");
    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> shareinfo, IDHSDKCallback callback) {
        // The system share sends text only, so a photo given only as a bitmap cannot be shared.
        if (shareinfo != null && shareinfo.get("bitmap") instanceof Bitmap && shareinfo.get("imageURL") == null) {
            callback.onDHSDKResult(6, 1, "bitmap can not be shared by system share");
            return;
        }
        ShareHelper.shareBySystem(activity, castToStringMap(shareinfo));
        callback.onDHSDKResult(6, 0, "success");
    }

    /**
     * hashmap<string,object> 转hashmap<string,string>
     */
    public static HashMap<String, String> castToStringMap(HashMap<String, Object> objectMap) {
        HashMap<String, String> stringMap = new HashMap<>();
        // A null or empty input gives an empty map, never null.
        if (objectMap == null || objectMap.isEmpty()) {
            return stringMap;
        }
        Set<Map.Entry<String, Object>> entrySet = objectMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values become "" and all other values go through String.valueOf; for example,
            // Integer 5 becomes "5" and a Bitmap becomes its toString text.
            stringMap.put(key, value == null ? "" : String.valueOf(value));
        }
        return stringMap;

    }


}
