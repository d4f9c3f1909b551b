/*
 * Lets a web page hand back a bound account through a JavaScript interface. The page's fields
 * overwrite the platform's one shared login result while keeping its channel type. The result is
 * then serialized with Gson and saved as the stored login, and each bind answers true.
 */
package com.dh.platform;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.web.WebInteraction;

/**
 * The platform's script bridge for its web pages: an account that a page binds becomes the
 * signed-in login and is stored.
 */
public class BaseJsBridge {

    protected Context mContext;
    protected WebView mWebView;
    protected WebInteraction mInteraction;

    public BaseJsBridge(Context context, WebView webView, WebInteraction interaction) {
        mContext = context;
        mWebView = webView;
        mInteraction = interaction;
    }

    @JavascriptInterface
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
                                     String logintype, String sign, String memo, String accountview, String userinfo) {
        DHPlatformLoginResult result = fill(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview);
        // Set after fill, because fill clears the result before refilling it.
        result.userinfo = userinfo;
        ChannelLoginFactory.saveLoginResult(mContext, DHJsonUtils.toJson(result));
        return true;
    }

    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
                                     String logintype, String sign, String memo, String accountview, String timestamp,
                                     String region) {
        DHPlatformLoginResult result = fill(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview);
        result.timestamp = timestamp;
        result.region = region;
        ChannelLoginFactory.saveLoginResult(mContext, DHJsonUtils.toJson(result));
        return true;
    }

    private DHPlatformLoginResult fill(String account, String accountid, String guestid, String mobileinfo, String token,
                                       String logintype, String sign, String memo, String accountview) {
        // This is the shared result object itself, not a copy, so every reader of
        // getSDKCfg().getLoginResult() sees the new account at once.
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        // Read before clear and written back at the end, so a bind changes the account but keeps
        // the channel it came from. Example: channelType "gp" stays "gp" after the bind.
        String channelType = result.channelType;
        result.clear();
        result.account = account;
        result.accountid = accountid;
        result.guestid = guestid;
        result.mobileinfo = mobileinfo;
        result.token = token;
        result.logintype = logintype;
        result.sign = sign;
        result.memo = memo;
        result.accountview = accountview;
        result.channelType = channelType;
        return result;
    }
}
