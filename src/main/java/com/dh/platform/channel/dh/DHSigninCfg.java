package com.dh.platform.channel.dh;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;

import org.json.JSONObject;

/**
 * The sign-in screens' shared rules: the login channels the server sent (JSON array of names,
 * stored by DHSigninInit), the checks of the name and password fields (an error on the field when
 * one fails) and the failure messages, which show the server's resultInfo when it sent one.
 */
public class DHSigninCfg {

    static final String OAUTH = "dh_oauth";
    static final int MIN_PWD = 6;

    public static String queryOauthValue(Activity activity) {
        return DHSPUtils.getInstance(activity).getString(OAUTH, "");
    }

    public static void saveOauthValue(Context context, String channels) {
        DHSPUtils.getInstance(context).setString(OAUTH, channels);
    }

    /** The name must be given and be an email address. */
    public static boolean checkName(Context context, EditText name) {
        String text = name.getText().toString().trim();
        if (DHTextUtils.isEmpty(text)) {
            name.setError(DHResourceUtils.getString("dh_err_input_empty", context));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            name.setError(DHResourceUtils.getString("dh_err_invalid_email", context));
            return false;
        }
        return true;
    }

    public static boolean checkPwd(Context context, EditText name, EditText pwd) {
        if (DHTextUtils.isEmpty(pwd.getText().toString())) {
            pwd.setError(DHResourceUtils.getString("dh_err_input_empty", context));
            return false;
        }
        return true;
    }

    /** A new password also needs MIN_PWD characters and may not be the name. */
    public static boolean checkSignupPwd(Context context, EditText name, EditText pwd) {
        if (!checkPwd(context, name, pwd)) {
            return false;
        }
        String text = pwd.getText().toString();
        if (text.length() < MIN_PWD || text.equals(name.getText().toString().trim())) {
            pwd.setError(DHResourceUtils.getString("dh_err_pwd_rule", context));
            return false;
        }
        return true;
    }

    private static void showFail(Context context, String data, String key) {
        JSONObject reply = DHJsonUtils.fromJson(data);
        String info = reply == null ? "" : reply.optString("resultInfo");
        DHUIHelper.ShowToast(context, DHTextUtils.isEmpty(info) ? DHResourceUtils.getString(key, context) : info);
    }

    public static void showSigninFail(Context context, String data) {
        showFail(context, data, "dh_err_signin_fail");
    }

    public static void showSignupFail(Context context, String data) {
        showFail(context, data, "dh_err_signup_fail");
    }

    public static void showLinkSigninFail(Context context, String data) {
        showFail(context, data, "dh_err_link");
    }

    public static void showLinkSignupFail(Context context, String data) {
        showFail(context, data, "dh_err_link");
    }

    public static void showQuickFail(Context context, String data) {
        showFail(context, data, "dh_err_signin_fail");
    }
}
