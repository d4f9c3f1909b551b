/*
 * Resolves server endpoint URLs from the JSON "urlConfig" string in CacheManager. queryUrl parses
 * the config once into the static urlCache, mapping each key to a full URL, and answers later
 * lookups from that map. Most accessors either fetch a key directly or append a fixed path to the
 * "loginHost" entry. A CacheManager observer registered in the static initializer fills the cache
 * during init. clearUrlCache forces the next lookup to reparse.
 */
package com.dh.server;

import android.content.Context;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHUrl {

    /**
     * This stays null until a parse adds at least one url entry. Once it is non-null, queryUrl
     * never reparses until clearUrlCache runs.
     */
    private static JSONObject urlCache;

    static {
        /**
         * 缓存数据注册
         */
        CacheManager.registerObserver(new CacheManager.Observer() {
            @Override
            public void init(Context app) {
                // 从本地配置中解析url 到缓存中
                queryUrl(app, "logUrl", null);
            }

            @Override
            public int initType() {
                return 1001;
            }
        });
    }

    /**
     * 授权获取渠道信息
     */
    public static String loginCheckUrl(Context context) {
        // Falls back to "loginurl" when "unLoginurl" is missing, because queryUrl returns "" for
        // an absent key.
        String url = queryUrl(context, "unLoginurl", null);
        if (DHTextUtils.isEmpty(url)) {
            url = queryUrl(context, "loginurl", null);
        }
        Log.d("loginCheck:" + url);
        return url;
    }

    /**
     * 授权获取渠道信息
     */
    public static String getRequestOrderUrl(Context context) {
        String url = queryUrl(context, "getorder", null);
        Log.d("requestOrder:" + url);
        return url;
    }

    /**
     * 获得下单地址
     */
    public static String getOrderUrl(Context context) {
        // dh_mode must hold an integer string, or Integer.valueOf throws. A value of 1 replaces
        // the "newPayurl" result with the "getorder" URL.
        int dh_mode = Integer.valueOf(CacheManager.getString("dh_mode"));
        String url = queryUrl(context, "newPayurl", null);
        if (dh_mode == 1) {
            url = getRequestOrderUrl(context);
        }
        Log.d("getOrder:" + url);
        return url;
    }

    /**
     * 获得下单校验地址
     */
    public static String getCPOrderUrl(Context context) {
        String url = queryUrl(context, "cpPayurl", null);
        Log.d("getCPOrder:" + url);
        return url;
    }

    private static String signinRootUrl(Context context) {
        // Base for most endpoints below. If "loginHost" is absent this returns "", and the derived
        // URLs become bare paths such as "/usercenter/index.html".
        return queryUrl(context, "loginHost", null);
    }

    /**
     * 日志URL
     */
    public static String logUrl(Context context) {
        String url = "";
        Log.d("logUrl:废弃");
        return url;
    }

    // 用户中心地址
    public static String userCenterUrl(Context context) {
        String url = "";
        // url is always "" at this point, so the result is always built from loginHost.
        if (DHTextUtils.isEmpty(url)) {
            url = signinRootUrl(context) + "/usercenter/index.html";
        }
        Log.d("userCenter:" + url);
        return url;
    }

    /**
     * 获取忘记密码地址
     */
    public static String forgotPwdUrl(Context context) {
        String url = "";
        if (DHTextUtils.isEmpty(url)) {
            url = signinRootUrl(context) + "/usercenter/forgetpwd.html";
        }
        Log.d("forgotPwd:" + url);
        return url;
    }

    public static String termsUrl(Context context) {
        String url = "";
        if (DHTextUtils.isEmpty(url)) {
            url = signinRootUrl(context) + "/usercenter/serviceAgree.html";
        }
        Log.d("termsUrl:" + url);
        return url;
    }

    /**
     * 获得配置信息
     */
    public static String appCfgUrl(Context context) {
        Log.d("取消获取app config");
        return "";
    }

    /**
     * 获取登录地址
     */
    public static String appDomesticUrl(Context context) {
        String url = signinRootUrl(context) + "/public/SdkOAuth.js";
        showUrl("appDomesticUrl:" + url);
        return url;
    }

    /**
     * 获取RSA公钥地址
     */
    public static String rsaUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxGetMsg.ashx";
        showUrl("rsaUrl:" + url);
        return url;
    }

    /**
     * 获取登录地址
     */
    public static String signinUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxLoginHandler_v2.ashx";
        showUrl("signinUrl:" + url);
        return url;
    }

    /**
     * 获取登录地址
     */
    public static String historySigninUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("historySigninUrl:" + url);
        return url;
    }

    /**
     * 获取quick Login地址
     */
    public static String quickSigninUrl(Context context) {
        // Several accessors below resolve to this same AjaxQuickLoginSDK path on loginHost.
        String url = signinRootUrl(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("quickSigninUrl:" + url);
        return url;
    }

    /**
     * 获取注册地址
     */
    public static String signupUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxAccount.ashx";
        showUrl("signupUrl:" + url);
        return url;
    }

    /**
     * 获取passport地址
     */
    public static String passportUrl(Context context) {
        String url = queryUrl(context, "passporturl", null);
        showUrl("passportUrl:" + url);
        return url;
    }

    /**
     * 获取语音开关地址
     */
    public static String voiceLogUrl(Context context) {
        return "";
    }

    /**
     * 获取绑定安全提示地址
     */
    public static String securityHintUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxAccount.ashx";
        showUrl("securityHintUrl:" + url);
        return url;
    }

    /**
     * 获取防沉迷查询地址
     */
    public static String queryAddictUrl(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
        showUrl("queryAddictUrl:" + url);
        return url;
    }

    /**
     * 获取防沉迷实名认证地址
     */
    public static String antiAddictUrl(Context context) {
        String url = queryUrl(context, "passporturl", null);
        showUrl("antiAddictUrl:" + url);
        return url;
    }

    /**
     * 取支付方式地址
     */
    public static String payTypeUrl(Context context) {
        return "";
    }

    /**
     * 获取账号属性地址
     */
    public static String accountTypeUrl(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
        showUrl("accountTypeUrl:" + url);
        return url;
    }

    /**
     * 国内Guest地址
     */
    public static String domesticGuestLoginUrl(Context context) {
        String url = queryUrl(context, "guesturl", null);
        Log.d("domesticGuestLogin:" + url);
        return url;
    }

    /**
     * 国内linkInfo地址
     */
    public static String domesticGuestlinkThirdPartyUrl(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/DHSDK/Action_UserLogin.ASPX";
        showUrl("domesticGuestlinkThirdPartyUrl:" + url);
        return url;
    }

    /**
     * 国内免填写注册地址
     */
    public static String domesticRegistrationUrl(Context context) {
        String url = signinRootUrl(context) + "/wbsrv/AjaxActivateAccount.ashx";
        showUrl("domesticRegistrationUrl:" + url);
        return url;
    }

    /**
     * 国内游客关联注册地址
     */
    public static String domesticGuestLinkUrl(Context context) {
        String url = signinRootUrl(context) + "/sdk2/guestbind.html";
        showUrl("domesticGuestLinkUrl:" + url);
        return url;
    }

    /**
     * 国外linkInfo地址
     */
    public static String overseaGuestlinkThirdPartyUrl(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/DHSDK/Action_UserLogin.ASPX";
        showUrl("overseaGuestlinkThirdPartyUrl:" + url);
        return url;
    }

    /**
     * linkInfo账号信息查询
     */
    public static String linkedInfoUrl(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        showUrl("linkedInfoUrl:" + linkinfoRootUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx");
        return linkinfoRootUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
    }

    /**
     * linkfInfo游戏邀请信WS服务器地址
     */
    public static String gameInviteUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("gameInviteUrl:" + url);
        return url;
    }

    /**
     * 刷新token
     */
    public static String refreshToken(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("refreshToken:" + url);
        return url;
    }

    /**
     * 国内刷新token的url
     */
    public static String domesticRefreshToken(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("domesticRefreshToken:" + url);
        return url;
    }

    /**
     * 取支付宝日本支付地址
     */
    public static String japanCodeUrl(Context context) {
        return "";
    }

    /**
     * linkInfo Android 快速登录信息一次性注册地址
     */
    public static String getAjaxQuickLoginUrl(Context context) {
        String url = signinRootUrl(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("getAjaxQuickLoginUrl:" + url);
        return url;
    }

    /**
     * 绑定手机或邮箱
     */
    public static String getAjaxBindUserInfo(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/wbsrv/AjaxBindUserPhone.ashx";
        showUrl("getAjaxBindUserInfo:" + url);
        return url;
    }
    public static String getTrackLogUrl(Context context) {
        return "";
    }
    public static String getTrackErrLogUrl(Context context) {
        return "";
    }
    /**
     * 获得下单地址
     */
    public static String getYYBAppPayUrl(Context context, boolean isTest) {
        String url = queryUrl(context, "yybPayurl", null);

        showUrl("getYYBAppPayUrl:" + url);
        return url;
    }

    /**
     * 获得token校验链接
     */
    public static String getTokenCheckUrl(Context context) {
        String linkinfoRootUrl = signinRootUrl(context);
        String url = linkinfoRootUrl + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        showUrl("getTokenCheckUrl:" + url);
        return url;
    }

    /**
     * 免登陆支付
     */
    public static String getOverseaPayUrl(Context context) {
        // If "payHost" is missing, queryUrl returns "" and the result is just the path.
        String url = queryUrl(context, "payHost", null) + "/app_pay/OverseaPayAction.ashx";
        showUrl("getOverseaPayUrl:" + url);
        return url;
    }

    private static void showUrl(String url) {
        Log.d(url);
    }

    /**
     * 获得DH Server接口
     */
    public synchronized static String queryUrl(Context app, String key, JSONObject urlParam) {
        // Only the first successful parse fills the cache. While it is null, every call rereads
        // urlConfig from CacheManager.
        if (urlCache == null) { // No Cache
            String urlconfig = CacheManager.getString("urlConfig");
            Log.d("queryUrl urlConfig :" + urlconfig);
            // An empty config is logged but parsing still runs; new JSONObject then throws and the
            // catch below returns "".
            if (DHTextUtils.isEmpty(urlconfig)) {
                DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url fail : urlConfig isEmpty").toJson());
            }
            try {
                JSONObject cache = new JSONObject(urlconfig);
                // Both "hosts" and "urls" are required. getJSONObject and getJSONArray throw if
                // either is missing, and nothing is cached.
                JSONObject hosts = cache.getJSONObject("hosts");
                JSONArray urls = cache.getJSONArray("urls");
                String dh_eng = CacheManager.getString("dh_eng");

                // Selects which field of each host entry is used: "debug" when dh_eng is "true",
                // otherwise "release".
                if ("true".equals(dh_eng)) {
                    dh_eng = "debug";
                } else {
                    dh_eng = "release";
                }

                // With an empty "urls" array the cache stays null and the call returns "".
                if (urls != null && urls.length() > 0) {
                    Log.d("queryUrl add url");
                    if (urlCache == null) {
                        urlCache = new JSONObject();
                    }
                    JSONObject item;
                    for (int i = 0; i < urls.length(); i++) {
                        item = urls.getJSONObject(i);

                        // Example: hosts {"api":{"release":"R"}} with item
                        // {"key":"k","host":"api","path":"/p"} in release mode stores "k" ->
                        // "R/p".
                        if (item.has("host")) {//支持配置完整的url  或者 只配置相对路径
                            String hostname = item.getString("host");

                            if (hosts != null) {
                                // getJSONObject throws on an unknown host name, which ends the
                                // loop through the catch below.
                                JSONObject host = hosts.getJSONObject(hostname);
                                if (host != null) {
                                    String hosturl = host.getString(dh_eng);
                                    String k = item.getString("key");
                                    String p = item.getString("path");
                                    urlCache.put(k, hosturl + p);
                                }
                            }
                        } else {
                            // Without "host", the path is stored as the complete URL.
                            String k = item.getString("key");
                            String p = item.getString("path");
                            urlCache.put(k, p);
                        }
                    }
                    // 进行拼接
                    if(urlParam == null){
                        // A key absent from the config makes getString throw, and the call returns
                        // "" even though the cache is now built.
                        return urlCache.getString(key);
                    }else{
                        String url = urlCache.getString(key);
                        return replaceParams(url,urlParam);                        
                    }
                }
            } catch (JSONException e) {
                // Entries stored before the exception stay in urlCache, which is now non-null, so
                // later calls use that partial map without reparsing.
                e.printStackTrace();
                DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url JSONException : " + e.toString()).toJson());
            }

        } else {
            // A missing key here is logged and yields "".
            try {
                if(urlParam == null){
                    return urlCache.getString(key);
                }else{
                    String url = urlCache.getString(key);
                    return replaceParams(url,urlParam);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url use urlCache , JSONException : " + e.toString()).toJson());
            }
        }
        // Reached after any JSON error or an empty "urls" array, so callers receive "" rather than
        // null.
        return "";
    }
    

    /**
     * 用参数值替换 url 中的 {key} 占位符
     */
    private static String replaceParams(String urlString,JSONObject urlParam){
    	// Replaces every "{name}" occurrence with that key's value; for example {"uid":"7"} turns
    	// "/a/{uid}" into "/a/7". Placeholders with no matching key stay unchanged.
    	String url = urlString;
		try {
			Iterator<String> iterator = urlParam.keys();
			while(iterator.hasNext()){
	            String key = iterator.next();
	            String value = urlParam.getString(key);
	            url = url.replace("{"+key+"}", value);
			}
			
		} catch (JSONException e) {
			// If reading a value fails, the replacements already made are kept and the partly
			// filled URL is returned.
			e.printStackTrace();
			DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url replaceParams , JSONException : " + e.toString()).toJson());
		}
		return url;
    	
    }

    /**
     * 清除urlCache
     */
    public static void clearUrlCache() {
        // The next queryUrl call rereads and reparses urlConfig, so updated config takes effect
        // only after this runs.
        urlCache = null;
    }

  

}
