/*
 * Routes an Android game's login, payment, product query, logout and exit requests to the channel
 * plugins chosen by numeric codes in the "dh_crossLogin" and "dh_crossPay" config entries. init
 * must run first: it splits those entries into the logintype and paytype arrays and fetches the
 * plugins into static fields that login, pay, querySkus, logout and exit then use. Each public
 * call overwrites the shared activity and callback, and every plugin wrapper reads that callback
 * when the result arrives, so results go to the most recent caller. A saved login-history type of
 * -2 means no channel is remembered; any other value sends login and logout straight to that
 * channel.
 */
package com.dh.platform.channel.cross;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.ui.DHOverseaPayDialog;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelLoginFactory;

import java.util.ArrayList;

public class DHPlatform2cross extends IDHPlatformUnion {
	/**
	 * Eager singleton; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static DHPlatform2cross mDHPlatform2Cross = new DHPlatform2cross();
	private Activity mActivity;
	private IDHSDKCallback mDhsdkCallback;
	/**
	 * Plugin fields are static and shared by the login and pay setup; initGooglePay and
	 * initGoogleLogin both fetch "google" into mGoogle, so the later call replaces the earlier
	 * instance.
	 */
	private static IDHPlatformUnion mGoogle;
	private static IDHPlatformUnion mFacebook;
	private static IDHPlatformUnion mUnion;
	private static IDHPlatformUnion mOneStore;
	private static IDHPlatformUnion mNaver;
	private int molOpenLevel = -1;
	private static final Object SYNC_LOCK = new Object();
	private static SparseBooleanArray loginPlugins = new SparseBooleanArray();
	private static SparseBooleanArray payPlugins = new SparseBooleanArray();
	/**
	 * Null until init runs; each element is a numeric code string taken from the config.
	 */
	private String[] logintype;
	private String[] paytype;
	/**
	 * Bound to the main looper, so its messages are handled on the UI thread; onDestroy removes
	 * anything still queued.
	 */
	private final Handler pluginHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (SYNC_LOCK) {
				return;
			}
		}
	};

	private DHPlatform2cross() {
	}

	/**
	 * Takes the message from the handler's pool, so the target is already set for sendToTarget.
	 */
	private void sendPluginMsg(int what, int arg1, int arg2, String obj) {
		Message msg = pluginHandler.obtainMessage(what, arg1, arg2, obj);
		msg.sendToTarget();
	}

	public static DHPlatform2cross getInstance() {
		return mDHPlatform2Cross;
	}

	@Override
	public String sdkVersion() {
		return "1.0";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
		// A missing key yields "-1", a one-element array; initPay then passes -1 to singleInitPay,
		// which hits the default case and initialises nothing.
		String type = bundle.getString("dh_crossPay", "-1");
		Log.d("paytype: " + type);
		// The pipe is escaped because split takes a regex; "1|4" becomes {"1", "4"}.
		if (type.contains("|")) {
			paytype = type.split("\\|");
		} else {
			paytype = new String[]{type};
		}
		type = bundle.getString("dh_crossLogin", "-1");
		Log.d("logintype: " + type);
		if (type.contains("|")) {
			logintype = type.split("\\|");
		} else {
			logintype = new String[]{type};
		}
		// Login setup runs before pay setup, so when both include Google, mGoogle ends up holding
		// the instance fetched by initGooglePay.
		initLogin();
		initPay();
	}

	private void initPay() {

		DHOverseaLoginDialog.isMustInit = false;

		if (paytype == null) {
			mDhsdkCallback.onDHSDKResult(0, 1, "no paytype defined");
		} else if (paytype.length > 1) {

			// Inside a list each entry is handled on its own, so a "0" there hits the default
			// case; "1|0" initialises Google only.
			for (String string : paytype) {
				// A non-numeric entry throws NumberFormatException, which ends init before the
				// remaining entries are handled.
				int type = Integer.valueOf(string);
				singleInitPay(type);
			}

		} else if (paytype.length == 1) {
			int type = Integer.valueOf(paytype[0]);
			// Only a lone "0" means every pay channel.
			if (type == 0) {
				initGooglePay();
				initMolPay();
				initHuaweiOverseaPay();
				initOneStorePay();
			} else {
				singleInitPay(type);
			}
		} else {
			// A value made only of separators, such as "|", splits to an empty array and ends up
			// here.
			mDhsdkCallback.onDHSDKResult(0, 1, "no paytype defined");
		}
	}

	/**
	 * Codes: 1 Google, 2 Mol, 3 Huawei, 4 OneStore; any other code returns without a callback.
	 */
	private void singleInitPay(int type) {
		switch (type) {
			//Google
			case 1: {
				initGooglePay();
				break;
			}
			// Mol
			case 2: {
				initMolPay();
				break;
			}
			// huawei
			case 3:{
				initHuaweiOverseaPay();
				break;
			}
			// onestore
			case 4: {
				initOneStorePay();
				break;
			}
			default:
				break;
		}
	}

	private void initOneStorePay() {
		// A null plugin leaves mOneStore null, and later calls report "fail to init platform"
		// through isMissing.
		mOneStore = ChannelLoginFactory.getPlugin("onestorev7");
		if (mOneStore != null) {
			// The wrapper reads mDhsdkCallback when the result arrives, not when init ran, so it
			// answers the latest caller.
			mOneStore.initPay(mActivity, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					if (mDhsdkCallback != null) {
						mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
					}
				}
			});
		}
	}

	// google
	private void initGooglePay() {
		mGoogle = ChannelLoginFactory.getPlugin("google");
		if (mGoogle != null) {
			mGoogle.initPay(mActivity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					if (mDhsdkCallback != null) {
						mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
					}
				}
			});
		}
	}

	// mol
	private void initMolPay() {
		Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
	}

	// huawei
	private void initHuaweiOverseaPay() {
	}


	/**
	 * Mirrors initPay; a lone "0" here sets up Google and Facebook only, not Naver.
	 */
	private void initLogin() {
		DHOverseaLoginDialog.isMustInit = false;

		if (logintype == null) {
			mDhsdkCallback.onDHSDKResult(0, 1, "no logintype defined");
		} else if (logintype.length > 1) {

			for (String string : logintype) {
				int type = Integer.valueOf(string);
				singleInitLogin(type);
			}

		} else if (logintype.length == 1) {
			int type = Integer.valueOf(logintype[0]);
			if (type == 0) {
				initGoogleLogin();
				initFacebookLogin();
			} else {
				singleInitLogin(type);
			}
		} else {
			mDhsdkCallback.onDHSDKResult(0, 1, "no logintype defined");
		}
	}

	/**
	 * Codes: 1 Google, 2 Facebook, 5 Naver; others are ignored.
	 */
	private void singleInitLogin(int type) {

		switch (type) {
			case 1: {
				initGoogleLogin();
				break;
			}
			case 2: {
				initFacebookLogin();
				break;
			}
			case 5: {
				initNaverLogin();
				break;
			}
			default:
				break;
		}

	}

	//google
	private void initGoogleLogin() {
		mGoogle = ChannelLoginFactory.getPlugin("google");
		if (mGoogle != null) {
			mGoogle.initLogin(mActivity, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					// The guard tests mActivity but forwards to mDhsdkCallback; both are cleared
					// by onDestroy, so later results are dropped.
					if (mActivity != null) {
						mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
					}
				}
			});
		}
	}

	//facebook
	private void initFacebookLogin() {
		mFacebook = ChannelLoginFactory.getPlugin("facebook");
		if (mFacebook != null) {
			mFacebook.initLogin(mActivity, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					if (mActivity != null) {
						mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
					}
				}
			});

		}
	}

	//naver
	private void initNaverLogin() {
		mNaver = ChannelLoginFactory.getPlugin("naver");
		if (mNaver != null) {
			mNaver.initLogin(mActivity, new IDHSDKCallback() {

				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					if (mActivity != null) {
						mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
					}
				}
			});

		}
	}

	@Override
	public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
		// Replaces the shared activity and callback so every plugin wrapper reports to this
		// caller.
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		if(logintype == null){
			dhsdkCallback.onDHSDKResult(1, 1, "no logintype defined");
			return;
		}
		// A remembered channel skips the configured list: with history 2 and config "1", Facebook
		// login still runs.
		int loginType = ChannelLoginFactory.getLoginHistoryType(activity);
		if (-2 != loginType){
			singleLogin(loginType);
			return;
		}

		if (logintype.length > 1) {
			// With several login types and a plugin version below 1.14, no dialog is shown and the
			// login fails.
			if (DHPlatform.getInstance().pluginVersion() >= 1.14f) {
				loginAll(mActivity, mDhsdkCallback);
			} else {
				mDhsdkCallback.onDHSDKResult(1, 1, "login list needs plugin 1.14");
			}
		} else if (logintype.length == 1) {
			// A lone "0" reaches singleLogin's case 0 and opens the chooser dialog.
			singleLogin(Integer.valueOf(logintype[0]));
		} else {
			mDhsdkCallback.onDHSDKResult(1, 1, "no logintype defined");
		}
	}


	/**
	 * There is no default branch, so a code such as 3 returns without any callback.
	 */
	public void singleLogin(int loginType) {
		switch (loginType) {
			case 1: {
				loginGoogle();
				break;
			}
			case 2: {
				loginFacebook();
				break;
			}
			case 5: {
				loginNaver();
				break;
			}
			case 0: {
				loginAll(mActivity, mDhsdkCallback);
				break;
			}
		}
	}


	/**
	 * The dialog gets the given callback directly rather than through the mDhsdkCallback wrapper.
	 */
	public void loginAll(Activity activity, IDHSDKCallback dhsdkCallback) {
		DHOverseaLoginDialog dhOverseaLoginDialog = new DHOverseaLoginDialog(activity);
		dhOverseaLoginDialog.setIDHSDKCallback(dhsdkCallback);
		dhOverseaLoginDialog.show();
	}

	private void loginFacebook() {

		if (isMissing(mFacebook, 1)) return;

		mFacebook.login(mActivity, new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			}
		});
	}

	private void loginGoogle() {

		if (isMissing(mGoogle, 1)) return;

		mGoogle.login(mActivity, new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			}
		});
	}

	private void loginNaver() {

		if (isMissing(mNaver, 1)) return;

		mNaver.login(mActivity, new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			}
		});
	}

	@Override
	public void querySkus(Activity activity, ArrayList<String> skuGoods, IDHSDKCallback dhsdkCallback) {
		// Only the first configured pay type picks the plugin. For example, "1|4" always queries
		// Google, as does "0" (all channels). init must run first, because paytype is read without
		// a null check.
		int type = Integer.valueOf(paytype[0]);
		// Codes 0 and 1 share the Google branch; codes 2 and 3 fall to the default failure.
		switch (type) {
			case 0:
			case 1: {
				if (isMissing(mGoogle, 20)) return;
				mGoogle.querySkus(activity, skuGoods, dhsdkCallback);
				break;
			}
			case 4: {
				if (isMissing(mOneStore, 20)) return;
				mOneStore.querySkus(activity, skuGoods, dhsdkCallback);
				break;
			}
			default: {
				dhsdkCallback.onDHSDKResult(20, 1, "fail to init platform");
				break;
			}
		}
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;

		// Request code 2 marks pay results; result code 1 is failure.
		if(paytype == null){
			dhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
		} else if (paytype.length > 1) {
			// Below plugin version 1.14 a multi-type pay request gets no dialog and fails.
			if (DHPlatform.getInstance().pluginVersion() >= 1.14f) {
				payAll(dhsdkPayInfo, dhsdkCallback);
			} else {
				dhsdkCallback.onDHSDKResult(2, 1, "pay list needs plugin 1.14");
			}
		} else if (paytype.length == 1) {
			// A lone "0" opens the chooser dialog instead of calling a plugin; codes outside 0 to
			// 4 return with no callback.
			int type = Integer.valueOf(paytype[0]);
			switch (type) {
				case 0: {
					payAll(dhsdkPayInfo, dhsdkCallback);
					break;
				}
				case 1: {
					payGoogle(dhsdkPayInfo);
					break;
				}
				case 4: {
					payOneStore(dhsdkPayInfo);
					break;
				}
				case 2: {
					payMol(dhsdkPayInfo);
					break;
				}
				case 3:{
					payHuaweiOversea(dhsdkPayInfo);
					break;
				}
				default:
					break;
			}
		} else {
			dhsdkCallback.onDHSDKResult(2, 1, "no paytype defined");
		}

	}

	private void payAll(DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
		DHOverseaPayDialog dhOverseaPayDialog;
		// molOpenLevel stays -1 in this class, so every role level of -1 or more gets the true
		// variant.
		if (dhsdkPayInfo.getRoleLevel() >= molOpenLevel) {
			dhOverseaPayDialog = new DHOverseaPayDialog(mActivity, true);
		} else {
			dhOverseaPayDialog = new DHOverseaPayDialog(mActivity, false);
		}
		dhOverseaPayDialog.setIDHSDKCallback(dhsdkCallback); //callback
		dhOverseaPayDialog.setPayInfo(dhsdkPayInfo); //pay infomation
		dhOverseaPayDialog.show();
	}

	private void payOneStore(DHPlatformPayInfo dhsdkPayInfo) {
		if (isMissing(mOneStore, 2)) return;

		// The wrapper forwards to whatever mDhsdkCallback holds when the plugin answers.
		mOneStore.pay(mActivity, dhsdkPayInfo, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			}
		});
	}

	private void payGoogle(DHPlatformPayInfo dhsdkPayInfo) {
		if(isMissing(mGoogle, 2)) return;

		mGoogle.pay(mActivity,dhsdkPayInfo,new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String data) {
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(requestCode, resultCode, data);
				}
			}
		});
	}

	/**
	 * Handles a channel's logout result: success is request code 4 with result 0, and any other
	 * pair is reported as a logout failure with code 4.
	 */
	private class LogoutCallback implements IDHSDKCallback{
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			if (requestCode == 4 && resultCode == 0) {
				// History is reset to -2 before login runs, so login shows the configured choice
				// instead of reusing the channel just signed out of.
				ChannelLoginFactory.saveLoginHistoryType(mActivity, -2);
				DHPlatform.getInstance().getSDKCfg().clearLoginData();
				// After a successful logout the caller's callback receives the results of this new
				// login, not a separate logout success.
				DHPlatform2cross.this.login(mActivity, mDhsdkCallback);
			}else{
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(4, 1, "logout failed, pleas retry");
				}
			}
		}
	}

	private void payMol(DHPlatformPayInfo dhsdkPayInfo) {
	}

	private void payHuaweiOversea(DHPlatformPayInfo dhsdkPayInfo) {
	}

	/** The login channels' answers (Google sign-in, Facebook login) come back as activity results. */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (IDHPlatformUnion union : new IDHPlatformUnion[]{mGoogle, mFacebook}) {
			if (union != null) {
				union.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		// With no remembered channel there is nothing to sign out of, so it stores -2 again and
		// starts a fresh login.
		int logoutType = ChannelLoginFactory.getLoginHistoryType(activity);
		if (-2 != logoutType){
			singleLogout(logoutType);
			return;
		}
		ChannelLoginFactory.saveLoginHistoryType(mActivity, -2);
		login(mActivity, mDhsdkCallback);
	}

	private void singleLogout(int loginType) {
		// One LogoutCallback instance serves whichever channel is chosen below.
		IDHSDKCallback logoutCallback = new LogoutCallback();

		switch (loginType) {
			case 1: {
				if (isMissing(mGoogle, 4)) return;
				mGoogle.logout(mActivity, logoutCallback);
				break;
			}
			case 2: {
				if (isMissing(mFacebook, 4)) return;
				mFacebook.logout(mActivity, logoutCallback);
				break;
			}
			case 5: {
				if (isMissing(mNaver, 4)) return;
				mNaver.logout(mActivity, logoutCallback);
				break;
			}
			// Covers codes such as 0, which were never stored as one channel.
			default:
				if (mDhsdkCallback != null) {
					mDhsdkCallback.onDHSDKResult(4, 1, "logout failed, pleas retry");
				}
				break;
		}
	}

	/**
	 * Reports a null plugin as a failure under the caller's request code (1 login, 2 pay, 4
	 * logout, 20 querySkus) and returns true so the caller stops.
	 */
	private boolean isMissing(Object plugin, int requestCode) {
		if (plugin == null) {
			if (mDhsdkCallback != null) {
				mDhsdkCallback.onDHSDKResult(requestCode, 1, "fail to init platform");
			}
			return true;
		}
		return false;
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;

		// Each plugin's exit result is only logged by ExitCallback and never forwarded.
		IDHSDKCallback exitCallback = new ExitCallback();

		if(mGoogle != null){
			mGoogle.exit(mActivity, exitCallback);
		}
		if(mFacebook != null){
			mFacebook.exit(mActivity, exitCallback);
		}
		if(mOneStore != null){
			mOneStore.exit(mActivity, exitCallback);
		}
		if(mNaver != null){
			mNaver.exit(mActivity, exitCallback);
		}

		// Success is reported as soon as the exit calls above return, without waiting for any
		// plugin's answer.
		mDhsdkCallback.onDHSDKResult(3, 0, "exit game");
	}

	private class ExitCallback implements IDHSDKCallback{
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			Log.d("onExitCallback: " + requestCode + "," + resultCode + "," + data);
		}
	}

	/*
	 * Destroy
	 */
	@Override
	public void onDestroy(Activity activity) {
		// A null token removes every pending callback and message on the handler.
		pluginHandler.removeCallbacksAndMessages(null);
		loginPlugins.clear();
		payPlugins.clear();
		// The plugin fields are static and stay set; only the per-call activity and callback are
		// cleared, so results that arrive later are dropped.
		mDhsdkCallback = null;
		mActivity = null;
	}
}
