/*
 * Receives a login outcome: the signed-in account, or an error number and message.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

public interface DHLoginCallback {
    void onResult(DHPlatformLoginResult result);

    void onFailed(int errorNo, String strMsg);
}
