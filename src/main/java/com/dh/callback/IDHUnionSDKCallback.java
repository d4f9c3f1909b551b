/*
 * Callback that gets either a success text, or a failure's cause, number and message.
 */
package com.dh.callback;

public interface IDHUnionSDKCallback {
    void onSuccess(String data);

    void onFailure(Throwable t, int errorNo, String msg);
}
