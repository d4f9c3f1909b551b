/*
 * Hands each button click to the plugin that ChannelLoginFactory returns for "google" or
 * "facebook". That plugin's answer goes to the caller with its own request and result codes
 * untouched, and then the dialog closes. Results reach the caller only once setIDHSDKCallback has
 * given one; without it they are dropped, though the dialog still closes.
 */
package com.dh.platform.channel.cross;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.utils.ChannelLoginFactory;

/**
 * 海外登录界面: Google and Facebook sign-in buttons; the chosen channel's login result goes to the
 * callback and closes the dialog. Closing it gives a failed login.
 */
public class DHOverseaLoginDialog extends Dialog {

    public static boolean isMustInit = true;
    private final Activity mContext;
    private IDHSDKCallback mCallback;

    public DHOverseaLoginDialog(Activity context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        mContext = context;
        // Only a cancel (back key or touch outside) reaches this listener; dismiss after a channel
        // answer does not, so one login is not also reported as a cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onDHSDKResult(1, 1, "cancel");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DHUIHelper.setLanguage(mContext);
        setContentView(DHResourceUtils.getLayout("dialog_os_login", mContext));
        bind("google_login_btn", "google");
        bind("facebook_login_btn", "facebook");
    }

    private void bind(String buttonId, final String channel) {
        findViewById(DHResourceUtils.getId(buttonId, mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDHPlatformUnion union = ChannelLoginFactory.getPlugin(channel);
                // With no plugin for the channel the click does nothing and the dialog stays open.
                if (union == null) {
                    return;
                }
                union.login(mContext, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                        // Closes after every answer, success or failure alike.
                        dismiss();
                    }
                });
            }
        });
    }

    public void setIDHSDKCallback(IDHSDKCallback callback) {
        mCallback = callback;
    }
}
