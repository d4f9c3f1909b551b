package com.dh.platform.channel.esoul;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.BaseJsBridge;
import com.dh.platform.web.WebInteraction;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;

import org.json.JSONObject;

/**
 * WebView bridge that keeps the local saved-account DB in step with results reported by the web
 * pages.
 */
public class DHSigninJS extends BaseJsBridge{

	public DHSigninJS(Context mContext, WebView webview, WebInteraction interaction) {
		super(mContext,webview,interaction);
	}

	@JavascriptInterface
	public boolean modifyPasswordResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo) {
		// Only accountid is used. The saved entry is removed and whether the delete succeeded is
		// returned.
		boolean result = DHSigninDBHelper.getIntance(mContext).delete(mContext, accountid);
		return result;
	}
	
	@JavascriptInterface
	@Deprecated
	@Override
	public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String userinfo) {
		super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview,userinfo);
		// Visitor accounts are stored under guestid and mobileinfo. Region is empty because this
		// signature carries none.
		if("LoginType_Quick_Visitor".equals(logintype)){
			//游客帐号都设置guestid
			DHSigninDBHelper.getIntance(mContext).add(mContext,guestid,mobileinfo,token,accountview,"");
		}else{
			DHSigninDBHelper.getIntance(mContext).add(mContext,accountid,account,token,accountview,"");
		}
		return true;
	}
	
	@JavascriptInterface
	public boolean linkAccountResult(String json){
		JSONObject jobj = DHJsonUtils.fromJson(json);
		if(jobj != null){
			String account = jobj.optString("account");
			String accountid = jobj.optString("accountid");
			String guestid = jobj.optString("guestid");
			String mobileinfo = jobj.optString("mobileinfo");
			String token = jobj.optString("token");
			String logintype = jobj.optString("logintype");
			String memo = jobj.optString("memo");
			String sign = jobj.optString("sign");
			String accountview = jobj.optString("accountview");
			String timestamp = jobj.optString("timestamp");
			String region = jobj.optString("region");
			
			super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview,timestamp,region);
			if("LoginType_Quick_Visitor".equals(logintype)){
				//游客帐号都设置guestid
				DHSigninDBHelper.getIntance(mContext).add(mContext,guestid,mobileinfo,token,accountview,region);
			}else{
				DHSigninDBHelper.getIntance(mContext).add(mContext,accountid,account,token,accountview,region);
			}
			return true;
		}
		
		return  false;
	}
	
}
