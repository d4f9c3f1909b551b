/*
 * Subclasses build their view through the onCreateView overloads that take a layout name, set a
 * request code and callback with setDHSDKCallback, and show the dialog with showDialog. Every
 * outcome goes through the private callbackSDKResult, which logs it and passes it to the callback
 * as result 0 or 1. hideDialog and reShowDialog toggle the dialog window without removing the
 * fragment, and showDialog on a fragment that is already added only shows it again.
 */
package com.dh.platform.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;

/**
 * Base of the platform's dialogs: inflates a layout by name, holds the head buttons (dh_head_back,
 * dh_head_close, dh_head_logo when the layout has them) and reports to the callback set with its
 * request code. Hiding keeps the fragment so that a child dialog's failure can show it again.
 */
public class DHPlatformBaseDialog extends DialogFragment {

    protected Context mCtx;
    protected IDHSDKCallback mCallback;
    protected View mBackBtn, mCloseBtn;
    private View mLogo;
    private int mRequestCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 leaves the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    /** Back key or a touch outside: the request fails as cancelled. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The request code is 0 when setDHSDKCallback was never called.
        callbackFail(mRequestCode, "cancel");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, String layoutName) {
        return onCreateView(inflater, container, true, layoutName);
    }

    /** withHead false hides the head buttons. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, boolean withHead, String layoutName) {
        if (mCtx == null) {
            // Before attach or showDialog, the inflater's context stands in for resource lookups.
            mCtx = inflater.getContext();
        }
        View root = inflater.inflate(DHResourceUtils.getLayout(layoutName, mCtx), container, false);
        mBackBtn = root.findViewById(DHResourceUtils.getId("dh_head_back", mCtx));
        mCloseBtn = root.findViewById(DHResourceUtils.getId("dh_head_close", mCtx));
        // Any of the three may be null when the layout lacks that id; each later use checks for
        // it.
        mLogo = root.findViewById(DHResourceUtils.getId("dh_head_logo", mCtx));
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and close both cancel: the dialog is dismissed and the request fails.
                cancelDialog();
            }
        };
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(cancel);
        }
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(cancel);
        }
        if (!withHead) {
            showHideHead(View.GONE, View.GONE, View.GONE);
        }
        return root;
    }

    public void showHideHead(int back, int close, int logo) {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(back);
        }
        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(close);
        }
        if (mLogo != null) {
            mLogo.setVisibility(logo);
        }
    }

    public Activity getShowActivity() {
        Activity activity = getActivity();
        // After detach getActivity gives null, so the context from attach or showDialog is used
        // instead.
        if (activity == null && mCtx instanceof Activity) {
            activity = (Activity) mCtx;
        }
        return activity;
    }

    public void setDHSDKCallback(int requestCode, IDHSDKCallback callback) {
        mRequestCode = requestCode;
        mCallback = callback;
    }

    public void showDialog(Activity activity, String tag) {
        mCtx = activity;
        // When already added, the hidden window is shown again instead of adding the fragment a
        // second time.
        if (isAdded()) {
            reShowDialog();
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        show(manager, tag);
    }

    public void callbackOk(int requestCode, String data) {
        callbackSDKResult(requestCode, 0, data);
    }

    public void callbackFail(int requestCode, String data) {
        callbackSDKResult(requestCode, 1, data);
    }

    public void callbackSDKResult(int requestCode, int result, String data, String channelType) {
        callbackSDKResult(requestCode, result, DHPlatform.getMergeChannelTypeResult(channelType, data));
    }

    private void callbackSDKResult(int requestCode, int result, String data) {
        Log.d(getClass().getSimpleName() + " result: " + requestCode + "," + result + "," + data);
        // Without a callback the result is only logged.
        if (mCallback != null) {
            mCallback.onDHSDKResult(requestCode, result, data);
        }
    }

    /** A child's or a channel's failure while this dialog was hidden: it shows again for another choice. */
    public void isForceClose(String data) {
        Log.d("child closed: " + data);
        reShowDialog();
    }

    public void dismissDialog() {
        if (isAdded()) {
            // Allowing state loss lets a dismiss go through after the activity has saved its
            // state; a fragment that isn't added is left as it is.
            dismissAllowingStateLoss();
        }
    }

    /** Closed by the player: the request fails. */
    public void cancelDialog() {
        // Dismissing does not trigger onCancel, so the failure is reported here once.
        dismissDialog();
        callbackFail(mRequestCode, "cancel");
    }

    public void hideDialog() {
        if (getDialog() != null) {
            // hide keeps the window and the fragment, so reShowDialog can bring it back.
            getDialog().hide();
        }
    }

    public void reShowDialog() {
        if (getDialog() != null) {
            getDialog().show();
        }
    }
}
