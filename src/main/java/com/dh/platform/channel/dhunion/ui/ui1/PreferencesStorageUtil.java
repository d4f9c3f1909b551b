/*
 * Keeps the last used login type as an int in the private preferences file uiType1 and reports
 * whether a given channel name matches it. One writer takes the int directly; the other converts a
 * channel name through ChannelTypes.LoginTypeChannel first. isLastLoginChannel turns the stored
 * int back into a channel name and compares the two.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dh.logsdk.log.Log;
import com.dh.platform.login.ChannelTypes;

public class PreferencesStorageUtil {

    private static final String PREFERENCES_NAME = "uiType1";

    private static final String LAST_LOGIN_TYPE = "dhLastLoginType";
    private static final String LOGIN_TYPE = "loginType";

    private static SharedPreferences sSharedPref = null;

    private static final SharedPreferences getSharedPref(Context context) {
        if (sSharedPref == null) {
            sSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sSharedPref;
    }

    /**
     * 保存返回登录渠道
     */
    public static void setLastLoginType(Context context, int loginType) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LAST_LOGIN_TYPE, loginType);
        // apply writes to disk in the background, so the call returns before the value is saved,
        // though later reads in the same process already see it.
        editor.apply();
    }
        /**
     * 保存返回登录渠道
     */
    public static void setLastLoginType(Context context, String channel) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        ChannelTypes.LoginTypeChannel loginInfo = new ChannelTypes.LoginTypeChannel(0);
        int loginType = loginInfo.typeOf(channel);
        editor.putInt(LAST_LOGIN_TYPE, loginType);
        editor.apply();
    }


    /**
     * Reads the loginType key, not dhLastLoginType, and returns 0 when it is unset.
     */
    public static int getLoginType(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(LOGIN_TYPE, 0);
    }

    /**
     * 获取本地保存的上次登录渠道
     */
    public static int getLastLoginType(Context context) {
        // Returns 0 when no login type has been stored yet.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(LAST_LOGIN_TYPE, 0);
    }

    public static boolean isLastLoginChannel(Context context, String currentLoginChannel){
        int lastLoginType = PreferencesStorageUtil.getLastLoginType(context);
        Log.d("上次登录或绑定渠道为："+ lastLoginType);
        ChannelTypes.LoginTypeChannel loginInfo = new ChannelTypes.LoginTypeChannel(lastLoginType);
        String lastLoginChannelName = loginInfo.getChannel();
        // The comparison uses the exact channel string, so its case must match the names shown in
        // the grid.
        return lastLoginChannelName.equals(currentLoginChannel);
    }
}
