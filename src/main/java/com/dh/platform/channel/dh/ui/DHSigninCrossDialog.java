/*
 * Shows a sign-in dialog that lists the channel keys passed in its arguments and offers a separate
 * guest button. Tapping a row resolves that channel's login union, hides the dialog and logs in
 * through one shared callback. The guest button runs quick sign-in instead. On success both paths
 * report the result through callbackOk and dismiss the dialog. The arguments must be set through
 * newInstance before onCreate, because onCreate reads them into the fields that onCreateView uses.
 */
package com.dh.platform.channel.dh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.login.ChannelTypes;
import com.dh.platform.channel.dh.DHSigninCfg;
import com.dh.platform.channel.esoul.DHSigninHelper;
import com.dh.platform.widget.DHPlatformBaseDialog;

public class DHSigninCrossDialog extends DHPlatformBaseDialog {

    /**
     * Channel keys read from the arguments in onCreate, one list row each; null or empty leaves
     * the list empty.
     */
    private String[] mChannels;
    /**
     * Starts true, but onCreate replaces it with the stored flag whenever arguments exist, and
     * Bundle.getBoolean yields false if the key is absent.
     */
    private boolean hasGuest = true;

    /**
     * Guest sign-in is shown by default.
     */
    public static DHSigninCrossDialog newInstance(String[] channels) {
        return newInstance(channels, true);
    }

    /**
     * Both values go into the arguments Bundle rather than fields, so they are still there when
     * the framework recreates the dialog.
     */
    public static DHSigninCrossDialog newInstance(String[] channels, boolean hasGuests) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("channels", channels);
        bundle.putBoolean("hasGuest", hasGuests);
        DHSigninCrossDialog dialog = new DHSigninCrossDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannels = bundle.getStringArray("channels");
            hasGuest = bundle.getBoolean("hasGuest");
        }
        Log.d("hasGuest:" + hasGuest);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Lets the player close the chooser by tapping outside it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, "dh_signin_cross_dialog");
        // The head bar is set with its first two views gone and the third visible.
        showHideHead(View.GONE, View.GONE, View.VISIBLE);
        // One instance is shared by every channel row, so all channel logins end in the same
        // success and failure handling.
        final CrossLoginCallback crossLoginCallback = new CrossLoginCallback();
        ListView list = (ListView) DHUIHelper.findViewById(root, "dh_signin_list", mCtx);
        Button guest = (Button) DHUIHelper.findViewById(root, "dh_signin_guest", mCtx);
        View guestLayer = DHUIHelper.findViewById(root, "dh_guest_layer",mCtx);
        // Hiding the whole layer removes the guest button together with whatever surrounds it in
        // the layout.
        if(!hasGuest){
            guestLayer.setVisibility(View.GONE);
        }
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getShowActivity();
                if (act != null) {
                    DHSigninHelper.getInstance().quickSignin(getShowActivity(), new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            // Only request code 1 is handled; results with other codes are ignored
                            // and the dialog stays open.
                            if (1 == requestCode) {
                                if (resultCode == 0) {
                                    callbackOk(requestCode, resultData);
                                    dismissDialog();
                                } else {
                                    // On a quick sign-in failure the dialog stays open so the
                                    // player can pick a channel instead.
                                    DHSigninCfg.showQuickFail(mCtx, resultData);
                                }
                            }
                        }
                    });
                } else {
                    DHSigninCfg.showSigninFail(mCtx, "");
                }
            }
        });

        final SigninAdapter signinAdapter = new SigninAdapter(mCtx,
                DHResourceUtils.getLayout("dh_signin_cross_item", mCtx));
        // Rows are added in the order given, so the list order matches the array.
        if (mChannels != null && mChannels.length > 0) {
            for (String channel : mChannels) {
                signinAdapter.add(channel);
            }
        }
        list.setAdapter(signinAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String channel = signinAdapter.getItem(position);
                Activity act = getShowActivity();
                // A null activity or a blank row both end in the same generic sign-in failure
                // message.
                if (act == null || DHTextUtils.isEmpty(channel)) {
                    DHSigninCfg.showSigninFail(mCtx, "");
                    return;
                }
                IDHPlatformUnion union = ChannelTypes.getPlatformUnion(channel);
                if (union != null) {
                    // The dialog is hidden rather than dismissed so it can still receive the login
                    // result through crossLoginCallback.
                    hideDialog();
                    union.login(act, crossLoginCallback);
                } else {
                    DHSigninCfg.showSigninFail(mCtx, "");
                }
            }
        });
        return root;
    }

    /**
     * Receives the outcome of a channel login started from a list row.
     */
    private class CrossLoginCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
            if (1 == requestCode) {
                // A zero result code with request code 1 is success; any other code goes to
                // isForceClose with the returned data.
                if( resultCode == 0){
                    callbackOk(requestCode,resultData);
                    dismissDialog();
                }else{
                    isForceClose(resultData);
                }
            }
        }
    }

    /**
     * Draws each channel key as a row whose look comes from resources named after that key.
     */
    private class SigninAdapter extends ArrayAdapter<String> {
        private final int resId;

        public SigninAdapter(Context context, int resource) {
            super(context, resource);
            resId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                item = LayoutInflater.from(mCtx).inflate(resId, parent, false);
            }
            View channelLayer = DHUIHelper.findViewById(item, "dh_signin_cross_item", mCtx);
            TextView channelName = (TextView) DHUIHelper.findViewById(item, "dh_signin_channel", mCtx);
            String channel = getItem(position);
            if (!DHTextUtils.isEmpty(channel)) {
                DHUIHelper.setLanguage(getActivity());
                // The stored value is mapped to a channel key before building resource names. For
                // example, key "esoul" gives the drawable "dh_signin_esoul_bg" and the string
                // "dh_signin_esoul".
                channel = ChannelTypes.LoginTypeChannel.getChannelKey(channel);
                int backgroundId = DHResourceUtils.getDrawable("dh_signin_" + channel + "_bg", mCtx);
                channelLayer.setBackgroundResource(backgroundId);
                // Only the esoul row gets a text label; every other channel's label is set to
                // empty.
                if ("esoul".equals(channel)) {
                    channelName.setText(DHResourceUtils.getString("dh_signin_" + channel, mCtx));
                } else {
                    channelName.setText("");
                }
            }
            return item;
        }
    }

}
