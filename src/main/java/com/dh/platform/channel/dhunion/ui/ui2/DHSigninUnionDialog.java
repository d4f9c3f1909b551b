/*
 * Shows a login or account-binding dialog that lists the channel identifiers passed in the
 * fragment arguments, along with an account button, a guest button and a close button. The factory
 * stores the channels and two flags in a Bundle, onCreate reads them back, and onCreateView builds
 * the list and wires the clicks. Tapping a channel logs a start event through UploadLogUtils, then
 * calls the platform's login or link with one shared CrossLoginCallback, which forwards the result
 * through the base dialog's callbacks and dismisses. Linked-account info decides whether the guest
 * button stays visible and whether a channel may be linked again.
 */
package com.dh.platform.channel.dhunion.ui.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DHSigninUnionDialog extends DHPlatformBaseDialog {
    private Context context;
    private String[] mChannels;
    /**
     * Linked accounts, set through setLinkedAccount or by the guest-login failure path; null or
     * empty means none are linked.
     */
    private LinkedInfo[] infos;
    /**
     * Created in onCreateView and shared by the channel list and the account button, so every
     * result goes through the same request-code handling.
     */
    private CrossLoginCallback crossLoginCallback;
    private Button btn_guest;
    private boolean isLink = false; // true 表示绑定
    private boolean hasGuest = true; // 是否显示游客登录

    /**
     * 创建dialog
     *
     * @param isLink   true 表示绑定
     */
    public static DHSigninUnionDialog newInstance(String[] channels, boolean isLink, boolean hasGuest) {
        // Values go into fragment arguments rather than fields, so onCreate can read them back
        // even when the dialog is recreated.
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        args.putBoolean("isLink", isLink);
        args.putBoolean("hasGuest", hasGuest);
        DHSigninUnionDialog dialog = new DHSigninUnionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 默认进入登录的dialog，不需要显示绑定布局
     */
    public static DHSigninUnionDialog newInstance(String[] channels) {
        // Passes hasGuest as false, so the guest button ends up hidden at the end of onCreateView
        // even in login mode.
        return newInstance(channels, false, false);
    }

    private boolean isLink() {
        return isLink;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults remain: isLink false, hasGuest true and mChannels null.
        Bundle args = getArguments();
        if (args != null) {
            mChannels = args.getStringArray("channels");
            isLink = args.getBoolean("isLink");
            hasGuest = args.getBoolean("hasGuest");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here, before the inflated view is returned and attached
        // as the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setDimAmount(0.1f);
        getDialog().setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失

        context = inflater.getContext();
        View view = inflater.inflate(
                DHResourceUtils.getLayout("dialog_dhui2_login", context),
                container, false);

        final ListView list = (ListView) DHUIHelper.findViewById(view, "dhui2_signin_list",
                context);

        final Button btn_name = (Button) DHUIHelper.findViewById(view, "dhui2_signin_account", context);
        btn_guest = (Button) DHUIHelper.findViewById(view, "dhui2_signin_guest", context);

        // 绑定时隐藏游客登录入口
        if (isLink()) {
            btn_guest.setVisibility(View.GONE);
        } else {
            btn_guest.setVisibility(View.VISIBLE);
        }

        final List<String> channels = new ArrayList<String>();

        // Builds a bracketed channel list used only for the debug log below.
        StringBuffer buffer_c = new StringBuffer();
        buffer_c.append("[");
        // Requires mChannels to have been supplied through the arguments, since its length is read
        // directly.
        for (int i = 0; i < mChannels.length; i++) {
            channels.add(mChannels[i]);
            buffer_c.append(mChannels[i] + ",");
        }

        // 三个渠道时使用另一种条目布局
        int resId = DHResourceUtils.getLayout("dialog_dhui2_item", context);
        // Exactly three channels switch to the second item layout with a divider height of 12; any
        // other count keeps the default item layout.
        if (mChannels.length == 3) {
            resId = DHResourceUtils.getLayout("dialog_dhui2_item2", context);
            list.setDividerHeight(12);
        }

        final SigninAdapter signinAdapter = new SigninAdapter(context, resId);
        // The trailing comma is cut before closing the bracket: for google and facebook the buffer
        // "[google,facebook," becomes "[google,facebook]". With no channels, "[" is cut to "" and
        // the log shows just "]".
        Log.d("channels:" + buffer_c.toString().substring(0, buffer_c.length() - 1) + "]");
        crossLoginCallback = new CrossLoginCallback();
        // With no channels the list gets no adapter and no click listener, so it stays empty.
        if (channels.size() > 0) {
            signinAdapter.addAll(channels);
            list.setAdapter(signinAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds the channels in argument order, so the position maps
                    // straight to a channel identifier.
                    String channel = signinAdapter.getItem(position);

                    if (isLink()) {
                        UploadLogUtils.uploadBindStart(channel);
                        doLink(channel);
                    } else {
                        UploadLogUtils.uploadLoginStart(channel);
                        // 直接就是登录
                        doLogin(channel);
                    }
                }
            });
        }

        btn_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no activity is available the click does nothing.
                Activity act = getShowActivity();
                if (act != null) {
                    UploadLogUtils.uploadBindStart("dianhun");
                    ChannelLoginFactory.getChannel("dianhun")
                            .login(act, crossLoginCallback);
                }
            }
        });

        btn_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getShowActivity();
                if (act != null) {
                    UploadLogUtils.uploadBindStart("guest");
                    // The dialog is dismissed before guest login starts, so the result below
                    // arrives after it has closed.
                    dismissDialog();
                    DHPlatform2dhunion.getInstance().guestLogin(act, new IDHSDKCallback() {

                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("onDHSDKResult:" + resultData);
                            // Only request code 1 is handled; results with any other request code
                            // are ignored.
                            if (requestCode == 1) {

                                if (resultCode == 0) {
                                    callbackOk(requestCode, resultData);
                                } else {

                                    GuestLoginData logindata = DHJsonUtils.fromJson(resultData, GuestLoginData.class);
                                    // A failure payload whose result is 5 carries bindChannel,
                                    // which becomes the linked accounts, so the linked-account
                                    // toast is shown before the failure is forwarded.
                                    if (logindata != null && logindata.result == 5) {
                                        setLinkedAccount(logindata.bindChannel);
                                        showHideLinkedInfo(infos);
                                    }

                                    callbackFail(requestCode, resultData);
                                }
                            }
                        }
                    });
                } else {
                    // Without an activity the dialog is hidden rather than dismissed, after a
                    // sign-in failure toast.
                    showSigninFail(mCtx);
                    hideDialog();
                }
            }// onClick
        });
        DHUIHelper.findViewById(view, "dhui2_btn_close", context).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissDialog();

                // Closing reports a cancellation whose payload has isCancel "true": request code 1
                // in login mode and 23 in link mode, matching the codes CrossLoginCallback
                // handles.
                if (!isLink()) {
                    SDKCallbackBean bean = new SDKCallbackBean();
                    bean.setIsCancel("true");
                    callbackFail(1, new Gson().toJson(bean));
                } else {
                    SDKCallbackBean bean = new SDKCallbackBean();
                    bean.setIsCancel("true");
                    callbackFail(23, new Gson().toJson(bean));
                }
            }
        });

        // With no linked accounts this keeps the isLink choice above.
        showHideLinkedInfo(infos);

        // hide guest
        Log.d("hasGuest:" + hasGuest);
        // Runs after showHideLinkedInfo, so a false hasGuest overrides any visibility set there.
        if (!hasGuest) {
            btn_guest.setVisibility(View.GONE);
        }
        return view;
    }

    private void doLogin(String channel) {
        Log.d("doLogin:" + channel);
        Activity act = getShowActivity();
        // An empty channel or a missing activity shows the sign-in failure toast instead of
        // starting login.
        if (act != null && !DHTextUtils.isEmpty(channel)) {
            DHPlatform2dhunion.getInstance().login(act, channel, crossLoginCallback);
        } else {
            showSigninFail(mCtx);
        }
    }

    private void doLink(String channel) {
        Log.d("doLink:" + channel);
        Activity act = getShowActivity();
        if (act != null && !DHTextUtils.isEmpty(channel)) {
            // A channel already in the linked accounts is not linked again; a toast is shown
            // instead.
            if (!hasLinked(channel)) {
                DHPlatform2dhunion.getInstance().link(getActivity(), channel, crossLoginCallback);
            } else {
                DHUIHelper.ShowToast(act, DHResourceUtils.getString("dh_err_linked", mCtx));
            }
        } else {
            showSigninFail(mCtx);
        }
    }

    /**
     * Linear scan of the linked accounts that skips null entries; a null or empty array returns
     * false.
     */
    private boolean hasLinked(String channel) {
        int len = 0;
        if (infos != null && (len = infos.length) > 0) {
            for (int i = 0; i < len; i++) {
                if (infos[i] != null && channel.equals(infos[i].channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Affects the initial toast and guest visibility only if called before onCreateView; a later
     * call changes only the hasLinked checks, unless showHideLinkedInfo runs again.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));

    }

    private void showHideLinkedInfo(LinkedInfo[] infos) {
        // Any linked account shows a toast naming them and hides the guest button. With none, the
        // button is shown, except in link mode.
        if (infos != null && infos.length > 0) {
            String hint = LinkedInfo.getHint(context, infos);
            // The trimmed account hint is substituted into the dh_err_link_login format string.
            String toast = String.format(DHResourceUtils.getString("dh_err_link_login", context), hint.trim());

            DHUIHelper.ShowToast(context, toast);
            btn_guest.setVisibility(View.GONE);
        } else {
            btn_guest.setVisibility(isLink() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Request codes 1 and 23 forward success when resultCode is 0 and failure otherwise, then
     * dismiss; any other request code is ignored and the dialog stays open.
     */
    private class CrossLoginCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            // 登录请求
            if (requestCode == 1) {

                if (resultCode == 0) {
                    callbackOk(requestCode, resultData);
                } else {
                    callbackFail(requestCode, resultData);
                }
                dismissDialog();
            } else if (requestCode == 23) {
                if (resultCode == 0) {
                    callbackOk(requestCode, resultData);
                } else {
                    callbackFail(requestCode, resultData);
                }
                dismissDialog();
            }
        }

    }

    /**
     * Row layout is chosen per dialog, depending on whether there are three channels.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter(Context context, int resId) {
            super(context, resId);
            this.resId = resId;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled row when the list passes one, and inflates only otherwise.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(resId, parent, false);
            } else {
                view = convertView;
            }
            String channel = getItem(index);

            TextView channelView = (TextView) DHUIHelper.findViewById(view,
                    "dhui2_item_channel", mCtx);

            // The background drawable is looked up by prefix plus channel, for example google
            // gives dhui2_login_btn_google. For an empty channel a recycled row keeps its previous
            // background.
            if (!DHTextUtils.isEmpty(channel)) {
                channelView.setBackgroundResource(DHResourceUtils.getDrawable("dhui2_login_btn_" + channel,
                        context));
            }
            return view;
        }
    }

}
