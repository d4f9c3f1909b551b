/*
 * Gets a login's outcome: the result, or an error code and message.
 */
package com.dh.platform.listener;

import com.dh.platform.entities.DHPlatformLoginResult;

public interface LoginResultListener {
    void onResult(DHPlatformLoginResult result);

    void onFailed(int code, String errorMsg);
}
