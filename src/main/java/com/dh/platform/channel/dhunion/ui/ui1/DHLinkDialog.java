/*
 * A dialog showing one button per login channel, used to link the current account to another
 * channel. Channels are passed through newInstance, read back in onCreate, and laid out by
 * onCreateView in a single-row grid, which also shows a notice for accounts already linked (set
 * earlier through setLinkedAccount). Tapping a button calls doLink, which rejects channels already
 * in infos and otherwise dismisses the dialog and starts the link with CrossLoginCallback. Both
 * that callback and the close button report through request code 23.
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
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.DHPlatformBaseDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DHLinkDialog extends DHPlatformBaseDialog {
    /**
     * Assigned in onCreateView; onStart reads it for the width conversion and relies on the view
     * having been created first.
     */
    private Context context;

    private GridView dhui_grid_view;
    private TextView dhui_notice_text;
    private TextView dhui_version_text;

    // accounts already linked to the current user
    private LinkedInfo[] infos;

    /**
     * Stays null when the dialog is created without arguments, which leaves the grid empty.
     */
    private String[] mChannels;
    private LinkAdapter linkAdapter = null;
    /**
     * Recorded just before the link call so CrossLoginCallback can report and store which channel
     * finished.
     */
    private String currentChannel;

    /**
     * The array travels in the fragment arguments under "channels", the same key onCreate reads,
     * so it survives fragment recreation.
     */
    public static DHLinkDialog newInstance(String[] channels) {
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        DHLinkDialog dhLinkDialog = new DHLinkDialog();
        dhLinkDialog.setArguments(args);
        return dhLinkDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mChannels = arguments.getStringArray("channels");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // For example, 300dp at density 2.0 gives a width of 600px; the height follows the
        // content.
        lp.width = dip2px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setDimAmount(0.1f);
        getDialog().setCanceledOnTouchOutside(false);

        context = inflater.getContext();
        View root = inflater.inflate(DHResourceUtils.getLayout("dialog_dhui_login", context), null);
        dhui_grid_view = root.findViewById(DHResourceUtils.getId("dhui_grid_view", context));
        dhui_notice_text = root.findViewById(DHResourceUtils.getId("dhui_notice_text", context));
        dhui_version_text = root.findViewById(DHResourceUtils.getId("dhui_version_text", context));
        // The plugin_version value is parsed as JSON and its "dhunion" field becomes the label; if
        // parsing fails, the label keeps its layout text.
        String plugin_version = DHAndroidUtils.tool(context, "plugin_version");
        Log.d("plugin_version:" + plugin_version);
        try {
            JSONObject jsonObject = new JSONObject(plugin_version);
            dhui_version_text.setText("v" + jsonObject.optString("dhunion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A cached packtool version, when present, overrides the plugin version set above.
        if (!TextUtils.isEmpty(CacheManager.getString("dh_packtool_version"))) {
            dhui_version_text.setText("v" + CacheManager.getString("dh_packtool_version"));
        }

        linkAdapter = new LinkAdapter(mCtx, DHResourceUtils.getLayout("dialog_dhui_item", mCtx));
        ArrayList<String> channels = new ArrayList<>();
        // Every entry is added, including empty ones; the factory lookup only affects logging.
        // Empty entries get no icon or label in getView.
        if (mChannels != null && mChannels.length > 0) {
            for (String c : mChannels) {
                if (!DHTextUtils.isEmpty(c)) {
                    if (ChannelLoginFactory.getChannelLogin(c) != null) {
                        Log.d("channel:" + c);
                    }
                }
                channels.add(c);
            }
        }
        Log.d("channels:" + channels.size());
        if (channels.size() > 0) {
            // One column per channel keeps all buttons on one row; with no channels the grid gets
            // no adapter at all.
            dhui_grid_view.setNumColumns(channels.size());
            linkAdapter.addAll(channels);
            dhui_grid_view.setAdapter(linkAdapter);
        }

        boolean no_logo = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_nologo");
        if (no_logo) {
            root.findViewById(DHResourceUtils.getId("dhui_logo", context)).setVisibility(View.INVISIBLE);
        }
        // Closing counts as a cancel and is reported as a failure with request code 23, the same
        // code used for link results.
        root.findViewById(DHResourceUtils.getId("dhui_btn_close", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                SDKCallbackBean callbackBean = new SDKCallbackBean();
                callbackBean.setIsCancel("true");
                callbackFail(23,new Gson().toJson(callbackBean));

            }
        });

        // The notice reflects only what setLinkedAccount supplied before the view was built.
        showHideLinkedInfo(infos);

        return root;
    }

    /**
     * When linked accounts exist, their hint is inserted into the dh_err_link_login template,
     * shown as a toast and placed in the notice; otherwise tip_info stays null and the notice is
     * hidden.
     */
    private void showHideLinkedInfo(LinkedInfo[] infos) {
        String tip_info = null;
        if (infos != null && infos.length > 0) {
            String string = LinkedInfo.getHint(getActivity(), infos);
            tip_info = String.format(
                    DHResourceUtils.getString("dh_err_link_login", getActivity()),
                    string.trim()
            );
            DHUIHelper.ShowToast(context, tip_info);
        }

        if (TextUtils.isEmpty(tip_info)) {
            dhui_notice_text.setVisibility(View.GONE);
        } else {
            dhui_notice_text.setText(tip_info);
            dhui_notice_text.setVisibility(View.VISIBLE);
        }
    }


    private class LinkAdapter extends ArrayAdapter<String> {
        private final int resId;
        private CrossLoginCallback crossLoginCallback = new CrossLoginCallback();

        public LinkAdapter(Context context, int resource) {
            super(context, resource);
            this.resId = resource;
        }

        /**
         * Three outcomes: no activity or an empty channel shows the generic link error, a new
         * channel starts linking, and an already linked channel only shows a toast.
         */
        private void doLink(String channel) {
            Log.d("doLink:" + channel);

            Activity activity = getShowActivity();

            if (activity == null || DHTextUtils.isEmpty(channel)) {
                showSigninFail(mCtx);
            } else if (!hasLinked(channel)) {
                // The dialog closes before the link starts; the outcome comes back only through
                // crossLoginCallback.
                dismissDialog();

                UploadLogUtils.uploadBindStart(channel);

                currentChannel = channel;
                DHPlatform2dhunion.getInstance().link(getActivity(),channel,crossLoginCallback);
            } else {
                DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_linked", mCtx));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item;
            // Reuses the recycled row when the grid offers one, inflating only the first time.
            if (convertView == null) {
                item = LayoutInflater.from(mCtx).inflate(this.resId, parent, false);
            } else {
                item = convertView;
            }
            TextView item_tv = (TextView) DHUIHelper.findViewById(item, "dhui_item_tv", mCtx);
            ImageButton item_btn = (ImageButton) DHUIHelper.findViewById(item, "dhui_item_btn", mCtx);

            final String channel = getItem(position);

            // The listener is reset on every bind, so a recycled row always links the channel at
            // its current position.
            item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLink(channel);
                }
            });

            if (!DHTextUtils.isEmpty(channel)) {
                DHUIHelper.setLanguage(getActivity());
                // The drawable name is built from the channel, e.g. "abc" looks up
                // "dhui_login_abc_bg" and the label becomes "Abc"; the emptiness check keeps
                // substring(0, 1) from failing.
                item_btn.setImageResource(DHResourceUtils.getDrawable("dhui_login_" + channel + "_bg", mCtx));
                item_tv.setText(channel.substring(0, 1).toUpperCase() + channel.substring(1));
            }

            return item;
        }
    }

    private void showSigninFail(Context ctx) {
        String errorText = DHResourceUtils.getString("dh_err_link", ctx);
        DHUIHelper.ShowToast(ctx, errorText);
    }

    /**
     * Linear scan over infos, skipping null entries; returns false when infos is null or empty.
     */
    private boolean hasLinked(String channel) {

        if (infos != null && infos.length > 0) {
            for (int i = 0, len = infos.length; i < len; i++) {
                if (infos[i] != null && channel.equals(infos[i].channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must be called before the view is created for the notice to appear; doLink also reads it at
     * click time.
     */
    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }

    private class CrossLoginCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            // Only request code 23 is handled; any other code is ignored and leaves the dialog as
            // it is.
            if (requestCode == 23) {
                // A result code of 0 counts as success, which shows a toast and stores the channel
                // as the last login type; every code-23 result is then forwarded and the dialog
                // dismissed.
                if (resultCode == 0) {
                    Activity activity = getActivity();
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
                    PreferencesStorageUtil.setLastLoginType(context, currentChannel);
                }
                callbackSDKResult(23, resultCode, resultData, currentChannel);
                dismissDialog();
            }
        }
    }




    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 301 × 1.5 =
     * 451.5, plus 0.5, gives 452.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse conversion with the same rounding, e.g. 450px at density 1.5 gives 300dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
