/*
 * Dialog fragment that lists sign-in channels the user can link to the current account. It is
 * built through newInstance with channel names, and setLinkedAccount can pass it existing links.
 * onCreate reads the channels back from the arguments. onCreateView keeps only non-empty names
 * that ChannelLoginFactory resolves and shows them through SigninAdapter. A tap starts a link
 * through DHPlatform2dhunion unless that channel is already linked. CrossLoginCallback receives
 * the link result, reports it through the base dialog callbacks and closes the dialog, while known
 * linked accounts appear as a hint line.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.DHPlatformBaseDialog;

import java.util.ArrayList;

public class DHLinkDialog extends DHPlatformBaseDialog {

    private TextView hintTv;
    private LinkedInfo[] infos;
    private String[] mChannels;

    /**
     * Channels travel in the arguments Bundle so onCreate can read them back whenever the fragment
     * is created.
     */
    public static DHLinkDialog newInstance(String[] channels) {
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);

        DHLinkDialog fragment = new DHLinkDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments mChannels stays null and the list gets no adapter.
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the window does not cancel the dialog; the code closes it on failure or
        // on a link result.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, "dh_link_dialog");
        showHideHead(View.VISIBLE, View.GONE, View.GONE);
        final CrossLoginCallback crossLoginCallback = new CrossLoginCallback();

        ListView signinList = (ListView) DHUIHelper.findViewById(root, "dh_link_list", mCtx);
        final SigninAdapter signinAdapter = new SigninAdapter(mCtx,
                DHResourceUtils
                        .getLayout("dh_signin_cross_item", mCtx));
        // Filtered copy in the original order, e.g. {"a", "", "b"} becomes ["a"] when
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
        // With no usable channel the list gets neither an adapter nor a click listener, so it
        // stays empty.
        if (channels.size() > 0) {
            signinAdapter.addAll(channels);
            signinList.setAdapter(signinAdapter);
            signinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    String channel = (String) signinAdapter.getItem(position);

                    Activity act = getShowActivity();

                    // A missing host activity or a blank entry counts as failure: show a toast,
                    // then close the dialog.
                    if (act == null || DHTextUtils.isEmpty(channel)) {
                        showSigninFail(mCtx);
                        dismissDialog();
                    } else {
                        // An already linked channel gets a toast instead of a second link request,
                        // and the dialog stays open for another choice.
                        if (!hasLinked(channel)) {
                            UploadLogUtils.uploadBindStart(channel);
                            DHPlatform2dhunion.getInstance().link(
                                    getActivity(), channel, crossLoginCallback);
                        } else {
                            DHUIHelper.ShowToast(act,
                                    DHResourceUtils.getString("dh_err_linked", mCtx));
                        }
                    }
                }
            });
        }

        hintTv = (TextView) DHUIHelper.findViewById(root, "dh_link_hint", mCtx);
        // The hint reflects infos only if setLinkedAccount ran before this point, and hintTv must
        // already be assigned because showHideLinkedInfo dereferences it.
        showHideLinkedInfo(infos);

        return root;
    }

    /**
     * Fills the "dh_err_link_login" format with the trimmed joined hints, e.g. one TapTap entry
     * with account "bob" passes "TapTap (bob)". A null or empty array hides the line.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos) {
        if (infos != null && infos.length > 0) {
            hintTv.setVisibility(View.VISIBLE);
            String hint = LinkedInfo.getHint(getActivity(), infos);
            hintTv.setText(String.format(DHResourceUtils.getString("dh_err_link_login", getActivity()), hint.trim()));
        } else {
            hintTv.setVisibility(View.GONE);
        }
    }

    private void showSigninFail(Context ctx) {
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }

    /**
     * Row adapter that picks each row's background by channel name; the label text depends on the
     * configured mode.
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

            // This inner view, not the whole row, receives the "dh_link_<channel>_bg" background.
            View root = DHUIHelper.findViewById(itemView, "dh_signin_cross_item", mCtx);

            final TextView mChannel = (TextView) DHUIHelper.findViewById(itemView, "dh_signin_channel", mCtx);
            final String channel = getItem(position);
            // A blank entry returns the row without changing its text or background.
            if (channel == null || DHTextUtils.isEmpty(channel)) {
                return itemView;
            }
            DHUIHelper.setLanguage(getActivity());
            // Mode 0 labels only the "esoul" row and any other mode labels only the "dianhun" row.
            // All other rows get empty text and show only their background.
            int mode = DHFramework.getInstance().getConf(getContext()).DATA.getInt("dh_mode");
            if (mode == 0) {
                if ("esoul".equals(channel)) {
                    mChannel.setText(DHResourceUtils.getString("dh_link_" + channel, mCtx));
                } else {
                    mChannel.setText("");
                }
            } else {
                if ("dianhun".equals(channel)) {
                    mChannel.setText(DHResourceUtils.getString("dh_link_" + channel, mCtx));
                } else {
                    mChannel.setText("");
                }
            }
            // Drawable name is built from the channel, e.g. "dh_link_taptap_bg" for "taptap".
            root.setBackgroundResource(
                    DHResourceUtils.getDrawable("dh_link_" + channel + "_bg", mCtx));
            return itemView;
        }

    }

    /**
     * Reacts only to request code 23. Any other code is ignored, and the dialog stays open.
     */
    private class CrossLoginCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String result) {
            if (requestCode == 23) {
                if (resultCode == 0) {// 关联成功
                    Activity activity = getActivity();
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
                    callbackOk(requestCode, result);
                } else {
                    callbackFail(requestCode, result);
                }
                // The dialog closes after either outcome, once the callback has been reported.
                dismissDialog();
            }
        }
    }

    /**
     * Linear scan for an entry with the same channel that skips null entries. Null or empty infos
     * mean the channel is not linked. The caller has already ruled out a blank channel.
     */
    private boolean hasLinked(String channel) {
        if (infos != null) {
            int len = infos.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    if (infos[i] != null && channel.equals(infos[i].channel)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the reference. It affects the hint only if set before onCreateView, but hasLinked
     * reads it at each tap.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

}
