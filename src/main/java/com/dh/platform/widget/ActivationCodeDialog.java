/*
 * Takes the account id from login data JSON as the dialog's only argument, and maps the dialog's
 * SDK result code onto the two-method callback.
 */
package com.dh.platform.widget;

import android.app.Activity;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.channel.dhunion.entity.LoginData;
import com.dh.platform.channel.dhunion.ui.RegistrationDialog;

/**
 * Asks for the activation code of an account that the server answered with 11004: the activation
 * dialog for the account's id, its result told as success or failure.
 */
public class ActivationCodeDialog extends RegistrationDialog {

    public interface DialogCallBack {
        void onFail();

        void onSuccess();
    }

    public static ActivationCodeDialog newInstance(String loginDataJson) {
        LoginData data = DHJsonUtils.fromJson(loginDataJson, LoginData.class);
        ActivationCodeDialog dialog = new ActivationCodeDialog();
        Bundle args = new Bundle();
        // When the JSON yields no data, the accountid argument is null; otherwise the id is stored
        // as text.
        args.putString("accountid", data == null ? null : String.valueOf(data.id));
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogCallBack(final DialogCallBack callBack) {
        // Result code 0 means success; any other code means failure, and the result text is
        // dropped.
        setCallback(new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String result) {
                if (resultCode == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail();
                }
            }
        });
    }

    public void showDialog(Activity activity, String tag) {
        // Shown through the activity's fragment manager, so the tag can find it there later.
        show(activity.getFragmentManager(), tag);
    }
}
