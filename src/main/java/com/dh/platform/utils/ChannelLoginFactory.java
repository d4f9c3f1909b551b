/*
 * Looks up channel unions by name through a reflective singleton lookup and keeps the last login's
 * state in the SDK's key-value preferences. The many public lookup names all delegate to getUnion,
 * and the save and read aliases all reach the same three keys. Numbers are stored as text and
 * parsed back, with a default for a missing value and the same value as a fallback for an
 * unparsable one.
 */
package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.IDHPlatformUnion;

/**
 * Finds the platform channels (unions) by name, com.dh.platform.channel.&lt;name&gt;.DHPlatform2&lt;name&gt;,
 * and keeps what the last login left: its result (JSON), its channel id and its login type
 * (-2 when there is none).
 */
public class ChannelLoginFactory {

    /**
     * Preference keys; renaming one leaves values saved under the old key unread.
     */
    static final String LOGIN_RESULT = "loginResult";
    static final String CHANNEL_ID = "login_channel_id";
    static final String HISTORY_TYPE = "login_history_type";

    /** The union's singleton, or null when there is none. */
    public static IDHPlatformUnion getUnion(String name) {
        // Anything that is not an IDHPlatformUnion, null included, gives null, so callers must
        // check the result.
        Object o = DHHookUtils.getClassSingleton("com.dh.platform.channel." + name + ".DHPlatform2" + name);
        return o instanceof IDHPlatformUnion ? (IDHPlatformUnion) o : null;
    }

    public static IDHPlatformUnion getPlatformUnion(String name) {
        return getUnion(name);
    }

    public static IDHPlatformUnion getPlugin(String name) {
        return getUnion(name);
    }

    public static IDHPlatformUnion getChannel(String name) {
        return getUnion(name);
    }

    public static IDHPlatformUnion getChannelLogin(String name) {
        return getUnion(name);
    }

    public static IDHPlatformUnion find(String name) {
        return getUnion(name);
    }

    public static IDHPlatformUnion createUnion(String name) {
        return getUnion(name);
    }

    public static void saveLoginResult(Context context, String json) {
        DHSPUtils.getInstance(context).setString(LOGIN_RESULT, json);
    }

    public static String getLoginResultJson(Context context) {
        // Without a saved login this reads as the empty string.
        return DHSPUtils.getInstance(context).getString(LOGIN_RESULT, "");
    }

    public static String getLoginResult(Context context) {
        return getLoginResultJson(context);
    }

    public static void saveChannelId(Context context, int channelId) {
        DHSPUtils.getInstance(context).setString(CHANNEL_ID, String.valueOf(channelId));
    }

    public static int getChannelId(Context context) {
        try {
            // A missing key reads as 0; a stored value that isn't an integer also gives 0.
            return Integer.parseInt(DHSPUtils.getInstance(context).getString(CHANNEL_ID, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The name of the channel the last login went through, from its login type. */
    public static String getChannelName(Context context) {
        // Example: a saved type 2 gives "facebook"; the default -2 is not in the LOGIN table and
        // gives "".
        return new com.dh.platform.login.ChannelTypes.LoginTypeChannel(getHistoryType(context)).getChannel();
    }

    public static void saveHistoryType(Context context, int loginType) {
        // Every alias below ends here, so they all overwrite the one saved type.
        DHSPUtils.getInstance(context).setString(HISTORY_TYPE, String.valueOf(loginType));
    }

    public static void saveLoginHistoryType(Context context, int loginType) {
        saveHistoryType(context, loginType);
    }

    public static void saveLoginStatus(Context context, int loginType) {
        saveHistoryType(context, loginType);
    }

    public static void saveLoginType(Context context, int loginType) {
        saveHistoryType(context, loginType);
    }

    public static void recordLogin(Context context, int loginType) {
        saveHistoryType(context, loginType);
    }

    public static int getHistoryType(Context context) {
        try {
            // Missing or unparsable values read as -2, the no-login type.
            return Integer.parseInt(DHSPUtils.getInstance(context).getString(HISTORY_TYPE, "-2"));
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    public static int getLoginHistoryType(Context context) {
        return getHistoryType(context);
    }
}
