package com.dh.framework.callback;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;

/**
 * Result of a DHHttpUtils request, delivered on the main thread. The constructor arguments switch
 * the loading dialog: shown from onStart until the result when a context (an Activity) is given
 * and showLoading is not false; a String names the tip text resource.
 */
public class DHHttpCallBack<T> {

    private DHLoadingDialog loading;

    public DHHttpCallBack() {
    }

    public DHHttpCallBack(Context context) {
        this(context, true, false);
    }

    public DHHttpCallBack(Context context, boolean showLoading) {
        this(context, showLoading, false);
    }

    public DHHttpCallBack(Context context, String tipResName) {
        if (context instanceof Activity) {
            loading = new DHLoadingDialog((Activity) context, tipResName);
        }
    }

    public DHHttpCallBack(Context context, boolean showLoading, boolean cancelable) {
        if (showLoading && context instanceof Activity) {
            loading = new DHLoadingDialog((Activity) context);
            loading.setCancelable(cancelable);
        }
    }

    public void onStart() {
        if (loading != null) {
            loading.showDialog();
        }
    }

    public void onSuccess(T t) {
        Log.d("DHHttpCallBack", "onSuccess: " + t);
        dismiss();
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Log.e("DHHttpCallBack", "onFailure: " + errorNo + " " + strMsg);
        dismiss();
    }

    private void dismiss() {
        if (loading != null) {
            loading.dismissDialog();
        }
    }
}
