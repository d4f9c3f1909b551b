/*
 * Takes the web view of the tips dialog it extends and adds a script bridge, so the page itself
 * ends the pay. Every answer goes out under request 2, the pay request, and its result code tells
 * a page report (100) from a cancel (1).
 */
package com.dh.platform.channel.dh;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;

/**
 * A web pay page in a dialog. The page reports its outcome through the script object "DHPay"
 * (payResult(text)), which the callback gets with result code 100; closing the dialog gives 1.
 */
public class DHPayWebDialog extends PrivacyPolicyTipsDialog {

    private IDHSDKCallback mCallback;

    public static DHPayWebDialog newInstance(String url) {
        DHPayWebDialog dialog = new DHPayWebDialog();
        Bundle args = new Bundle();
        args.putString("link", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view must be a WebView, or this cast fails.
        WebView web = (WebView) super.onCreateView(inflater, container, savedInstanceState);
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void payResult(String result) {
                // The page's text is passed on unchanged; dismissAllowingStateLoss lets the dialog
                // close even after the activity has saved its state.
                answer(100, result);
                dismissAllowingStateLoss();
            }
        }, "DHPay");
        return web;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        answer(1, "cancel");
    }

    private void answer(int resultCode, String result) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(2, resultCode, result);
        }
    }

    /**
     * With no callback set, answers are dropped.
     */
    public void setDHSDKCallback(IDHSDKCallback callback) {
        mCallback = callback;
    }
}
