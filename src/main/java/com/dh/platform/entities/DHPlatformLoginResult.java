package com.dh.platform.entities;

import com.dh.framework.utils.DHJsonUtils;

/**
 * The signed-in account as the game gets it (JSON keys as the field names). bindChannel and
 * userinfo hold JSON text.
 */
public class DHPlatformLoginResult {
    public String account = "";
    public String accountid = "";
    public String token = "";
    public String accountview = "";
    public String guestid = "";
    public String mobileinfo = "";
    public String logintype = "";
    public String sign = "";
    public String timestamp = "";
    public String memo = "";
    public String bindChannel = "";
    public String userinfo = "";
    public String channelType = "";
    public String region = "";

    /** Empties every field in place (to "", never null). */
    public void clear() {
        account = accountid = token = accountview = guestid = mobileinfo = logintype = "";
        sign = timestamp = memo = bindChannel = userinfo = channelType = region = "";
    }

    @Override
    public String toString() {
        return DHJsonUtils.toJson(this);
    }
}
