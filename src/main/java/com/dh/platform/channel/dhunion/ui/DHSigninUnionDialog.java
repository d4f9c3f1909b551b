/*
 * Sign-in dialog fragment offering a list of login channels, an optional extra channel button and
 * a guest quick start entry. newInstance packs the channel list, the extra channel and the guest
 * flag into arguments that onCreate reads back. onCreateView builds the list through
 * SigninAdapter, wires the three entry points and hides parts that have nothing to show. Channel
 * and extra logins report to CrossLoginCallback, which forwards request code 1 results to the base
 * callbacks and closes the dialog. A guest login that fails with result 5 instead stores the
 * returned linked accounts and swaps the guest entry for a hint that names them.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHSigninUnionDialog extends DHPlatformBaseDialog {

    /**
     * Assigned from the inflater in onCreateView and read by onStart for the width conversion; the
     * fragment lifecycle runs onCreateView before onStart.
     */
    private Context context;
    private TextView hintTv, quick;
    private String[] mChannels;
    private String mExtraChannel, currentChannel;
    private LinkedInfo[] infos;
    /**
     * Starts as true, but onCreate overwrites it whenever arguments exist, and Bundle.getBoolean
     * yields false for a missing key.
     */
    private boolean hasGuest = true;

    public static DHSigninUnionDialog newInstance(String[] channels, String extra, boolean hasGuest) {
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        args.putString("extraChannel", extra);
        args.putBoolean("hasGuest", hasGuest);
        DHSigninUnionDialog fragment = new DHSigninUnionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
            mExtraChannel = bundle.getString("extraChannel");
            hasGuest = bundle.getBoolean("hasGuest");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Centers the window at 300 dp wide with wrapped height, e.g. 900 px at density 3.0
        // (300*3+0.5 truncated).
        lp.gravity = Gravity.CENTER;
        lp.width = dip2px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, "dh_signin_union_dialog");
        showHideHead(View.GONE, View.GONE, View.GONE);
        final CrossLoginCallback crossLoginCallback = new CrossLoginCallback();

        ListView signinList = (ListView) DHUIHelper.findViewById(root, "dh_signin_list", mCtx);
        Button extraButton = (Button) DHUIHelper.findViewById(root, "dh_signin_extra", mCtx);
        context = inflater.getContext();
        Log.d("mExtraChannel:" + mExtraChannel);
        // A blank extra channel hides the button, and the click handler checks it again before
        // using it.
        if (TextUtils.isEmpty(mExtraChannel)) {
            extraButton.setVisibility(View.GONE);
        }
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity act = getShowActivity();
                if (act == null || DHTextUtils.isEmpty(mExtraChannel)) {
                    showSigninFail(mCtx);
                    hideDialog();
                } else {
                    // For "esoul" the dialog is hidden first, and then the channel login starts
                    // with crossLoginCallback as its receiver.
                    if ("esoul".equals(mExtraChannel)) {
                        UploadLogUtils.uploadLoginStart(mExtraChannel);
                        hideDialog();
                        ChannelLoginFactory.getChannel(mExtraChannel).login(act, crossLoginCallback);
                    } else {
                        // When linked accounts are known, the first "dianhun" entry supplies the
                        // account and id that are passed to the extra channel login. If either
                        // value is empty, it falls back to a plain login.
                        if(infos!=null&&infos.length>0){
                            String account="",accountid="";
                            for (LinkedInfo info:infos){
                                if("dianhun".equals(info.channel)){
                                    account=info.account;
                                    accountid=info.accountid;
                                    break;
                                }
                            }
                            hideDialog();
                            if(DHTextUtils.isEmpty(account)||DHTextUtils.isEmpty(accountid)){
                                UploadLogUtils.uploadLoginStart(mExtraChannel);
                                ChannelLoginFactory.getChannel(mExtraChannel).login(act, crossLoginCallback);
                            }else{
                                UploadLogUtils.uploadLoginStart(mExtraChannel);
                                // Both are URL-encoded; account "a" and accountid "7" give
                                // "?account=a&accountid=7".
                                String orderInfo = "?account="+Uri.encode(account)+"&accountid="+Uri.encode(accountid);
                                ChannelLoginFactory.getChannel(mExtraChannel).login(act, orderInfo, crossLoginCallback);
                            }
                        }else{
                            // With no linked data this path calls dismissDialog, not hideDialog,
                            // before the plain login.
                            dismissDialog();
                            UploadLogUtils.uploadLoginStart(mExtraChannel);
                            ChannelLoginFactory.getChannel(mExtraChannel).login(act, crossLoginCallback);
                        }
                    }
                }
            }
        });
        final SigninAdapter signinAdapter = new SigninAdapter(mCtx,
                DHResourceUtils
                        .getLayout("dh_signin_cross_item", mCtx));
        // Same filtering as the link dialog, e.g. {"a", "", "b"} keeps only "a" when
        // ChannelLoginFactory resolves "a" but not "b".
        ArrayList<String> channels = new ArrayList();
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                if (DHTextUtils.isEmpty(channel)) {
                    continue;
                }
                if (ChannelLoginFactory.getChannel(channel) == null) {
                    continue;
                }
                channels.add(channel);
            }
        }
        if (channels.size() > 0) {
            signinAdapter.addAll(channels);
            signinList.setAdapter(signinAdapter);
            signinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    String channel = (String) signinAdapter.getItem(position);

                    Activity act = getShowActivity();

                    // Unlike the extra button, a failed row tap only shows a toast and leaves the
                    // dialog open.
                    if (act == null || DHTextUtils.isEmpty(channel)) {
                        showSigninFail(mCtx);
                    } else {
                        UploadLogUtils.uploadLoginStart(channel);
                        currentChannel = channel;
                        DHPlatform2dhunion.getInstance().login(
                                act, channel, crossLoginCallback);
                    }
                }
            });
        } else {
            // With no list rows the separator line is hidden as well.
            View view_line = DHUIHelper.findViewById(root, "dh_extra_line", mCtx);
            view_line.setVisibility(View.GONE);
        }

        hintTv = (TextView) DHUIHelper.findViewById(root, "dh_link_hint", mCtx);
        // quick must be assigned before showHideLinkedInfo runs, since that method toggles it.
        quick = (TextView) DHUIHelper.findViewById(root, "dh_quick_start", mCtx);
        Log.d("hasGuest:" + hasGuest);

        quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getShowActivity();

                if (act == null) {
                    showSigninFail(mCtx);
                    hideDialog();
                } else {
                    UploadLogUtils.uploadLoginStart("guest");
                    currentChannel = "guest";
                    DHPlatform2dhunion.getInstance().guestLogin(
                            act, new IDHSDKCallback() {
                                @Override
                                public void onDHSDKResult(int requestCode, int resultCode, String result) {
                                    // Guest results use request code 1; any other code is ignored.
                                    if (requestCode == 1) {
                                        if (resultCode == 0) {
                                            callbackOk(requestCode, result);
                                            dismissDialog();
                                        } else {
                                            // On failure the result JSON is parsed. Result 5
                                            // stores bindChannel as infos and shows the hint while
                                            // the dialog stays open, and any other failure,
                                            // including unparseable JSON, goes to callbackFail.
                                            GuestLoginData logindata = DHJsonUtils.fromJson(result, GuestLoginData.class);
                                            if (logindata != null && logindata.result == 5) {
                                                setLinkedAccount(logindata.bindChannel);
                                                showHideLinkedInfo(infos);
                                            } else {
                                                callbackFail(requestCode, result);
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        });
        // Initial state: the hint shows if setLinkedAccount ran earlier, otherwise the guest entry
        // is shown.
        showHideLinkedInfo(infos);
        // Runs after showHideLinkedInfo, which shows the guest entry whenever no accounts are
        // known, so a disabled guest entry ends up hidden.
        if (!hasGuest) {
            View view_quick = DHUIHelper.findViewById(root, "dh_quick_start", mCtx);
            view_quick.setVisibility(View.GONE);
        }
        // The separator is hidden when neither the guest entry nor the extra button is available.
        if (!hasGuest && TextUtils.isEmpty(mExtraChannel)) {
            View view_bg = DHUIHelper.findViewById(root, "dh_extra_line", mCtx);
            view_bg.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * The hint and the guest entry exclude each other. Known accounts fill "dh_err_link_login"
     * with the trimmed hints, e.g. "TapTap (bob)", and hide quick start. Otherwise quick start is
     * shown without checking hasGuest.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos) {
        if (infos != null && infos.length > 0) {
            hintTv.setVisibility(View.VISIBLE);
            String hint = LinkedInfo.getHint(getActivity(), infos);
            hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim()));
            quick.setVisibility(View.GONE);
        } else {
            hintTv.setVisibility(View.GONE);
            quick.setVisibility(View.VISIBLE);
        }
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * Rows take the "dh_signin_<channel>_bg" background on the whole item, and only the "esoul"
     * row gets a text label.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter(Context context, int resource) {
            super(context, resource);
            this.resId = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            }
            final TextView mChannel = (TextView) DHUIHelper.findViewById(itemView, "dh_signin_channel", mCtx);
            final String channel = getItem(position);

            // A blank entry returns the row without setting its background or text.
            if (channel == null || DHTextUtils.isEmpty(channel)) {
                return itemView;
            }
            DHUIHelper.setLanguage(getActivity());
            itemView.setBackgroundResource(
                    DHResourceUtils.getDrawable("dh_signin_" + channel + "_bg", mCtx));
            if ("esoul".equals(channel)) {
                mChannel.setText(DHResourceUtils.getString("dh_signin_" + channel, mCtx));
            } else {
                mChannel.setText("");
            }
            return itemView;
        }

    }

    /**
     * Only request code 1 is handled and both outcomes close the dialog: success reports before
     * closing, failure after.
     */
    private class CrossLoginCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String result) {
            Log.d(requestCode + "," + resultCode);
            if (requestCode == 1) {
                if (resultCode == 0) {// 登录成功
                    callbackOk(requestCode, result);
                    dismissDialog();
                } else {
                    dismissDialog();
                    callbackFail(requestCode, result);
                }
            }
        }
    }

    /**
     * Stores the reference, which the extra button reads at click time and showHideLinkedInfo
     * displays.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Density is pixels per dp, and adding 0.5 before the int cast rounds positive results to
        // nearest, e.g. 10 dp at density 2.75 gives 27.5+0.5, which becomes 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从px转成dp
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        // Inverse conversion with the same rounding, e.g. 28 px at density 2.75 gives 10.18+0.5,
        // which becomes 10 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
