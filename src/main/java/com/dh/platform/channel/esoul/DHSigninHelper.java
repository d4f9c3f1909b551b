/*
 * Runs the account login flows against the server and turns successful replies into the SDK's
 * shared login result. Each public login method logs an analytics event, reads a channel id from
 * the framework config and hands a SigninHttpCallback or LinkHttpCallback to DHAPI. The callback
 * parses the JSON reply, may save the account through DHSigninDBHelper, records a login status
 * through ChannelLoginFactory, refills the shared DHPlatformLoginResult and reports to the
 * caller's IDHSDKCallback. A successful sign-in then sends a follow-up security-hint request, and
 * a boolean in shared preferences records whether the last sign-in was saved.
 */
package com.dh.platform.channel.esoul;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogAgent;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.server.DHAPI;

import org.json.JSONObject;

public class DHSigninHelper {


	public static DHSigninHelper getInstance() {
		return mSigninHelper;
	}

	private DHSigninHelper() {

	}

	/**
	 * Eagerly created single instance; the constructor is private, so getInstance always returns
	 * this object.
	 */
	private static final DHSigninHelper mSigninHelper = new DHSigninHelper();

	/**
	 * Reuses the one login result held by the SDK config instead of building a new object, so
	 * anyone holding a reference to it sees the new values. For visitor logins the account and id
	 * go to mobileinfo and guestid, leaving account and accountid unset; any other loginType,
	 * including an empty one from a missing field, fills account and accountid.
	 */
	private DHPlatformLoginResult initLoginEntity(String accountid, String account, String loginType, String token,
			String sign, String timestamp, String accountview, String region, String userinfo) {
		DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		loginResult.clear();
		loginResult.token = token;
		loginResult.sign = sign;
		loginResult.timestamp = timestamp;
		loginResult.logintype = loginType;
		loginResult.accountview = accountview;
		loginResult.region = region;
		loginResult.userinfo = userinfo;
		
		// loginType comes from optString, which returns an empty string rather than null for a
		// missing key, so this equals call cannot throw.
		if (loginType.equals("LoginType_Quick_Visitor")) {
			loginResult.mobileinfo = account;
			loginResult.guestid = accountid;
		} else {
			loginResult.accountid = accountid;
			loginResult.account = account;
		}
		return loginResult;
	}

	public void signin(Context activity, String name, String pwd, boolean isSaveSignin, IDHSDKCallback callback) {
		DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Common");

		// The guest flow in quickSignin reads dh_guestChannelId instead of this key.
		int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
		DHAPI.signin(activity, name, pwd, new SigninHttpCallback(activity, isSaveSignin, channelId, callback));
	}

	/**
	 * Shared reply handler for signin, signup, quickSignin and historySignin; all report under
	 * action code 1, with status 0 for success and 1 for any failure.
	 */
	private class SigninHttpCallback extends DHHttpCallBack<String> {

		private Context context;
		private boolean isSaveSignin;
		private IDHSDKCallback callback;
		private int channelId;

		/**
		 * Does not pass the context to the superclass constructor, unlike the five-argument form
		 * used by quickSignin and historySignin.
		 */
		public SigninHttpCallback(Context context, boolean isSaveSignin, int channelId, IDHSDKCallback callback) {
			this.context = context;
			this.isSaveSignin = isSaveSignin;
			this.channelId = channelId;
			this.callback = callback;
		}

		public SigninHttpCallback(Context context, boolean showLoading, boolean isSaveSignin, int channelId,
				IDHSDKCallback callback) {
			super(context);
			this.context = context;
			this.isSaveSignin = isSaveSignin;
			this.channelId = channelId;
			this.callback = callback;
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			// The channel id is saved before the reply is checked, so it is stored even when the
			// server rejects the login; zero or negative ids are skipped.
			if(channelId > 0){
				ChannelLoginFactory.saveChannelId(context, channelId);
			}
			JSONObject jobj = DHJsonUtils.fromJson(response);
			// Success needs result equal to 1 and a data field that parses as JSON; data is read
			// with optString and parsed a second time.
			if (jobj != null && jobj.optInt("result") == 1) {
				jobj = DHJsonUtils.fromJson(jobj.optString("data"));
				if (jobj != null) {
					String accountid = jobj.optString("accountid");
					String account = jobj.optString("account");
					String loginType = jobj.optString("logintype");
					String timestamp = jobj.optString("timestamp");

					String token = jobj.optString("token");
					String sign = jobj.optString("sign");
					String accountview = jobj.optString("accountview");
					String region = jobj.optString("region");
					String userinfo = jobj.optString("userinfo");
					
					// Saving keeps the account in the local sign-in database and records status 6
					// with the dh_signin flag on; otherwise status -2 is recorded and the flag is
					// turned off. signup, quickSignin and historySignin always pass true.
					if (isSaveSignin) {
						DHSigninDBHelper.getInstance(context).add(context, accountid, account, token, accountview,
								region);
						ChannelLoginFactory.saveLoginStatus(context, 6);
						setSigninStatus(context, true);
					} else {
						ChannelLoginFactory.saveLoginStatus(context, -2);
						setSigninStatus(context, false);
					}

					// The shared login result is filled before the caller is told, and the JSON
					// sent to the callback is serialized from it.
					DHPlatformLoginResult result = initLoginEntity(accountid, account, loginType, token, sign, timestamp,
							accountview, region, userinfo);

					if (callback != null) {
						callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(result));
					}

					// Runs after the callback as a separate request, so its outcome does not
					// change the result already reported.
					showSecurityHint(context, accountid, account, token,
							region);
				} else {
					if (callback != null) {
						callback.onDHSDKResult(1, 1, response);
					}
				}
			} else {
				if (callback != null) {
					callback.onDHSDKResult(1, 1, response);
				}
			}
		}

		@Override
		public void onFailure(Throwable throwable, int errorNo, String strMsg) {
			super.onFailure(throwable, errorNo, strMsg);
			StringBuilder sb = new StringBuilder();
			sb.append("errorNo: " + errorNo + ", strMsg: " + strMsg + "Throwable:" + throwable);

			// Shows the connection-failed UI with the server message, then reports status 1 with
			// errorNo, message and exception text folded into one string.
			DHUIHelper.showConnectionFailed(context, strMsg);

			if (callback != null) {
				callback.onDHSDKResult(1, 1, "login check failed:" + sb.toString());
			}
		}
	}

	public void signup(Activity activity, String name, String pwd, IDHSDKCallback callback) {
		DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Reg");
		
		int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
		// Registration reuses the sign-in handler with saving forced on, so a new account is
		// stored and reported like a login.
		DHAPI.signup(activity, name, pwd, new SigninHttpCallback(activity, true, channelId, callback));
	}

	public void quickSignin(Context activity, IDHSDKCallback callback) {
		DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Quick_Visitor");

		int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_guestChannelId");
		// Sends no credentials; the logintype in the reply decides whether initLoginEntity fills
		// the guest fields.
		DHAPI.quickSignin(activity, new SigninHttpCallback(activity, true, true, channelId, callback));
	}

	public void historySignin(Context activity, String uid, String uname, String token, String region,
			IDHSDKCallback callback) {
		DHLogAgent.getInstance().onEvent(activity, "Event_Login", "LoginType_Quick_History");

		int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
		// Logs in with a previously issued token instead of a password; the reply is handled like
		// any other sign-in, saving included.
		DHAPI.historySignin(activity, uid, uname, token, region,
				new SigninHttpCallback(activity, true, true, channelId, callback));
	}

	public void showSecurityHint(final Context activity, String uid, String uname, String token, String region) {
		// Only a reply with result 1 shows the hint toast; other replies are ignored, and failures
		// are left to DHHttpCallBack's default handling.
		DHAPI.showSecurityHint(activity, uid, uname, token, region, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JSONObject jobj = DHJsonUtils.fromJson(response);
				if (jobj != null && jobj.optInt("result") == 1) {
					DHUIHelper.ShowToast(activity,
							DHResourceUtils.getString("dh_err_signin_security_hint", activity));
				}
			}
		});
	}

	// 游客绑定账户
	public void guestLinkSignin(final Activity activity, String accountStr, String passwordStr,
			IDHSDKCallback callback) {
		// Reads the login result left by the current session, so a login must have completed
		// first.
		DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();

		// A visitor's id is in guestid; accountid is empty for visitor logins.
		DHAPI.guestLinkSignin(activity, TextUtils.isEmpty(result.accountid) ? result.guestid : result.accountid,
				accountStr, passwordStr,
				new LinkHttpCallback(activity, true, callback));
	}

	public void guestLinkSignup(final Activity activity, String accountStr, String passwordStr,
			IDHSDKCallback callback) {
		DHAPI.guestLinkSignup(activity, accountStr, passwordStr, new LinkHttpCallback(activity, callback));
	}

	/**
	 * Reply handler for both guest link calls; reports under action code 23, with status 0 on
	 * success and 1 otherwise.
	 */
	private class LinkHttpCallback extends DHHttpCallBack<String> {

		private Context context;
		private IDHSDKCallback callback;

		public LinkHttpCallback(Context context, IDHSDKCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		public LinkHttpCallback(Context context, boolean showLoading, IDHSDKCallback callback) {
			super(context);
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			JSONObject jObj = DHJsonUtils.fromJson(response);
			if (jObj == null || jObj.optInt("result") != 1) {
				if (callback != null)
					callback.onDHSDKResult(23, 1, response);
				return;
			}

			// Unlike SigninHttpCallback, data must already be a JSON object here; a string-encoded
			// data field yields null and takes the failure branch.
			if ((jObj = jObj.optJSONObject("data")) != null) {

				String id = jObj.optString("id");
				String mobileinfo = jObj.optString("mobileinfo");
				String account = jObj.optString("account");
				String token = jObj.optString("token");
				String timestamp = jObj.optString("timestamp");
				String sign = jObj.optString("sign");
				String loginType = jObj.optString("logintype");
				String accountview = jObj.optString("accountview");
				String region = jObj.optString("region");
				// The shared login result is refilled directly instead of through initLoginEntity,
				// so the returned id always lands in accountid and mobileinfo is kept beside it,
				// whatever the logintype.
				DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();

				Log.d(loginResult.toString());
				loginResult.clear();

				loginResult.logintype = loginType;
				loginResult.token = token;
				loginResult.account = account;
				loginResult.accountid = id;

				loginResult.mobileinfo = mobileinfo;

				loginResult.timestamp = timestamp;
				loginResult.sign = sign;
				loginResult.accountview = accountview;
				loginResult.region = region;

				Log.d(loginResult.toString());
				// The linked account is saved locally and status 6 recorded, as for a saved
				// sign-in.
				DHSigninDBHelper.getInstance(context).add(context, id, account, token, accountview, region);
				ChannelLoginFactory.saveLoginStatus(context, 6);
				callback.onDHSDKResult(23, 0, DHJsonUtils.toJson(loginResult));
			} else {
				if (callback != null)
					callback.onDHSDKResult(23, 1, response);
			}
		}

		@Override
		public void onFailure(Throwable throwable, int errorNo, String strMsg) {
			super.onFailure(throwable, errorNo, strMsg);
			DHUIHelper.showConnectionFailed(context, strMsg);
			if (callback != null)
				callback.onDHSDKResult(23, 1, strMsg);
		}
	}

	/**
	 * Stored under the shared-preference key dh_signin; getSigninStatus reads it back and returns
	 * false when it was never set.
	 */
	public void setSigninStatus(Context context, boolean isSignin) {
		DHSPUtils.getInstance(context).setBool("dh_signin", isSignin);
	}

	public boolean getSigninStatus(Context context) {
		return DHSPUtils.getInstance(context).getBool("dh_signin", false);
	}

}
