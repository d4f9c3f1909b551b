/*
 * Wraps an SDK callback so each result is logged with a method-name tag, then forwarded to the
 * wrapped callback, with messages of successful results rebuilt by EventParamBuilder.
 */
package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;

public class ProxyCallback implements IDHSDKCallback {
    final IDHSDKCallback mCallback;
    /**
     * Stays empty when the one-argument constructor is used, so logs carry no method name.
     */
    private String methodName = "";

    public ProxyCallback(IDHSDKCallback callback) {
        mCallback = callback;
    }

    public ProxyCallback(IDHSDKCallback callback, String methodName) {
        this.mCallback = callback;
        this.methodName = methodName;
    }

    @Override
    public void onDHSDKResult(int eventId, int resultCode, String resultMsg) {
        StackPrintUtils.callPrint(eventId, resultCode, resultMsg, methodName);
        // A null wrapped callback still gets the result logged, but nothing is forwarded.
        if (mCallback != null) {
              String result = resultMsg;
              // Only successful results are rebuilt; failures pass the message through unchanged
              if (resultCode == 0) {
                  result =  EventParamBuilder.build(eventId, resultMsg);
              }
            mCallback.onDHSDKResult(eventId, resultCode, result);
        }
    }
}
