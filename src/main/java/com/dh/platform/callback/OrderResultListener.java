/*
 * Receives the server's order result, or an error number and message.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformOrderResult;

public interface OrderResultListener {
    void onResult(DHPlatformOrderResult result);

    void onFailed(int errorNo, String strMsg);
}
