/*
 * Shows a centered login dialog with a grid that holds one button per channel passed to
 * newInstance, and turns a button tap into a platform login whose result is forwarded through
 * callbackSDKResult. Channel names travel from the arguments Bundle into mChannels in onCreate.
 * onCreateView then fills SigninAdapter from them, and showHideLinkedInfo trims the list to
 * non-guest channels when setLinkedAccount has supplied bound accounts. A tap runs doLogin, which
 * records currentChannel and login_type, dismisses the dialog and starts either a guest login or a
 * channel login answered by CrossLoginCallback. A successful channel login stores login_type
 * through PreferencesStorageUtil, and refreshLastLoginIcon reads it back to mark the last used
 * channel.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.dh.platform.widget.splash.AgreementTextView;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DHSigninUnionDialog extends DHPlatformBaseDialog {
    /**
     * Set from the inflater in onCreateView; onStart and the adapter read it, so they rely on the
     * view having been created first.
     */
    private Context context;
    /**
     * Channel of the most recent tap; both the guest callback and CrossLoginCallback pass it on
     * with the result.
     */
    private String currentChannel;
    /**
     * Channel names read back from the arguments; stays null when the dialog was built without
     * newInstance, which leaves the grid empty.
     */
    private String[] mChannels;
    /**
     * Must be set through setLinkedAccount before the view is created, or by the guest callback,
     * for the bound-account notice to appear.
     */
    private LinkedInfo[] infos; // 已绑定的渠道

    private GridView dhui_grid_view;
    private TextView dhui_version_text;

    private TextView dhui_notice_text;
    private AgreementTextView dhui_agreementtext_content;
    private String KEY_FIT_LASTLOGIN = "dhFitLastLogin";
    /**
     * Counts consecutive getView calls for position 0; a call for any other position resets it to
     * zero.
     */
    private int mCount = 0; // 用于判断 getView 是否为重复刷新

    /**
     * Starts at -1 and keeps its previous value when doLogin has no mapping for the tapped
     * channel.
     */
    private int login_type = -1; // 记录点击的登录渠道

    private SigninAdapter signinAdapter = null;

    /**
     * The list goes into the arguments Bundle so it survives fragment recreation and is read back
     * in onCreate.
     */
    public static DHSigninUnionDialog newInstance(String[] channels) {
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        DHSigninUnionDialog dialog = new DHSigninUnionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannels = args.getStringArray("channels");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is fixed at 300 dp through dip2px, e.g. 600 px on a density 2.0 screen; the height
        // follows the content.
        lp.width = dip2px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These window settings run before the layout is returned, so the title bar is removed and
        // the window stays transparent behind it; taps outside do not close the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setDimAmount(0.1f);
        getDialog().setCanceledOnTouchOutside(false);
        context = inflater.getContext();
        // The layout and view ids are looked up by name at run time through DHResourceUtils.
        int DH_PLATFORM_UNION_LOGIN_LAYOUT = DHResourceUtils.getLayout("dialog_dhui_login", context);
        View view = inflater.inflate(DH_PLATFORM_UNION_LOGIN_LAYOUT, null);

        int DH_PLATFORM_UNION_LOGIN_ID_LIST_VIEW = DHResourceUtils.getId("dhui_grid_view", context);
        int DH_PLATFORM_UNION_NOTICE_TEXT = DHResourceUtils.getId("dhui_notice_text", context);
        int DH_PLATFORM_UNION_VERSION_TEXT = DHResourceUtils.getId("dhui_version_text", context);
        int DH_PLATFORM_UNION_TEXT_AGREEMENT = DHResourceUtils.getId("dhui_agreementtext_content", context);

        dhui_grid_view = (GridView) view.findViewById(DH_PLATFORM_UNION_LOGIN_ID_LIST_VIEW);
        dhui_notice_text = (TextView) view.findViewById(DH_PLATFORM_UNION_NOTICE_TEXT);
        dhui_version_text = (TextView) view.findViewById(DH_PLATFORM_UNION_VERSION_TEXT);
        dhui_agreementtext_content = (AgreementTextView) view.findViewById(DH_PLATFORM_UNION_TEXT_AGREEMENT);

        // plugin_version is parsed as JSON and its dhunion entry is shown; a parse failure only
        // prints the stack trace and leaves the text as the layout defines it.
        String version = DHAndroidUtils.tool(context, "plugin_version");
        Log.d("plugin_version:" + version);
        JSONObject versions = null;
        try {
            versions = new JSONObject(version);
            dhui_version_text.setText("v" + versions.optString("dhunion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-empty cached packtool version takes precedence over the plugin version.
        if (!TextUtils.isEmpty(CacheManager.getString("dh_packtool_version"))) {
            dhui_version_text.setText("v" + CacheManager.getString("dh_packtool_version"));
        }


        // The adapter is created before any channels are added, so showHideLinkedInfo can clear
        // and refill it later.
        signinAdapter = new SigninAdapter(mCtx, DHResourceUtils.getLayout("dialog_dhui_item", mCtx));

        ArrayList<String> channels = new ArrayList<>();
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                if (!DHTextUtils.isEmpty(channel) && ChannelLoginFactory.find(channel) != null) {
                    Log.d("channel:" + channel);
                }
                channels.add(channel);
            }
        }

        Log.d("channels:" + channels.size());
        // One column per channel puts every button in a single row; with no channels the adapter
        // is not attached here.
        if (channels.size() > 0) {
            dhui_grid_view.setNumColumns(channels.size());
            signinAdapter.addAll(channels);
            dhui_grid_view.setAdapter(signinAdapter);
        }

        // 展示已绑定的信息
        showHideLinkedInfo(infos);

        // 是否隐藏标识
        boolean no_logo = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_nologo");
        // dh_nologo in the framework config hides the logo, but INVISIBLE keeps its space in the
        // layout.
        if (no_logo) {
            view.findViewById(DHResourceUtils.getId("dhui_logo", context)).setVisibility(View.INVISIBLE);
        }
        // Closing reports a failure with code 1 and a JSON body whose isCancel is "true", which
        // lets the caller tell a user cancel apart from a failed login.
        view.findViewById(DHResourceUtils.getId("dhui_btn_close", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                SDKCallbackBean bean = new SDKCallbackBean();
                bean.setIsCancel("true");
                callbackFail(1, new Gson().toJson(bean));
            }
        });
        //-- 温馨提示
        String agreementHtml = "";
        // Up to two link spans are joined with a middle dot; with none, the agreement text is
        // empty.
        if (UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlLength() >= 2) {
            agreementHtml = UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlByIndex(0) + " · " + UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlByIndex(1);
        } else if (UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlLength() == 1) {
            agreementHtml = UserAgreedUtils.getInstance(getShowActivity()).getLinkSpanHtmlByIndex(0);
        }
        dhui_agreementtext_content.setVisibility(View.VISIBLE);
        dhui_agreementtext_content.setTextColor("#55515568");
        dhui_agreementtext_content.setClickTextColor("#55515568");
        dhui_agreementtext_content.setTextSize(8);
        dhui_agreementtext_content.hideCheckBox();
        dhui_agreementtext_content.setText(agreementHtml);
        // Each link opens a PrivacyPolicyTipsDialog on the same activity.
        dhui_agreementtext_content.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String link) {
                Log.d("url:" + link);
                PrivacyPolicyTipsDialog privacyPolicyTipsDialog = PrivacyPolicyTipsDialog.newInstance(link);
                privacyPolicyTipsDialog.showDialog(getShowActivity(), "PrivacyPolicyTipsDialog");
            }
        });

        return view;
    }

    /**
     * Rebuilds the grid from mChannels on each call, replacing whatever onCreateView added. With
     * bound accounts it shows a toast and a notice built from LinkedInfo.getHint and drops the
     * guest channel, e.g. [google, guest] becomes [google] in one column. Without them every
     * channel is listed and the notice is hidden.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos) {
        String msg = null;
        if (infos != null && infos.length > 0) {
            msg = LinkedInfo.getHint(getActivity(), infos);
            msg = String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), msg.trim());
            DHUIHelper.ShowToast(context, msg);
            ArrayList<String> channels = new ArrayList<>();
            if (mChannels != null && mChannels.length > 0) {
                for (String channel : mChannels) {
                    if (!channel.equals("guest")) {
                        channels.add(channel);
                    }
                }
            }
            dhui_grid_view.setNumColumns(channels.size());
            signinAdapter.clear();
            signinAdapter.addAll(channels);
            signinAdapter.notifyDataSetChanged();
        } else { // 没任何渠道登录过，正常展示
            ArrayList<String> channels = new ArrayList<>();
            if (mChannels != null && mChannels.length > 0) {
                for (String channel : mChannels) {
                    channels.add(channel);
                }
            }
            dhui_grid_view.setNumColumns(channels.size());
            signinAdapter.clear();
            signinAdapter.addAll(channels);
            signinAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(msg)) {
            dhui_notice_text.setVisibility(View.GONE);
        } else {
            dhui_notice_text.setText(msg);
            dhui_notice_text.setVisibility(View.VISIBLE);
        }
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * Only stores the array; the grid changes the next time showHideLinkedInfo runs.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    private void showLoading(boolean show) {
    }


    /**
     * A channel that matches the stored last login type gets its _last_bg drawable, e.g.
     * dhui_login_google_last_bg after a google login. jcode keeps its plain _bg drawable either
     * way.
     */
    private void refreshLastLoginIcon(String channel, Context context, ImageButton item_btn) {
        // 恢复 item 图标
        if (PreferencesStorageUtil.isLastLoginChannel(context, channel)) {
            if ("jcode".equals(channel)) {
                item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
            } else {
                item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_last_bg", mCtx));
            }
        } else {
            item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
        }
    }

    /**
     * Binds each channel name to a label and an image button; one CrossLoginCallback instance
     * serves every non-guest login started from this adapter.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
        private final int resId;

        public SigninAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            resId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("初始化view,position:" + position + ",count" + parent.getChildCount());
            final String channel = getItem(position);
            // A position 0 call that arrives while the grid already has children and a recycled
            // view is offered returns that view unchanged.
            if (position == 0 && parent.getChildCount() != 0 && convertView != null) {
                Log.d("重复刷新getView!!!" + channel);
                return convertView;
            } else if (position == 0) {
                mCount += 1;
            } else {
                mCount = 0;
            }
            // Example: the first pass binds position 0 with mCount 1. A second position 0 call
            // with a recycled view raises it to 2 and returns early, while a call for position 1
            // or later resets it to 0.
            if (mCount > 1 && convertView != null) { // 解决 GridView 重复刷新 getView 逻辑
                Log.d("重复刷新getView!!!" + channel);
                return convertView;
            }

            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            TextView channelName = (TextView) DHUIHelper.findViewById(view, "dhui_item_tv", mCtx);
            ImageButton item_btn = (ImageButton) DHUIHelper.findViewById(view, "dhui_item_btn", mCtx);

            // The listener is attached again on each bind so it captures the channel for this
            // position.
            item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UploadLogUtils.uploadLoginStart(channel);
                    doLogin(channel);
                }
            });

            if (!DHTextUtils.isEmpty(channel)) {
                Log.d("初始化渠道方式view:" + channel);
                DHUIHelper.setLanguage(getActivity());

                // esoul is labelled Account; other names get an upper-case first letter, e.g.
                // naver becomes Naver.
                if (channel.equals("esoul")) {
                    channelName.setText("Account");
                } else {
                    channelName.setText(channel.substring(0, 1).toUpperCase() + channel.substring(1));
                }
                refreshLastLoginIcon(channel, context, item_btn);
            }

            return view;
        }

        /**
         * The dialog is dismissed before the login starts, so results arrive after it has closed.
         */
        private void doLogin(String channel) {
            currentChannel = channel;
            Activity activity = getShowActivity();
            // Without an activity or a channel name, it only shows a failure toast and sends no
            // callback.
            if (activity == null || DHTextUtils.isEmpty(channel)) {
                showSigninFail(mCtx);
                return;
            }
            Log.d("doLogin:" + channel);

            dismissDialog();
            showLoading(true);
            if (channel.equals("guest")) {
                DHPlatform2dhunion.getInstance().guestLogin(activity, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int code, int retCode, String msg) {
                        // Only code 1 results are forwarded; one with retCode 1 is also checked
                        // for a bound guest account.
                        if (code == 1) {
                            if (1 == retCode) {
                                GuestLoginData logindata = DHJsonUtils.fromJson(msg, GuestLoginData.class);
                                if (logindata != null) {
                                    // Refreshes the grid from the returned bound channels, which
                                    // removes the guest button.
                                    if (logindata.result == 5) {  // 游客被绑定了
                                        setLinkedAccount(logindata.bindChannel);
                                        showHideLinkedInfo(infos);
                                    }
                                }
                            }

                            callbackSDKResult(code, retCode, msg, currentChannel);
                        }
                    }
                });
            } else {
                // Two steps map the channel name to the stored login type: google 1, facebook 2,
                // naver 5, jcode 8, esoul 6.
                int loginType = -1;
                switch (channel) {
                    case "google":
                        loginType = 0;
                        break;
                    case "facebook":
                        loginType = 1;
                        break;
                    case "naver":
                        loginType = 2;
                        break;
                    case "jcode":
                        loginType = 3;
                        break;
                    case "esoul":
                        loginType = 4;
                        break;
                }
                switch (loginType) {
                    case 0:
                        login_type = 1;
                        break;
                    case 1:
                        login_type = 2;
                        break;
                    case 2:
                        login_type = 5;
                        break;
                    case 3:
                        login_type = 8;
                        break;
                    case 4:
                        login_type = 6;
                        break;
                }
                Log.d("设置logintype:" + login_type);
                DHPlatform2dhunion.getInstance().login(activity, channel, crossLoginCallback);
            }
        }
    }


    /**
     * Acts only on code 1; retCode 0 also stores login_type as the last login type before the
     * result is forwarded and the dialog is dismissed.
     */
    private class CrossLoginCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int code, int retCode, String msg) {
            Log.d("DHSigninUnionDialog callback:" + code + "," + retCode + ",loginType:" + login_type);
            if (code == 1) {
                if (retCode == 0) {
                    //--记录登录类型--
                    PreferencesStorageUtil.setLastLoginType(context, login_type);
                }
                callbackSDKResult(code, retCode, msg, currentChannel);
                dismissDialog();
            }

        }
    }


    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel, e.g. 10.4 dp at
     * density 1.5 gives 15.6 + 0.5 = 16.1, so 16.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * Same rounding in reverse: 301 px at density 2.0 gives 150.5 + 0.5 = 151.0, so 151 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5F);
    }
}
