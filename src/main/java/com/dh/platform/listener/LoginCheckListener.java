/*
 * Gets a login check's outcome: the result, or a code and message.
 */
package com.dh.platform.listener;

import com.dh.platform.entities.DHPlatformLoginResult;

public interface LoginCheckListener {
    void onResult(DHPlatformLoginResult result);

    void onFailed(int errorCode, String message);
}
