package com.dh.platform.widget.splash;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.server.DHUrl;

/**
 * The agreements that the sign-in screens link to, by key: the user service agreement
 * ("dh_user_server", DHUrl.termsUrl), titled by the string of the same name.
 */
public class UserAgreedUtils {

    private static final String[] KEYS = {"dh_user_server"};
    private final Activity mActivity;

    private UserAgreedUtils(Activity activity) {
        mActivity = activity;
    }

    public static UserAgreedUtils getInstance(Activity activity) {
        return new UserAgreedUtils(activity);
    }

    private String link(String key) {
        return "dh_user_server".equals(key) ? DHUrl.termsUrl(mActivity) : "";
    }

    public int getLinkSpanHtmlLength() {
        return KEYS.length;
    }

    public String getLinkSpanHtmlByIndex(int index) {
        String key = KEYS[index];
        return "<a href=\"" + TextUtils.htmlEncode(link(key)) + "\">"
                + TextUtils.htmlEncode(DHResourceUtils.getString(key, mActivity)) + "</a>";
    }

    public void showLinkDialogByKey(String key) {
        PrivacyPolicyTipsDialog.newInstance(link(key)).showDialog(mActivity, key);
    }
}
