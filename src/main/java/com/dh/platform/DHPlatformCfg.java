package com.dh.platform;

import com.dh.framework.utils.DHTextUtils;
import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * The platform's login state: the one shared login result that the channels clear and refill,
 * and the data of the channel login being linked (ssoLinkData, JSON text).
 */
public class DHPlatformCfg {

    private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();
    public String ssoLinkData = "";

    public DHPlatformLoginResult getLoginResult() {
        return loginResult;
    }

    /** Signed in while the login result holds a token. */
    public boolean isLogin() {
        return !DHTextUtils.isEmpty(loginResult.token);
    }

    public void clearLoginState() {
        loginResult.clear();
        ssoLinkData = "";
    }

    public void clearLoginData() {
        clearLoginState();
    }
}
