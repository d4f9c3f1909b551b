/*
 * Shows a no-title dialog where the user enters an activation code for the account id given in the
 * arguments, posts it with the app id to the registration URL, and reports the outcome through an
 * optional IDHSDKCallback. newInstance stores the account id and switch flag in the arguments,
 * onCreate copies them into fields, and onCreateView wires the close, activate and optional switch
 * buttons. A successful activation reports code 0 with the raw response and dismisses; cancelling
 * and the switch button report code 1. setCallback must be called before a result arrives, or
 * results are only logged.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 激活弹窗【联运版】
 */
public class RegistrationDialog extends DialogFragment {
    /**
     * Sent as "uid"; when empty after a restore, onViewStateRestored cancels the dialog.
     */
    private String accountid;
    /**
     * When true, onCreateView wires the switch button and makes it visible.
     */
    private boolean showSwitch;
    /**
     * May stay null, in which case callbackOk and callbackFail only log.
     */
    private IDHSDKCallback mCallback;

    /**
     * The system recreates the fragment through this public no-arg constructor, so all state must
     * come from the arguments bundle.
     */
    public RegistrationDialog() {
        Log.v("new RegistrationDialog");
    }

    public static RegistrationDialog newInstance(String accountid) {
        return newInstance(accountid, false);
    }

    /**
     * The "accountid" and "switch" keys written here are the ones onCreate reads back.
     */
    public static RegistrationDialog newInstance(String accountid, boolean showSwitch) {
        RegistrationDialog dialog = new RegistrationDialog();
        Bundle args = new Bundle();
        args.putString("accountid", accountid);
        args.putBoolean("switch", showSwitch);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("onCreate");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps accountid, showSwitch and mCallback across configuration
        // changes instead of losing the callback with a new instance.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        // Arguments are null if the constructor was used directly, leaving accountid null and
        // showSwitch false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountid = bundle.getString("accountid");
            showSwitch = bundle.getBoolean("switch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(DHResourceUtils.getLayout("dh_registration", getActivity()),
                container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            // ADJUST_RESIZE shrinks the window when the keyboard opens so the code field stays
            // visible.
            window.setBackgroundDrawableResource(android.R.color.transparent); // 背影透明
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ImageButton close = (ImageButton) DHUIHelper.findViewById(rootView, "dh_close_btn", getActivity());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dialog.cancel, so onCancel runs and reports "user cancel".
                cancelDialog();
            }
        });
        final EditText edit = (EditText) DHUIHelper.findViewById(rootView, "dh_registration_edt", getActivity());
        Button registration = (Button) DHUIHelper.findViewById(rootView, "dh_registration_btn", getActivity());
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a code of only spaces counts as empty and sends no request.
                String regCode = edit.getText().toString().trim();
                if (DHTextUtils.isEmpty(regCode)) {
                    DHUIHelper.ShowToast(getActivity(), "请输入激活码");
                    return;
                }
                register(regCode);
            }
        });
        if (showSwitch){
            Button btSwitch = (Button) DHUIHelper.findViewById(rootView, "dh_switch_btn", getActivity());
            btSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing, unlike cancelling, does not run onCancel, so the caller gets
                    // only this "switch login" failure.
                    callbackFail("switch login");
                    dismissDialog();
                }
            });
            btSwitch.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * 激活请求
     *
     * @param regCode
     */
    private void register(String regCode) {
        // The int app id is sent as text, e.g. 1234 becomes "1234".
        int appId = DHFramework.getInstance().getConf(getActivity()).DATA.getInt("dh_appId");
        // ConcurrentHashMap rejects null values, so accountid must be non-null when the activate
        // button is pressed.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(3);
        params.put("uid", accountid);
        params.put("seq", regCode);
        params.put("appid", appId + "");
        String url = DHUrl.domesticRegistrationUrl(getActivity());
        DHHttpUtils.post(getActivity(), url, params, new DHHttpCallBack<String>(getActivity()) {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jObj = DHJsonUtils.fromJson(t);
                if (jObj != null) {
                    // "success" arrives as text. 1 means activated, -3 shows the server's "info"
                    // message, and any other value, or none, shows the generic busy toast.
                    int result = jObj.optInt("success");
                    if (result == 1) {
                        // The whole response body, not a single field, goes to the callback before
                        // the dialog closes.
                        callbackOk(t);
                        dismissDialog();
                    } else if (result == -3) {
                        String info = jObj.optString("info");
                        DHUIHelper.ShowToast(getActivity(), info);
                    } else {
                        DHUIHelper.ShowToast(getActivity(), "网络繁忙");
                    }
                } else {
                    DHUIHelper.ShowToast(getActivity(), "网络繁忙");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure leaves the dialog open and fires no callback, so the user can
                // retry.
                DHUIHelper.showConnectionFailed(getActivity(), strMsg);
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");
        // With no activity or no account id there is nothing to activate; cancelling also reports
        // "user cancel" through onCancel.
        if (getActivity() == null || DHTextUtils.isEmpty(accountid)) {
            cancelDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for the back key, the close button and onViewStateRestored, each reporting one
        // failure.
        super.onCancel(dialog);
        Log.d("onCancelDialog");
        callbackFail("user cancel");
    }

    // ------------------------------------------------service

    /**
     * 弹对话窗,注意：DialogFragment默认要求实现public构造函数，否则恢复时会抛出异常 提示：当在fragment中调用 用getChildFragmentManager
     */
    public void showDialog(Activity activity) {
        show(activity.getFragmentManager(), "RegistrationDialog");
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        // The check makes a second call, or a call before showing, do nothing;
        // dismissAllowingStateLoss lets it run from the network callback after the activity has
        // saved state.
        if (dialog != null && dialog.isShowing()) {
            Log.v("dismissDialog");
            dismissAllowingStateLoss();
        }
    }

    public void cancelDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.v("cancelDialog");
            dialog.cancel();
        }
    }

    public void setCallback(IDHSDKCallback callback) {
        this.mCallback = callback;
    }

    public void callbackOk(String data) {
        Log.d("callbackOk: " + data);
        if (mCallback != null) {
            // Second argument 0 marks success; callbackFail sends 1 with the same first argument.
            mCallback.onDHSDKResult(1, 0, data);
        }
    }

    public void callbackFail(String msg) {
        Log.d("callbackFail: " + msg);
        if (mCallback != null) {
            mCallback.onDHSDKResult(1, 1, msg);
        }
    }
}
