/*
 * Exposes sign-in results from web pages to JavaScript and keeps the local saved-account database
 * in step with them. Binding and linking results are passed to BaseJsBridge and then stored
 * through DHSigninDBHelper, while a password change removes the saved entry.
 */
package com.dh.platform.channel.esoul;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.BaseJsBridge;
import com.dh.platform.web.WebInteraction;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;

import org.json.JSONObject;

public class DHSigninJS extends BaseJsBridge{

	public DHSigninJS(Context context, WebView webview, WebInteraction interaction) {
		super(context,webview,interaction);
	}

	/**
	 * Only accountid is used; the entry stored under it is removed and the result of delete is
	 * returned to the page.
	 */
	@JavascriptInterface
	public boolean modifyPasswordResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo) {
		return DHSigninDBHelper.getInstance(mContext).delete(mContext, accountid);
	}
	
	@JavascriptInterface
	@Deprecated
	@Override
	public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String userinfo) {
		super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview,userinfo);
		// Visitor accounts are stored with mobileinfo as the name, matching how DHSigninHelper
		// maps visitor logins; region is stored empty because this form receives none.
		if("LoginType_Quick_Visitor".equals(logintype)){
			//游客帐号都设置guestid
			DHSigninDBHelper.getInstance(mContext).add(mContext,guestid,mobileinfo,token,accountview,"");
		}else{
			DHSigninDBHelper.getInstance(mContext).add(mContext,accountid,account,token,accountview,"");
		}
		return true;
	}
	
	@JavascriptInterface
	public boolean linkAccountResult(String json){
		JSONObject linkResult = DHJsonUtils.fromJson(json);
		if(linkResult != null){
			String account = linkResult.optString("account");
			String accountid = linkResult.optString("accountid");
			String guestid = linkResult.optString("guestid");
			String mobileinfo = linkResult.optString("mobileinfo");
			String token = linkResult.optString("token");
			String logintype = linkResult.optString("logintype");
			String memo = linkResult.optString("memo");
			String sign = linkResult.optString("sign");
			String accountview = linkResult.optString("accountview");
			String timestamp = linkResult.optString("timestamp");
			String region = linkResult.optString("region");
			
			super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview,timestamp,region);
			if("LoginType_Quick_Visitor".equals(logintype)){
				//游客帐号都设置guestid
				DHSigninDBHelper.getInstance(mContext).add(mContext,guestid,mobileinfo,token,accountview,region);
			}else{
				DHSigninDBHelper.getInstance(mContext).add(mContext,accountid,account,token,accountview,region);
			}
			return true;
		}
		
		return  false;
	}
	
}
