/*
 * Maps a channel identifier to an event code and sends a click event carrying the current login or
 * bind unique id through DHLogger. Each method picks its code in a switch. An identifier with no
 * case leaves the code empty, so only an error line is written to the Android log and no event is
 * sent.
 */
package com.dh.platform.channel.dhunion.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.DHPlatform;

public class UploadLogUtils {
    public static void uploadLoginStart(String channelType) {
        String loginUniqueId = DHPlatform.getLoginUniqueId();
        String code = "";
        // A switch on a String throws NullPointerException when channelType is null, because it
        // calls hashCode first.
        switch (channelType) {
            case "naver":
                code = "430022::SDK_CLIENT_LOGIN_NAVER";
                break;
            case "apple":
                code = "430011::SDK_CLIENT_LOGIN_APPLE";
                break;
            case "google":
                code = "430004::SDK_CLIENT_LOGIN_GOOGLE";
                break;
            case "facebook":
                code = "430003::SDK_CLIENT_LOGIN_FACEBOOK";
                break;
            case "guest":
                code = "430005::SDK_CLIENT_LOGIN_GUEST";
                break;
            case "jcode":
                code = "430024::SDK_CLIENT_LOGIN_JCODE";
                break;
            case "esoul":
                code = "430023::SDK_CLIENT_LOGIN_ESOUL";
                break;
        }
        if (TextUtils.isEmpty(code)) {
            Log.e("DHUnion", "UploadLogUtils 未找到登录方式 " + channelType);
            return;
        }

        // The payload records the click, the unique id read at the start and the raw channel
        // identifier.
        DHLogJson logJson = DHLogJson.Json()
                .log("login click")
                .data("sdk_login_unique_id", loginUniqueId)
                .data("channel_type", channelType);

        // The event is sent with the selected code, the fixed second argument "401" and the
        // serialized JSON.
        DHLogger.d(code, "401", logJson.toJson());
    }

    public static void uploadBindStart(String channelType) {
        String bindUniqueId = DHPlatform.getBindUniqueId();
        String code = "";
        // Only three identifiers are mapped here. apple and google fall through to the same code,
        // and every other value, such as guest, takes the error path.
        switch (channelType) {
            case "apple":
            case "google":
                code = "430015::SDK_CLIENT_BIND_GOOGLE";
                break;
            case "facebook":
                code = "430014::SDK_CLIENT_BIND_FACEBOOK";
                break;
        }
        if (TextUtils.isEmpty(code)) {
            Log.e("DHUnion", "UploadLogUtils 未找到绑定方式 " + channelType);
            return;
        }

        // Same payload shape as the login event, but keyed by the bind unique id.
        DHLogJson logJson = DHLogJson.Json()
                .log("bind click")
                .data("sdk_bind_unique_id", bindUniqueId)
                .data("channel_type", channelType);

        DHLogger.d(code, "401", logJson.toJson());
    }
}
