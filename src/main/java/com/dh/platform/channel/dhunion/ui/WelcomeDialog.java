/*
 * Shows an undimmed, non-cancelable banner at the top of the screen that greets the user by name
 * and closes itself after two seconds. The constructor parses a JSON string for a display name and
 * a channel name, and the channel picks a background drawable. launch replaces any fragment
 * already tagged "welcome" and commits even after state is saved. onCreateView builds the greeting
 * and starts a CountDownTimer whose finish dismisses the dialog, onDestroyView cancels it, and
 * mState marks whether it is running. onStart sizes the window from the screen shape.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎弹窗
 */
public class WelcomeDialog extends DialogFragment {
    /**
     * Created in each onCreateView and set to null in onDestroyView.
     */
    private CountDownTimer mTimer;
    /**
     * True from timer start until onFinish or onDestroyView.
     */
    private boolean mState;
    private String mName;
    private String mChannel;
    private int mScreenOrientation;

    /** For the system to recreate the dialog; it then greets with no name. */
    public WelcomeDialog() {
        this("{}");
    }

    /**
     * "userinfo" may be a nested object or a JSON string, e.g.
     * {"userinfo":"{\"nickname\":\"Ann\"}"} yields Ann; a malformed string is only logged, leaving
     * mName and mChannel null.
     */
    public WelcomeDialog(String data) {
        try {
            JSONObject userJson = new JSONObject(data);
            JSONObject userInfo = userJson.optJSONObject("userinfo");
            if (userInfo == null) {
                String info = userJson.optString("userinfo");
                userInfo = new JSONObject(info.isEmpty() ? "{}" : info);
            }
            // Falls back in order: nickname, accountview, account, accountid, e.g. empty nickname
            // and accountview with account "abc" gives "abc".
            mName = userInfo.optString("nickname");
            if (mName.isEmpty()) {
                mName = userJson.optString("accountview");
                if (mName.isEmpty()) {
                    mName = userJson.optString("account");
                    if (mName.isEmpty()) {
                        mName = userJson.optString("accountid");
                    }
                }
            }

            // A top-level channelType wins over userinfo's channelname.
            mChannel = userJson.optString("channelType");
            if (mChannel.isEmpty()) {
                mChannel = userInfo.optString("channelname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the earlier fragment and adding the new one in one transaction keeps a single
     * banner; Throwable is caught so a late call cannot crash the caller.
     */
    public static void launch(String data, Activity activity) {
        try {
            String tag = "welcome";
            WelcomeDialog welcome = new WelcomeDialog(data);
            FragmentManager fm = activity.getFragmentManager();
            Fragment prev = fm.findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(welcome, tag);
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        if (win == null) {
            return;
        }
        WindowManager.LayoutParams params = win.getAttributes();
        final Activity activity = getActivity();

        if (activity != null) {
            // Portrait uses 90% of the screen width, e.g. 1080 by 1920 gives 972 px; landscape
            // uses the converted 930 instead.
            int width = ScreenUtil.getScreenWidth(activity);
            // 竖屏时按屏宽比例，横屏时用固定宽度
            if (width < screenHeight(activity)) {
                width = (int) (width * 0.9f);
            } else {
                width = ScreenUtil.px2abpx(activity, 930.0f);
            }

            params.width = width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = ScreenUtil.dp2px(activity, 20);
        // Clears only the not-focusable bit, leaving the flag set in onCreateView.
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        win.setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        final Activity activity = getActivity();
        if (activity != null) {
            mScreenOrientation = activity.getResources().getConfiguration().orientation;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Activity activity = getActivity();
        // Without an activity or dialog the fragment removes itself and supplies no view.
        if (activity == null || dialog == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(DHResourceUtils.getLayout("dialog_dhui_welcome", activity), null, false);
        // Not cancelable, so only the timer, a later launch or destruction removes the banner.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            //背影透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assigning replaces every existing flag with FLAG_LAYOUT_NO_LIMITS; a dimAmount of
            // zero leaves the screen behind undimmed.
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
        }
        // 控制显示
        mTimer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("onTick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.v("onFinish");
                mState = false;
                dismissAllowingStateLoss();
            }
        };
        TextView tv = (TextView) view.findViewById(DHResourceUtils.getId("dhui_login_welcome_tv", activity));
        ImageView iv = (ImageView) view.findViewById(DHResourceUtils.getId("dhui_login_welcome_iv", activity));
        try {
            // Builds HTML with a bold prefix, a separator, a non-breaking space and the name, e.g.
            // "<b>P</b>S&nbsp;Ann".
            StringBuilder tx = new StringBuilder(64);
            tx.append("<b>");
            tx.append(DHResourceUtils.getString("dh_welcome_prefix", activity));
            tx.append("</b>");
            tx.append(DHResourceUtils.getString("dh_welcome_split", activity));
            tx.append("&nbsp;").append(mName);
            tv.setText(Html.fromHtml(tx.toString()));
            if (mChannel.length() > 0) {
                // Channel "x" looks up drawable "dhui_login_x_bg".
                iv.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + mChannel + "_bg", activity));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 显示倒记时
        if (mTimer != null && !mState) {
            mState = true;
            mTimer.start();
        }
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        synchronized (this) {
            try {
                // Cancelling stops onFinish from dismissing after the view is gone; any error is
                // swallowed.
                if (mTimer != null && mState) {
                    mState = false;
                    mTimer.cancel();
                }
                mTimer = null;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message stops the dialog's dismissal here from reaching the
            // fragment's dismiss listener.
            getDialog().setDismissMessage(null);
        }
    }

    /**
     * Pixel height that onStart compares with the width to tell portrait from landscape.
     */
    private int screenHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

}
