/*
 * Connects a game to one of two account backends, chosen by the "dh_mode" meta-data value (0 picks
 * union "dh", 1 picks "dianhun"), and adds guest sign-in, third-party channel sign-in, account
 * linking and a floating user-center ball on top of it. init stores the backend in the static
 * mUnion, and pay, exit, realNameAuth, querySkus and the activity lifecycle hooks are forwarded to
 * it. Login either replays a saved login result through LoginChecker, runs a guest quick sign-in
 * against the server, or opens a sign-in dialog whose choice leads into login(activity,
 * channelName, ...). Successful logins fill the SDK config's shared login-result object, which
 * mLoginResult points at, and are saved through ChannelLoginFactory. A persisted "dhLogoutState"
 * flag makes the next login show the dialog instead of logging in automatically. Callers get
 * (request, result, data) triples, and the code treats result 0 as success.
 */
package com.dh.platform.channel.dhunion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dh.DHPlatform2dh;
import com.dh.platform.channel.dhunion.entity.GuestLoginData;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.entity.LoginData;
import com.dh.platform.channel.dhunion.ui.DHLinkDialog;
import com.dh.platform.channel.dhunion.ui.RegistrationDialog;
import com.dh.platform.channel.dhunion.ui.WelcomeDialog;
import com.dh.platform.channel.dhunion.ui.ui1.PreferencesStorageUtil;
import com.dh.platform.channel.dhunion.ui.ui2.DHSigninUnionDialog;
import com.dh.platform.channel.dianhun.DHPlatform2dianhun;
import com.dh.platform.login.ChannelTypes;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.listener.LoginCheckListener;
import com.dh.platform.login.LoginChecker;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.ActivationCodeDialog;
import com.dh.platform.widget.floatview.FloatViewManager;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Most of its state is static, so every caller shares one backend, one
 * login result and one logout flag, and init must run before the other entry points do anything
 * beyond reporting a failure.
 */
public class DHPlatform2dhunion extends IDHPlatformUnion {

    /**
     * Created eagerly, and the constructor is private, so getInstance always hands back this one
     * object.
     */
    private static DHPlatform2dhunion INSTANCE = new DHPlatform2dhunion();
    /**
     * The callback given to init. The backend's init results are relayed to it, and
     * getDHSDKCallback returns it.
     */
    private IDHSDKCallback mCallback;
    /**
     * Null after init and after onDestroy. Once any login, restore or link succeeds it points at
     * the SDK config's shared login-result object, so writes through it change that shared object.
     * link(activity, channelName, ...) refuses with "login null" while it is null, and doLink and
     * queryLinkedInfo read its accountid, token, memo and region.
     */
    private static DHPlatformLoginResult mLoginResult;

    /**
     * The activity from the most recent init, login, link, pay, logout, exit or switchAccount
     * call. Dialogs, the float ball and several callbacks use it instead of their own parameter.
     * onDestroy sets it to null.
     */
    private Activity mActivity;
    private static final int OVERSEA = 0;
    private static final int DOMESTIC = 1;
    /**
     * Stays -1 until init reads "dh_mode". Any value other than OVERSEA (0) or DOMESTIC (1) leaves
     * mUnion null. For a channel name other than "guest", login(activity, channelName, ...) then
     * answers "fail to init platform" before the mode switch, or "dh_mode not set" if the mode
     * changes after init.
     */
    private static int mMode = -1;
    /**
     * The backend that most calls are forwarded to. Every forwarding method checks it for null
     * first and either reports a failure code or does nothing.
     */
    private static IDHPlatformUnion mUnion;
    /**
     * The in-memory copy of the persisted "dhLogoutState" value. logout sets it to true. A
     * successful login through login(activity, callback) clears it in memory and in the cache.
     * While it is true, login skips auto-login and opens the sign-in dialog.
     */
    private static boolean isLogout = false;
    private final String KEY_DHLOGOUT = "dhLogoutState";

    private DHPlatform2dhunion() {
    }

    public static DHPlatform2dhunion getInstance() {
        return INSTANCE;
    }

    /**
     * Runs after each login result wrapped by login or switchAccount, before the caller's
     * callback, and after LoginChecker results in the non-auto path. It shows the welcome dialog
     * only for request 1 with result 0 and passes the result JSON unchanged.
     */
    private IDHSDKCallback mComplete = new IDHSDKCallback() {
        @Override
        public void onDHSDKResult(int request, int retcode, String retdata) {
            if (retcode == 0 && request == 1) {
                Log.d("welcome back");
                WelcomeDialog.launch(retdata, mActivity);

            }
        }
    };

    @Override
    public String sdkVersion() {
        // Fixed version string this adapter reports as its own.
        return "1.1.5";
    }


    @Override
    public void init(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        mCallback = dhsdkCallback;

        // Comparing against the literal "true" means a missing or null cache value counts as not
        // logged out.
        isLogout = "true".equals(CacheManager.getString(KEY_DHLOGOUT));
        mLoginResult = null;
        check(activity, dhsdkCallback);
        // Example: meta-data dh_mode = 0 goes to the OVERSEA case, which calls
        // ChannelLoginFactory.getUnion("dh"). A value of 1 calls getUnion("dianhun").
        mMode = DHMetaDataUtils.getInt(activity, "dh_mode");
        switch (mMode) {
            case OVERSEA:
                mUnion = ChannelLoginFactory.getUnion("dh");
                break;
            case DOMESTIC:
                mUnion = ChannelLoginFactory.getUnion("dianhun");
                break;
            default:
                mUnion = null;
                break;
        }

        // mUnion is also null when the factory has no union for the chosen name, so an unknown
        // mode and a missing union both end up in the "init fail" branch.
        if (mUnion != null) {
            // Logs the backend's init result and relays it to mCallback, which at this point is
            // the same object as dhsdkCallback.
            IDHSDKCallback callback = new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    String tag = "DHPlatform2dhunion init";
                    Log.d(tag + " callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                    mCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            };
            mUnion.init(activity, callback);

            boolean show = showCenter();
            if (show) {
                // A click on the float ball opens the user center through openUserCenter, which
                // picks the union from mMode again rather than using mUnion.
                FloatViewManager.getInstance(mActivity).init(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserCenter(mActivity);
                    }
                });
                mUnion.hideFloat(activity);
            }
        } else {
            String desRes = "DHPlatform2dhunion init";
            Log.d(desRes + " callback: {requestCode:0,resultCode:1,resultData:init fail}");
            // Init failure is reported as request 0, result 1, with a plain-text message, not
            // JSON.
            dhsdkCallback.onDHSDKResult(0, 1, "init fail");
        }
    }


    /**
     * Looks up the "taptap" union and, when the factory has one, sends it a "checkLicense" event
     * with init's callback, so its answer reaches the same callback as the init result. When the
     * factory returns null, nothing is reported.
     */
    public void check(Activity activity, IDHSDKCallback dhsdkCallback) {
        IDHPlatform platform = ChannelLoginFactory.getUnion("taptap");
        if (platform != null) {
            platform.execExtended(activity, "{\"event_type\":\"checkLicense\"}", dhsdkCallback);
        }
    }

    // 设置游戏玩家信息
    @Override
    public void setGameUserInfo(Activity activity, String action, DHPlatformGameUserInfo dhPlatformGameUserInfo) {
        // When no backend was initialised the call is only logged and the player info is dropped.
        Log.d("DHUnion call setGameUserInfo " + action);
        if (mUnion != null) {
            mUnion.setGameUserInfo(activity, action, dhPlatformGameUserInfo);
        }
    }

    /**
     * Reads "dh_mode" from the framework configuration, not from the meta-data used by init. The
     * default for "dh_center" depends on it. Example: dh_mode 0 with no "dh_center" entry gives
     * true; dh_mode 1 with no entry gives false, so no float ball is set up or shown. showFloat,
     * hideFloat and hideFloatBallAfterLogout call this every time.
     */
    private boolean showCenter() {

        int dh_mode = DHFramework.getInstance().getConf(mActivity).DATA.getInt("dh_mode");
        if (dh_mode == 0) {
            return DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_center", true);
        } else {
            return DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("dh_center", false);
        }

    }

    /**
     * With no saved result, or one whose timestamp is empty, it falls back to a fresh guest
     * sign-in. Otherwise the saved result is serialized again and checked by LoginChecker, whose
     * answer goes straight to dhsdkCallback. The log line is written before the check and does not
     * show its outcome.
     */
    private void autoLogin(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        DHPlatformLoginResult loginResult = getCurrentLoginResult(activity);
        if (loginResult == null || DHTextUtils.isEmpty(loginResult.timestamp)) {
            guestLogin(activity, dhsdkCallback);
            return;
        }

        String result = DHJsonUtils.toJson(loginResult);
        String tag = "DHPlatform2dhunion autoLogin";
        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:0,resultData:" + result + "}");
        LoginChecker.check(mActivity, result, dhsdkCallback);
    }

    /**
     * Returns null when nothing is saved or the saved JSON does not parse. Otherwise it returns
     * the parsed copy, not the shared object. Both hold the same copied fields, so callers may use
     * either.
     */
    private DHPlatformLoginResult getCurrentLoginResult(Activity activity) {
        String savedJson = ChannelLoginFactory.getLoginResultJson(activity);
        if (DHTextUtils.isEmpty(savedJson)) {
            return null;
        }
        DHPlatformLoginResult saved = DHJsonUtils.fromJson(savedJson, DHPlatformLoginResult.class);


        // Besides parsing, this clears the login result object from the SDK config, refills it and
        // points mLoginResult at it. queryLinkedInfo and doLink read mLoginResult right after this
        // call.
        if (saved != null) {
            mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            mLoginResult.clear();
            mLoginResult.account = saved.account;
            mLoginResult.accountid = saved.accountid;
            mLoginResult.token = saved.token;
            mLoginResult.accountview = saved.accountview;
            mLoginResult.guestid = saved.guestid;
            mLoginResult.mobileinfo = saved.mobileinfo;
            mLoginResult.logintype = saved.logintype;
            mLoginResult.sign = saved.sign;
            mLoginResult.timestamp = saved.timestamp;
            mLoginResult.memo = saved.memo;
            mLoginResult.bindChannel = saved.bindChannel;
            mLoginResult.userinfo = saved.userinfo;
            mLoginResult.channelType = saved.channelType;
            mLoginResult.region = saved.region;
        }
        return saved;
    }

    /**
     * Sends a quick sign-in request through DHAPI.quickSignin and turns the server's "result"
     * field into one of several outcomes. Some end in a callback right away. Others open a dialog
     * (sign-in, registration, deletion confirmation, activation code) whose own callback later
     * produces the final answer for dhsdkCallback.
     */
    public void guestLogin(Activity activity, final IDHSDKCallback dhsdkCallback) {

        // The activity parameter is also used directly inside the anonymous callbacks, which
        // compiles only because it is never reassigned. Assigning to it anywhere in this method
        // would break the build.
        final Activity activityTmp = activity;
        DHHttpCallBack<String> dhHttpCallBack = new DHHttpCallBack<String>(activity, "dh_handling") {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                final GuestLoginData logindata = DHJsonUtils.fromJson(t, GuestLoginData.class);
                // An unparsable body or a missing "data" object shows a toast and reports request
                // 1, result 1. The payload is built by getMergeChannelTypeResult with channel
                // "guest", while the log line prints the raw body.
                if (logindata == null || null == logindata.data) {
                    DHUIHelper.ShowToast(activityTmp, DHResourceUtils.getString("dh_err_signin_fail", activityTmp));
                    String loginResult = DHPlatform.getMergeChannelTypeResult("guest", "result is null");
                    String tag = "DHPlatform2dhunion guestLogin";
                    Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + t + "}");
                    dhsdkCallback.onDHSDKResult(1, 1, loginResult);
                    return;
                }
                // Serializing the parsed object again means the failure payloads below contain
                // only the fields GuestLoginData declares, not every field of the raw response.
                final String desResult = new Gson().toJson(logindata);

                String tag = "DHPlatform2dhunion guestLogin";
                // Result 1 is success; 5 opens the sign-in dialog with the account's bound
                // channels; 20 opens the registration-or-switch dialog; 9000 to 9002 toast the
                // server's message and fail; 11036 toasts a fixed message and fails; 11035 asks
                // for confirmation; 11004 asks for an activation code. Any other value toasts the
                // generic sign-in failure.
                switch (logindata.result) {
                    case 1:
                        // Copies the guest channel id into "login_channelId" before the result is
                        // stored. ssoLogin later compares this cached value.
                        CacheManager.put("login_channelId", CacheManager.getString("dh_guestChannelId"));
                        // Must run before the serialization below, because it reassigns
                        // mLoginResult to the shared object and refills it.
                        updateGuestLoginResult(activity, logindata);
                        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:0,resultData:" + DHJsonUtils.toJson(mLoginResult) + "}");
                        dhsdkCallback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));

                        break;
                    case 5:
                        Log.d(tag + " callback: " + t);
                        // No callback is made here. The sign-in dialog reports the outcome through
                        // the same dhsdkCallback once the player chooses.
                        showSigninCrossDialog(activity, logindata.bindChannel, dhsdkCallback);
                        break;
                    case 20:
                        // The raw body t is passed on so a registration failure can be reported
                        // with the server's original response.
                        guestRegisterAndLogin(activity, dhsdkCallback, t, logindata);
                        break;
                    case 9000:
                        // The toast appears only when the server sent a non-empty resultInfo. The
                        // failure callback is made either way.
                        if (!TextUtils.isEmpty(logindata.resultInfo)) {
                            DHUIHelper.ShowToast(activity, logindata.resultInfo);
                        }
                        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + desResult + "}");
                        dhsdkCallback.onDHSDKResult(1, 1, desResult);

                        break;
                    case 9001:
                        if (!TextUtils.isEmpty(logindata.resultInfo)) {
                            DHUIHelper.ShowToast(activity, logindata.resultInfo);
                        }
                        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + desResult + "}");
                        dhsdkCallback.onDHSDKResult(1, 1, desResult);

                        break;
                    case 9002:
                        if (!TextUtils.isEmpty(logindata.resultInfo)) {
                            DHUIHelper.ShowToast(activity, logindata.resultInfo);
                        }
                        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + desResult + "}");
                        dhsdkCallback.onDHSDKResult(1, 1, desResult);

                        break;
                    case 11036:
                        DHUIHelper.ShowToast(activityTmp, DHResourceUtils.getString("dh_account_destoryed", activityTmp));

                        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + desResult + "}");
                        dhsdkCallback.onDHSDKResult(1, 1, desResult);
                        break;
                    case 11035:
                        // Copied into finals so the confirmation dialog's "continue" handler can
                        // send them with the request that withdraws the deletion.
                        final String accountid = logindata.data.accountid;
                        final String token = logindata.data.token;
                        final AlertDialog alert;
                        // The dialog cannot be dismissed without a button. Cancel reports a guest
                        // failure bean. Continue posts "cancellogoff" and either restarts the
                        // guest sign-in or reports a failure bean. No step in either path reports
                        // success directly.
                        alert = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                                .setTitle(DHResourceUtils.getString("dh_tips", activity))// 设置对话框的标题
                                .setMessage(DHResourceUtils.getString("dh_account_in_destory", activity))// 设置对话框的内容
                                .setCancelable(false)// 只能选择取消或继续
                                // 设置对话框的按钮
                                .setNegativeButton(DHResourceUtils.getString("dh_cancel", activity),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (null != dhsdkCallback) {
                                                    Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:destroy account}");
                                                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                                                    sdkCallbackBean.setErrMsg("destroy account cancel login");
                                                    sdkCallbackBean.setChannelType("guest");
                                                    dhsdkCallback.onDHSDKResult(1, 1, new Gson().toJson(sdkCallbackBean));
                                                }
                                            }
                                        }).setPositiveButton(DHResourceUtils.getString("dh_continue", activity),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                                                params.put("action", "cancellogoff");
                                                params.put("appid", CacheManager.getString("dh_appId"));
                                                params.put("accountid", accountid);
                                                params.put("token", token);
                                                String url = DHUrl.queryUrl(activity, "guesturl", null);
                                                DHHttpCallBack<String> dhHttpCallBack = new DHHttpCallBack<String>(activity, false) {
                                                    @Override
                                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                                        if (null != dhsdkCallback) {
                                                            Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:destroy account}");
                                                            SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                                                            sdkCallbackBean.setErrMsg("destroy account login fail," + strMsg);
                                                            sdkCallbackBean.setErrCode(errorNo + "");
                                                            sdkCallbackBean.setChannelType("guest");
                                                            dhsdkCallback.onDHSDKResult(1, 1, new Gson().toJson(sdkCallbackBean));
                                                        }
                                                    }

                                                    @Override
                                                    public void onSuccess(String cancellogoffRes) {
                                                        Log.d("cancellogoff result: " + cancellogoffRes);
                                                        try {
                                                            JSONObject cancellogoffResJson = new JSONObject(cancellogoffRes);
                                                            // getInt throws JSONException when "resultCode" is
                                                            // missing or not numeric, which sends the response
                                                            // to the catch block below and reports it as a
                                                            // failure.
                                                            int resultCode = cancellogoffResJson.getInt("resultCode");
                                                            if (null != dhsdkCallback) {
                                                                if (resultCode == 10000) {
                                                                    // resultCode 10000 starts the whole guest sign-in
                                                                    // again with the same callback, so the caller gets
                                                                    // one final answer from the retried flow and none
                                                                    // from this step.
                                                                    guestLogin(activity, dhsdkCallback);
                                                                } else {
                                                                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                                                                    sdkCallbackBean.setErrMsg("destroy account login fail," + cancellogoffRes);
                                                                    sdkCallbackBean.setErrCode(resultCode + "");
                                                                    sdkCallbackBean.setChannelType("guest");
                                                                    dhsdkCallback.onDHSDKResult(1, 1, new Gson().toJson(sdkCallbackBean));
                                                                }
                                                            }

                                                        } catch (JSONException e) {
                                                            Log.e("DHPlatfromCfg loginCheck Exception:" + e.toString());
                                                            if (null != dhsdkCallback) {
                                                                SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                                                                sdkCallbackBean.setErrMsg("destroy account login fail," + cancellogoffRes);
                                                                sdkCallbackBean.setChannelType("guest");
                                                                dhsdkCallback.onDHSDKResult(1, 1, new Gson().toJson(sdkCallbackBean));
                                                            }
                                                        }
                                                    }

                                                };
                                                DHHttpUtils.post(activity, url, params, dhHttpCallBack);
                                            }
                                        }).create();// 创建
                        alert.show();// 显示
                        break;
                    case 11004:
                        Log.d("DHPlatform2dhunion guestLogin activation: " + t);
                        // The login data, serialized again, is handed to the activation dialog so
                        // it can finish the sign-in on its own.
                        String loginBean = DHJsonUtils.toJson(logindata.data);

                        Log.d("DHPlatform2dhunion guestLogin activation loginBean: " + loginBean);
                        ActivationCodeDialog activationDialog = ActivationCodeDialog.newInstance(loginBean);
                        activationDialog.setDialogCallBack(new ActivationCodeDialog.DialogCallBack() {
                            @Override
                            public void onFail() {
                                Log.d("DHPlatform2dhunion activation fail");
                                // A failed activation reports desResult, which was built from the
                                // original response before the dialog opened.
                                dhsdkCallback.onDHSDKResult(1, 1, desResult);
                            }

                            @Override
                            public void onSuccess() {
                                // After activation the result is forced to 1 and the same steps as
                                // case 1 run: cache the channel id, store the result, report it.
                                logindata.result = 1;
                                CacheManager.put("login_channelId", CacheManager.getString("dh_guestChannelId"));
                                updateGuestLoginResult(activity, logindata);
                                Log.d("DHPlatform2dhunion activation success: " + DHJsonUtils.toJson(mLoginResult));
                                dhsdkCallback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
                            }
                        });
                        activationDialog.showDialog(activity, "activationCode");
                        break;
                    default:
                        DHUIHelper.ShowToast(activityTmp, DHResourceUtils.getString("dh_err_signin_fail", activityTmp));
                        Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + desResult + "}");
                        dhsdkCallback.onDHSDKResult(1, 1, desResult);
                        break;
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A transport failure shows the connection-failed UI and reports request 1, result
                // 1, with a "guest" payload built from the error message.
                super.onFailure(t, errorNo, strMsg);
                DHUIHelper.showConnectionFailed(activity, strMsg);
                String loginResult = DHPlatform.getMergeChannelTypeResult("guest", strMsg);
                String tag = "DHPlatform2dhunion guestLogin";
                Log.d(tag + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + strMsg + "}");
                dhsdkCallback.onDHSDKResult(1, 1, loginResult);
            }
        };

        DHAPI.quickSignin(activity, dhHttpCallBack);
        dhHttpCallBack.onStart();
    }


    /**
     * Resets the shared login object and fills it from the guest sign-in response. It then saves
     * the JSON, stores the configured guest channel id and sets the last login type preference to
     * -1. logintype "LoginType_Quick_Visitor" is the value isPureGuestLogin checks to keep the
     * float ball hidden.
     */
    private void updateGuestLoginResult(Activity activity, GuestLoginData logindata) {
        final LoginData data = logindata.data;

        mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        mLoginResult.clear();
        mLoginResult.token = data.token;
        mLoginResult.logintype = "LoginType_Quick_Visitor";
        mLoginResult.guestid = "";
        mLoginResult.mobileinfo = data.mobileinfo;

        mLoginResult.account = data.account;
        // Numeric id and timestamp become strings by concatenation. Example: id 12345 gives
        // accountid "12345".
        mLoginResult.accountid = data.id + "";
        mLoginResult.timestamp = data.timestamp + "";
        mLoginResult.sign = data.sign;
        mLoginResult.accountview = data.accountview;
        // bindChannel holds the bound-channel array as a JSON string, so readers must parse it
        // again.
        mLoginResult.bindChannel = DHJsonUtils.toJson(logindata.bindChannel);
        mLoginResult.region = data.region;
        // Concatenating with "" turns a null userinfo into the four-letter string "null", not an
        // empty string.
        mLoginResult.userinfo = data.userinfo + "";

        // Setting channelType before saving keeps "guest" in the persisted JSON. autoLogin later
        // restores it, and triggerAutoLogin passes it back into login on a -3 check result.
        mLoginResult.channelType = "guest";
        ChannelLoginFactory.saveLoginResult(activity, DHJsonUtils.toJson(mLoginResult));

        int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_guestChannelId");
        ChannelLoginFactory.saveChannelId(activity, channelId);

        PreferencesStorageUtil.setLastLoginType(activity, -1);
    }


    /**
     * Rebuilds the shared login object from a successful link response. optString gives "" for any
     * missing key. accountview repeats uname, and bindChannel, mobileinfo, memo and channelType
     * are not assigned here. The saved JSON replaces the previous login, so the next auto-login
     * restores the linked account.
     */
    private void updateGuestLinkResult(Activity activity, JSONObject loginDataObj) {
        String uid = loginDataObj.optString("uid");
        String uname = loginDataObj.optString("uname");
        String token = loginDataObj.optString("token");
        String memo = loginDataObj.optString("memo");
        String loginType = loginDataObj.optString("logintype");
        String region = loginDataObj.optString("region");
        String timestamp = loginDataObj.optString("timestamp");
        String sign = loginDataObj.optString("sign");
        String userinfo = loginDataObj.optString("userinfo");

        mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        mLoginResult.clear();
        mLoginResult.token = token;
        mLoginResult.logintype = loginType;
        mLoginResult.guestid = "";
        mLoginResult.account = uname;
        mLoginResult.accountid = uid + "";
        mLoginResult.timestamp = timestamp + "";
        mLoginResult.sign = sign;
        mLoginResult.accountview = uname;
        mLoginResult.region = region;
        mLoginResult.userinfo = userinfo;

        ChannelLoginFactory.saveLoginResult(activity, DHJsonUtils.toJson(mLoginResult));
        // The cached channel id is only queried and logged here. Nothing in this method uses it.
        String loginChannelId = DHSDKHelper.query("login_channelId");
        Log.d("query:" + loginChannelId);
    }

    /**
     * Shows the registration-or-switch dialog for the guest id. Request 1 with result 0 stores the
     * guest result and reports it as success. Request 1 with any other result reports the original
     * server response as a "guest" failure. Answers with any other request code are only logged.
     */
    private void guestRegisterAndLogin(final Activity activity,
                                       final IDHSDKCallback dhsdkCallback, final String serverData, final GuestLoginData logindata) {
        checkRegistrationOrSwitch(activity, logindata.data.id + "", new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                String tag = "DHPlatform2dhunion guestRegisterAndLogin";
                Log.d(tag + " callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        updateGuestLoginResult(activity, logindata);
                        dhsdkCallback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
                    } else {
                        String desResult = DHPlatform.getMergeChannelTypeResult("guest", serverData);
                        dhsdkCallback.onDHSDKResult(1, 1, desResult);
                    }
                }
            }
        });
    }

    /**
     * Plain registration dialog, used by ssoRegisterAndLogin. The guest path uses
     * checkRegistrationOrSwitch, which passes true to newInstance.
     */
    private void checkRegistration(Activity activity, String guestid, IDHSDKCallback callback) {
        RegistrationDialog dialog = RegistrationDialog.newInstance(guestid);
        dialog.setCallback(callback);
        dialog.showDialog(activity);
    }

    private void checkRegistrationOrSwitch(Activity activity, String guestid, IDHSDKCallback callback) {
        RegistrationDialog dialog = RegistrationDialog.newInstance(guestid, true);
        dialog.setCallback(callback);
        dialog.showDialog(activity);
    }


    @Override
    public void login(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        final IDHSDKCallback callback = new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                String tag = DHPlatform2dhunion.class.getSimpleName();
                Log.d(tag + " login callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                // Example: {"token":"x"} becomes {"token":"x","channelType":"guest"}. A non-JSON
                // string such as "fail" throws in the JSONObject constructor and becomes
                // {"channelType":"guest","result":"fail"}.
                String desResult = resultData;
                try {
                    JSONObject resultJson = new JSONObject(resultData);
                    if (!resultJson.has("channelType")) {
                        resultJson.put("channelType", "guest");
                        desResult = resultJson.toString();
                    }
                } catch (Exception e) {
                    Log.e("DHPlatform2dhunion login exception:" + e.toString());
                    try {
                        JSONObject retJson = new JSONObject();
                        retJson.put("channelType", "guest");
                        retJson.put("result", resultData);
                        desResult = retJson.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
                // Only request 1 is forwarded. Results with any other request code are dropped by
                // this wrapper.
                if (requestCode == 1) {
                    mComplete.onDHSDKResult(requestCode, resultCode, desResult);
                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, desResult);

                    // A successful login clears the logout flag in memory and in the cache, then
                    // sends an empty game-user-info object with action "SDK_LOGIN" to the backend.
                    if (resultCode == 0) {
                        isLogout = false;
                        CacheManager.put(KEY_DHLOGOUT, "false");
                        if (mUnion != null) {
                            mUnion.setGameUserInfo(activity, "SDK_LOGIN", new DHPlatformGameUserInfo());
                        }
                    }
                }
            }
        };

        // mActivity was set to activity at the top, so the dialog opens on the caller's activity.
        if (isLogout) {
            showSigninCrossDialog(mActivity, null, callback);
            return;
        }
        boolean autoLogin = DHFramework.getInstance().getConf(activity).DATA.getBoolean("auto_login", true);
        if (autoLogin) {
            triggerAutoLogin(mActivity, callback);
        } else {
            DHPlatformLoginResult loginResult = getCurrentLoginResult(activity);
            if (loginResult != null && !DHTextUtils.isEmpty(loginResult.timestamp)) {
                String jsonStr = DHJsonUtils.toJson(loginResult);

                // This path calls mComplete and the caller directly rather than using the wrapper,
                // so it does not add channelType, clear the logout flag or send "SDK_LOGIN".
                LoginChecker.check(mActivity, jsonStr, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                        mComplete.onDHSDKResult(requestCode, resultCode, resultData);
                        dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                    }
                });
            } else {
                showSigninCrossDialog(activity, null, callback);
            }
        }
    }


    @Override
    public void openLogin(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        showSigninCrossDialog(activity, null, dhsdkCallback);
    }

    /**
     * Success shows the float ball before forwarding. On failure, result 20 or 5 in the body opens
     * the sign-in dialog (with linked channels for 5) instead of failing. Any other body is
     * forwarded as it stands, except a nested check result of -3, which restarts login through the
     * stored channel.
     */
    private void triggerAutoLogin(final Activity activity, final IDHSDKCallback callback) {
        autoLogin(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion triggerAutoLogin callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        showFloat(activity);
                        callback.onDHSDKResult(requestCode, resultCode, resultData);
                    } else {

                        GuestLoginData logindata = DHJsonUtils.fromJson(resultData, GuestLoginData.class);
                        if (logindata != null) {
                            switch (logindata.result) {
                                case 20:
                                    showSigninCrossDialog(activity, null, callback);
                                    break;
                                case 5:
                                    showSigninCrossDialog(activity, logindata.bindChannel, callback);
                                    break;
                                default:
                                    callback.onDHSDKResult(requestCode, resultCode, resultData);
                                    break;
                            }
                        } else {
                            // Example: a body whose "result" string holds {"result":-3}, with the
                            // stored login's channelType "google", leads to login(mActivity,
                            // "google", callback). A nested result other than -3, or a body that
                            // does not parse, is forwarded unchanged.
                            JSONObject result = DHJsonUtils.fromJson(resultData);
                            if (result != null) {
                                JSONObject resultObj = DHJsonUtils.fromJson(result.optString("result"));
                                if (resultObj != null && resultObj.optInt("result") == -3) {
                                    // the stored login failed its check with -3: log in again through its channel
                                    Log.d("check code -3 trigger here. channelType: " + mLoginResult.channelType);
                                    login(mActivity, mLoginResult.channelType, callback);
                                    return;
                                }
                            }
                            callback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void login(final Activity activity, final String channelName, final IDHSDKCallback dhsdkCallback) {
        if (mUnion == null) {
            String desRes = "DHPlatform2dhunion login";
            Log.d(desRes + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:fail to init platform}");
            dhsdkCallback.onDHSDKResult(1, 1, "fail to init platform");
            return;
        }
        // Guest is handled before the factory lookup, so no union named "guest" is needed.
        if ("guest".equals(channelName)) {
            guestLogin(activity, dhsdkCallback);
            return;
        }
        final IDHPlatformUnion unionImpl = ChannelLoginFactory.getUnion(channelName);
        if (unionImpl == null) {
            String desRes = "DHPlatform2dhunion login";
            Log.d(desRes + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:login type not defined}");
            dhsdkCallback.onDHSDKResult(1, 1, "login type not defined");
            return;
        }
        switch (mMode) {
            case OVERSEA:
                mUnion.updateUnion(unionImpl);
                if ("esoul".equals(channelName) || "jcode".equals(channelName)) {
                    // Uses this.mActivity, not the activity argument, to start the channel login.
                    // The successful result JSON is saved as it arrives and the float ball is
                    // shown before the caller hears back.
                    unionImplLogin(unionImpl, this.mActivity, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion login(channel) callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 1 && resultCode == 0) {
                                ChannelLoginFactory.saveLoginResult(mActivity, resultData);
                                showFloat(mActivity);
                            }
                            dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    });
                } else {
                    ssoLogin(activity, dhsdkCallback, unionImpl);
                }
                break;
            case DOMESTIC:
                if ("dianhun".equals(channelName)) {
                    unionImplLogin(unionImpl, this.mActivity, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion login(channel) callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 1 && resultCode == 0) {
                                ChannelLoginFactory.saveLoginResult(mActivity, resultData);
                                showFloat(mActivity);
                            }
                            dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    });
                } else {
                    mUnion.updateUnion(unionImpl);
                    ssoLogin(activity, dhsdkCallback, unionImpl);
                }
                break;
            default:
                String desRes = "DHPlatform2dhunion login(channel)";
                Log.d(desRes + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:dh_mode not set}");
                dhsdkCallback.onDHSDKResult(1, 1, "dh_mode not set");
                break;
        }
    }

    /**
     * Logs in through the channel. Success with cached "login_channelId" equal to "2068" passes
     * the channel result straight back. Any other cached id sends it on to the server-side
     * ssoLoginCheck. Channel failures are forwarded unchanged, and results with a request code
     * other than 1 are dropped.
     */
    private void ssoLogin(final Activity activity, final IDHSDKCallback dhsdkCallback, final IDHPlatformUnion unionImpl) {
        unionImplLogin(unionImpl, activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion ssoLogin callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        String channelId = CacheManager.getString("login_channelId");
                        if ("2068".equals(channelId)) {
                            dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                        } else {
                            ssoLoginCheck(activity, dhsdkCallback, unionImpl.getPlatformName());
                        }
                    } else {
                        dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                    }
                }
            }
        });
    }

    /**
     * Asks the SDK config to verify the current channel login with the stored channel id. On
     * success the float ball is shown and the result is stamped with the channel name before being
     * reported. On failure a JSON message with result 20 leads to registration; anything else is
     * reported as a failure tagged with the channel name.
     */
    private void ssoLoginCheck(final Activity activity, final IDHSDKCallback dhsdkCallback, final String channelName) {
        int channelId = ChannelLoginFactory.getChannelId(activity);

        DHPlatform.getInstance().getSDKCfg().loginCheck(activity, channelId, "", true, new LoginCheckListener() {
            @Override
            public void onResult(DHPlatformLoginResult dhPlatformLoginResult) {
                showFloat(activity);
                Log.d("DHPlatform2dhunion ssoLoginCheck callback: {requestCode:" + 1 + ",resultCode:0,resultData:" + DHJsonUtils.toJson(dhPlatformLoginResult) + "}");
                // The log line above prints the object before channelType is set, so the logged
                // JSON lacks it.
                dhPlatformLoginResult.channelType = channelName;
                dhsdkCallback.onDHSDKResult(1, 0, DHJsonUtils.toJson(dhPlatformLoginResult));

            }

            @Override
            public void onFailed(int errorCode, String message) {


                Log.d("DHPlatform2dhunion ssoLoginCheck callback: {requestCode:" + 1 + ",resultCode:1,resultData:" + message + "}");
                JSONObject jobj = DHJsonUtils.fromJson(message);
                if (jobj != null && jobj.optInt("result") == 20) {
                    ssoRegisterAndLogin(activity, dhsdkCallback, message, jobj);
                } else {
                    String loginResult = DHPlatform.getMergeChannelTypeResult(channelName, message);
                    dhsdkCallback.onDHSDKResult(1, 1, loginResult);

                }
            }
        });
    }

    @Override
    public void link(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        final DHLoadingDialog dialog = new DHLoadingDialog(activity);
        dialog.showDialog();
        queryLinkedInfo(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform2dhunion link callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                dialog.dismissDialog();
                if (requestCode == 24) {
                    if (resultCode == 0) {
                        GuestLoginData loginData = DHJsonUtils.fromJson(resultData, GuestLoginData.class);
                        if (loginData != null && loginData.canBind) {
                            LinkedInfo[] infos = loginData.bindChannel;
                            showLinkDialog(mActivity, infos, dhsdkCallback);
                        } else {
                            // canBind false arrives here with the "errMsg" of "canBind false" that
                            // queryLinkedInfo added, so the caller can tell it apart from a failed
                            // query.
                            dhsdkCallback.onDHSDKResult(23, 1, resultData);
                        }
                    } else {
                        dhsdkCallback.onDHSDKResult(23, 1, resultData);
                    }
                }
            }
        });

    }

    /**
     * The channel list comes from the mode: OVERSEA maps the dh union's login types, DOMESTIC uses
     * a fixed three-entry list. "dh_ui_type" then picks the dialog style. A mode other than 0 or 1
     * reports "no link type defined". A "dh_ui_type" outside 0 to 2 shows no dialog and makes no
     * callback.
     */
    private void showLinkDialog(final Activity activity, LinkedInfo[] infos, final IDHSDKCallback dhsdkCallback) {
        String[] logintype = null;
        switch (mMode) {
            case OVERSEA:
                logintype = loginTypeChange(DHPlatform2dh.getInstance().logintype);
                break;
            case DOMESTIC:
                logintype = new String[]{
                        "qq",
                        "wechat",
                        "dianhun"
                };
                break;
            default:
                break;
        }

        if (logintype != null) {
            int dhui = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_ui_type", 0);
            switch (dhui) {
                case 0:
                    DHLinkDialog linkDialog = DHLinkDialog.newInstance(logintype);
                    // Style 0 forwards every request code it receives, and shows the float ball
                    // only for request 23 with result 0.
                    linkDialog.setDHSDKCallback(23, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion showLinkDialog callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 23 && resultCode == 0) {
                                showFloat(activity);
                            }

                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }

                    });
                    linkDialog.setLinkedAccount(infos);
                    linkDialog.showDialog(activity, "dh_guest_link_dialog");
                    break;
                case 1:
                    // Style 1 drops "jcode" from a copy of the list before building its dialog.
                    // Unlike style 0, its callback forwards only request 23.
                    ArrayList<String> list = new ArrayList<String>(Arrays.asList(logintype));
                    list.remove("jcode");
                    com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog linkDialogAdapter = com.dh.platform.channel.dhunion.ui.ui1.DHLinkDialog.newInstance(list.toArray(new String[list.size()]));
                    linkDialogAdapter.setDHSDKCallback(23, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion showLinkDialog callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 23) {
                                if (resultCode == 0) {
                                    showFloat(activity);
                                }

                                if (dhsdkCallback != null) {
                                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            }
                        }

                    });
                    linkDialogAdapter.setLinkedAccount(infos);
                    linkDialogAdapter.showDialog(activity, "dh_guest_link_dialog");
                    break;
                case 2:
                    // Style 2 ignores the mode-based list and offers two or three channels
                    // depending on whether a "taptap_client_id" is configured.
                    String client_id = DHFramework.getInstance().getConf(mActivity).DATA.getString("taptap_client_id");
                    Log.d("dhuiType: 2 ");
                    if (TextUtils.isEmpty(client_id)) {
                        logintype = new String[]{
                                "qq",
                                "wechat"
                        };
                    } else {
                        logintype = new String[]{
                                "qq",
                                "wechat",
                                "taptap",
                        };
                    }

                    DHSigninUnionDialog unionLinkDialog = DHSigninUnionDialog.newInstance(logintype, true, false);
                    unionLinkDialog.setDHSDKCallback(23, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion showLinkDialog callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 23) {
                                if (resultCode == 0) {
                                    showFloat(activity);
                                }

                                if (dhsdkCallback != null) {
                                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                                }
                            }
                        }

                    });
                    unionLinkDialog.setLinkedAccount(infos);
                    unionLinkDialog.showDialog(activity, "dh_guest_link_dialog");
                    break;
            }

        } else {
            dhsdkCallback.onDHSDKResult(23, 1, "no link type defined");
        }
    }

    /**
     * Maps each configured login type to a channel name. An empty input returns
     * {"google","facebook"} instead of an empty array, so the dialog never starts with no channels
     * in OVERSEA mode.
     */
    private String[] loginTypeChange(String[] logintype) {
        String[] channelNames = new String[logintype.length];
        if (logintype.length == 0) {
            return new String[]{"google", "facebook"};
        }
        for (int i = 0; i < logintype.length; i++) {
            channelNames[i] = ChannelTypes.LoginTypeChannel.getChannelName(logintype[i]);
        }
        return channelNames;
    }

    /**
     * Builds the list of channels to offer, takes "guest" out, adds "taptap" when "use_taptap" is
     * set, and reads "dh_guest". Three shortcuts skip the dialog and call login with a channel
     * name. Otherwise "dh_ui_type" picks one of three dialog styles. Each style, on request 1 with
     * result 0, saves the returned JSON as the login result and shows the float ball before
     * forwarding.
     */
    private void showSigninCrossDialog(final Activity activity, LinkedInfo[] infos, final IDHSDKCallback dhsdkCallback) {
        String[] logintype = null;
        String extra = "";
        // There is no default case, so a mode other than 0 or 1 leaves logintype null and ends in
        // "no logintype defined".
        switch (mMode) {
            case OVERSEA:
                logintype = loginTypeChange(DHPlatform2dh.getInstance().logintype);
                break;
            case DOMESTIC:
                logintype = DHPlatform2dianhun.getInstance().logintype;
                boolean showAccounts = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_accounts", true);
                // extra names the "dianhun" account entry only in DOMESTIC mode with "dh_accounts"
                // true (the default). In every other case it stays "".
                extra = showAccounts ? "dianhun" : "";
                break;
        }

        if (logintype != null) {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(logintype));
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String channel = iterator.next();
                if (channel.equals("guest")) {
                    iterator.remove();
                }
            }
            if (DHFramework.getInstance().getConf(activity).DATA.getBoolean("use_taptap", false)) {
                list.add("taptap");
            }

            logintype = list.toArray(new String[list.size()]);

            for (String string : logintype) {
                Log.d("logintype:" + string);
            }
            //是否显示游客登录框
            boolean hasGuest = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_guest", true);
            Log.e("logintype:" + logintype.length);
            Log.d("hasGuest:" + hasGuest);
            //通过dh_accounts、dh_guest两个参数设置拉起一键登录框还是直接拉起渠道登录
            if (logintype.length == 1 && !hasGuest) {
                login(mActivity, logintype[0], dhsdkCallback);
                return;
            } else if (logintype.length == 0 && !hasGuest && extra.length() != 0) {
                login(mActivity, extra, dhsdkCallback);
                return;
            } else if (logintype.length == 0 && hasGuest) {
                login(mActivity, "guest", dhsdkCallback);
                return;
            }

            int dhui = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_ui_type", 0);
            switch (dhui) {
                case 0:
                    // Style 0 receives guest visibility and the extra entry as separate arguments,
                    // together with the linked accounts.
                    com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog dhSigninUnionDialog = com.dh.platform.channel.dhunion.ui.DHSigninUnionDialog.newInstance(logintype, extra, hasGuest);
                    dhSigninUnionDialog.setDHSDKCallback(1, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion showSigninCrossDialog callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 1 && resultCode == 0) {
                                ChannelLoginFactory.saveLoginResult(activity, resultData);
                                showFloat(activity);
                            }

                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    });
                    dhSigninUnionDialog.setLinkedAccount(infos);
                    dhSigninUnionDialog.showDialog(activity, "dhunion_cross_dialog");
                    break;
                case 1:
                    // Style 1 has no separate guest flag, so "guest" is appended as the last entry
                    // when guest sign-in is enabled. extra is not passed to this style.
                    if (hasGuest) {
                        ArrayList<String> withGuest = new ArrayList<String>(Arrays.asList(logintype));
                        withGuest.add("guest");
                        logintype = withGuest.toArray(new String[withGuest.size()]);
                    }
                    com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog dialog = com.dh.platform.channel.dhunion.ui.ui1.DHSigninUnionDialog.newInstance(logintype);
                    dialog.setDHSDKCallback(1, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion showSigninCrossDialog callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 1 && resultCode == 0) {
                                ChannelLoginFactory.saveLoginResult(activity, resultData);
                                showFloat(activity);
                            }
                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    });
                    dialog.setLinkedAccount(infos);
                    dialog.showDialog(activity, "dhunion_cross_dialog");
                    break;
                case 2:
                    // Style 2 replaces the computed list with two or three fixed channels,
                    // depending on "taptap_client_id", and receives neither the linked accounts
                    // nor extra.
                    String client_id = DHFramework.getInstance().getConf(mActivity).DATA.getString("taptap_client_id");
                    Log.d("dhuiType: 2 ");
                    if (TextUtils.isEmpty(client_id)) {
                        logintype = new String[]{
                                "qq",
                                "wechat"
                        };
                    } else {
                        logintype = new String[]{
                                "qq",
                                "wechat",
                                "taptap",
                        };
                    }

                    DHSigninUnionDialog dhSigninDialog = DHSigninUnionDialog.newInstance(logintype, false, hasGuest);
                    dhSigninDialog.setDHSDKCallback(1, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion showSigninCrossDialog callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 1 && resultCode == 0) {
                                ChannelLoginFactory.saveLoginResult(activity, resultData);
                                showFloat(activity);
                            }
                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }

                    });
                    dhSigninDialog.showDialog(activity, "dhunion_cross_dialog");
                    break;
            }

        } else {
            dhsdkCallback.onDHSDKResult(1, 1, "no logintype defined");
        }
    }

    @Override
    public void link(final Activity activity, final String channelName, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        final IDHPlatformUnion unionImpl = ChannelLoginFactory.getUnion(channelName);
        if (mUnion == null) {
            dhsdkCallback.onDHSDKResult(23, 1, "fail to init platform");
            return;
        }
        if (unionImpl == null) {
            dhsdkCallback.onDHSDKResult(23, 1, "link type not defined");
            return;
        }
        if (mLoginResult == null) {
            dhsdkCallback.onDHSDKResult(23, 1, "login null");
            return;
        }
        switch (mMode) {
            case OVERSEA:
                mUnion.updateUnion(unionImpl);
                if ("esoul".equals(channelName)) {
                    guestLinkEsoul(activity, unionImpl, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion link(channel) callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 23 && resultCode == 0) {
                                showFloat(activity);
                            }
                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    });
                } else {
                    loginLinkSso(activity, dhsdkCallback, unionImpl);
                }
                break;
            case DOMESTIC:
                if ("dianhun".equals(channelName)) {
                    guestLinkDianhun(activity, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            Log.d("DHPlatform2dhunion link(channel) callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                            if (requestCode == 23 && resultCode == 0) {
                                showFloat(activity);
                            }
                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                            }
                        }
                    });
                } else {
                    mUnion.updateUnion(unionImpl);
                    loginLinkSso(activity, dhsdkCallback, unionImpl);
                }
                break;
            default:
                String desRes = "DHPlatform2dhunion link(channel)";
                Log.d(desRes + " callback: {requestCode:" + 1 + ",resultCode:1,resultData:dh_mode not set}");
                dhsdkCallback.onDHSDKResult(1, 1, "dh_mode not set");
                break;
        }
    }

    /**
     * The channel's own link call does the work, with "esoul" passed as the channel name.
     */
    private void guestLinkEsoul(Activity activity, IDHPlatformUnion unionImpl, IDHSDKCallback dhsdkCallback) {
        unionImpl.link(activity, "esoul", dhsdkCallback);
    }

    /**
     * Linking goes through the backend union, not a channel union from the factory.
     */
    private void guestLinkDianhun(Activity activity, IDHSDKCallback dhsdkCallback) {
        mUnion.link(activity, "dianhun", dhsdkCallback);
    }

    /**
     * First logs in through the channel, then binds that login to the current account with doLink.
     * A bind failure whose body parses as JSON also logs out of the channel, and that logout's
     * result is only logged. A successful bind shows the float ball. A failed channel login shows
     * a toast. Every bind outcome and channel-login failure goes through callbackBindResult,
     * tagged with the channel's platform name. Channel-login results with a request code other
     * than 1 are ignored.
     */
    private void loginLinkSso(final Activity activity, final IDHSDKCallback dhsdkCallback, final IDHPlatformUnion unionImpl) {
        unionImplLogin(unionImpl, activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int loginRequest, int loginResult, String loginData) {
                Log.d("DHPlatform2dhunion loginLinkSso request:" + loginRequest + ", resultCode:" + loginResult + ", data:" + loginData);
                if (loginRequest == 1) {
                    if (loginResult == 0) {
                        doLink(activity, new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int linkRequest, int linkResult, String linkData) {
                                Log.d("bind request:" + linkRequest + ", resultCode:" + linkResult + ", data:" + linkData);
                                if (linkRequest == 23) {
                                    if (linkResult == 1) {
                                        JSONObject result = DHJsonUtils.fromJson(linkData);
                                        if (result != null) {
                                            unionImpl.logout(activity, new IDHSDKCallback() {
                                                @Override
                                                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                                    Log.d("request:" + requestCode + ", result:" + resultCode + "data:" + resultData);
                                                }
                                            });
                                        }
                                    } else {
                                        showFloat(activity);
                                    }
                                    callbackBindResult(linkResult, linkData, dhsdkCallback, unionImpl.getPlatformName());

                                }
                            }
                        });
                    } else {
                        Log.d("callback link fail");
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_link", activity));
                        callbackBindResult(1, loginData, dhsdkCallback, unionImpl.getPlatformName());
                    }
                }
            }
        });
    }

    /**
     * Turns a bind outcome into a request-23 callback. It adds channelType when missing or empty,
     * and copies "result" into a string "errCode" when none is present. Example: {"result":-3}
     * from "google" becomes {"result":-3,"channelType":"google","errCode":"-3"}. A non-JSON
     * failure becomes {"channelType":...,"errMsg":raw}, while a non-JSON success passes through
     * unchanged. With a null callback nothing happens.
     */
    private void callbackBindResult(int resultCode, String resultData, IDHSDKCallback dhsdkCallback, String channelType) {
        if (dhsdkCallback != null) {
            String desResult = resultData;
            try {
                JSONObject json = new JSONObject(resultData);
                if (!json.has("channelType") || TextUtils.isEmpty(json.getString("channelType"))) {
                    json.put("channelType", channelType);
                }
                if (json.has("result") && !json.has("errCode")) {
                    Object result = json.get("result");
                    json.put("errCode", String.valueOf(result));
                }
                desResult = json.toString();
            } catch (Exception e) {
                Log.e("DHPlatform2dhunion callbackBindResult exception:" + e.toString());
                if (resultCode == 1) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("channelType", channelType);
                        json.put("errMsg", resultData);
                    } catch (JSONException e1) {
                        Log.e("DHPlatform2dhunion callbackBindResult exception:" + e.toString());
                    }
                    desResult = json.toString();
                }
            }
            dhsdkCallback.onDHSDKResult(23, resultCode, desResult);
        }
    }

    private void unionImplLogin(IDHPlatformUnion unionImpl, Activity activity, IDHSDKCallback dhsdkCallback) {
        unionImpl.login(activity, dhsdkCallback);
    }

    /**
     * Posts the bind request with the stored channel id, the current login's accountid, token and
     * memo, and the SDK config's ssoLinkData, so mLoginResult must be non-null before this runs.
     * Result 1 replaces the stored login with the linked account and reports it as 23/0. Other
     * results show an error toast and report the raw body as 23/1.
     */
    private void doLink(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        int channelId = ChannelLoginFactory.getChannelId(activity);
        DHHttpCallBack<String> dhHttpCallBack = new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jObj = DHJsonUtils.fromJson(t);
                int result = 0;
                // result is assigned only when the body parses. An unparsable body leaves it at 0
                // and falls through to the generic "dh_err_link" message.
                if (jObj != null && (result = jObj.optInt("result")) == 1) {
                    updateGuestLinkResult(mActivity, jObj);
                    Log.d("DHPlatform2dhunion doLink callback: {requestCode:" + 23 + ",resultCode:0,resultData:" + DHJsonUtils.toJson(mLoginResult) + "}");
                    dhsdkCallback.onDHSDKResult(23, 0, DHJsonUtils.toJson(mLoginResult));
                } else {
                    String errorKey = "dh_err_link";
                    // Example: result -4 picks "dh_err_link_has_account". Values outside -5 to -1,
                    // including 0, keep the generic key.
                    switch (result) {
                        case -5:
                            errorKey = "dh_err_link_to_max";
                            break;
                        case -4:
                            errorKey = "dh_err_link_has_account";
                            break;
                        case -3:
                            errorKey = "dh_err_link_has_linked";
                            break;
                        case -2:
                            errorKey = "dh_err_link_has_created";
                            break;
                        case -1:
                            errorKey = "dh_err_link_not_login";
                            break;
                        default:
                            break;
                    }
                    DHUIHelper.ShowToast(activity, DHResourceUtils.getString(errorKey, activity));
                    dhsdkCallback.onDHSDKResult(23, 1, t);
                    Log.d("DHPlatform2dhunion doLink callback: {requestCode:" + 23 + ",resultCode:1,resultData:" + t + "}");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                DHUIHelper.showConnectionFailed(activity, strMsg);
                Log.d("DHPlatform2dhunion doLink callback: {requestCode:" + 23 + ",resultCode:1,resultData:" + strMsg + "}");
                dhsdkCallback.onDHSDKResult(23, 1, strMsg);
            }
        };
        DHAPI.guestLinkSso(activity, channelId, mLoginResult.accountid,
                mLoginResult.token, mLoginResult.memo,
                DHPlatform.getInstance().getSDKCfg().ssoLinkData, dhHttpCallBack);
    }

    @Override
    public void queryLinkedInfo(final Activity activity, final IDHSDKCallback dhsdkCallback) {
        final DHPlatformLoginResult loginResult = getCurrentLoginResult(activity);
        if (loginResult != null) {
            DHHttpCallBack<String> dhHttpCallBack = new DHHttpCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    JSONObject jobj = DHJsonUtils.fromJson(t);
                    if (jobj != null && jobj.optInt("result") == 1) {
                        Log.d("DHPlatform2dhunion queryLinkedInfo callback: {requestCode:" + 24 + ",resultCode:0,resultData:" + t + "}");
                        try {
                            // getBoolean throws when "canBind" is missing or not a boolean. The
                            // exception is only printed, and the response is still reported as
                            // success without an "errMsg".
                            boolean canBind = jobj.getBoolean("canBind");
                            if (!canBind) {
                                jobj.put("errMsg", "canBind false");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dhsdkCallback.onDHSDKResult(24, 0, jobj.toString());
                    } else {
                        Log.d("DHPlatform2dhunion queryLinkedInfo callback: {requestCode:" + 24 + ",resultCode:1,resultData:" + t + "}");
                        dhsdkCallback.onDHSDKResult(24, 1, t);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.d("DHPlatform2dhunion queryLinkedInfo callback: {requestCode:" + 24 + ",resultCode:1,resultData:" + strMsg + "}");
                    dhsdkCallback.onDHSDKResult(24, 1, strMsg);
                }
            };
            DHAPI.queryLinkedInfo(activity, mLoginResult.accountid, mLoginResult.token, mLoginResult.region, dhHttpCallBack);
        } else {
            dhsdkCallback.onDHSDKResult(24, 1, "please login first");
        }
    }

    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback dhsdkCallback) {
        if (mUnion != null) {
            mUnion.realNameAuth(activity, dhsdkCallback);
        } else {
            dhsdkCallback.onDHSDKResult(22, 1, "not init platform");
        }
    }

    @Override
    public void pay(final Activity activity, final DHPlatformPayInfo dhsdkPayInfo,
                    final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        if (mUnion != null) {
            mUnion.pay(activity, dhsdkPayInfo, dhsdkCallback);
        } else {
            dhsdkCallback.onDHSDKResult(2, 1, "init fail");
        }
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        Log.d("logout");
        isLogout = true;
        CacheManager.put(KEY_DHLOGOUT, "true");
        if (mUnion != null) {
            mUnion.logout(mActivity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    Log.d("DHPlatform2dhunion logout callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                    hideFloatBallAfterLogout(requestCode, resultCode);
                    Log.d("mDhsdkCallback " + String.valueOf(dhsdkCallback));
                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            });
        } else {
            dhsdkCallback.onDHSDKResult(4, 1, "init fail");
        }

    }

    /**
     * Hides the ball only when the user center is enabled and the backend reported request 4 with
     * result 0. Uses the stored activity, which logout has just set.
     */
    private void hideFloatBallAfterLogout(int req, int code) {
        if (showCenter() && req == 4 && code == 0) {
            FloatViewManager.getInstance(this.mActivity).hide();
        }
    }

    @Override
    public void openUserCenter(Activity activity) {
        switch (mMode) {
            case OVERSEA:
                ChannelLoginFactory.getUnion("dh").openUserCenter(activity);
                break;
            case DOMESTIC:
                ChannelLoginFactory.getUnion("dianhun").openUserCenter(activity);
                break;
        }
    }

    @Override
    public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        if (mUnion != null) {
            mUnion.exit(activity, dhsdkCallback);
        } else {
            dhsdkCallback.onDHSDKResult(3, 0, "exit game");
        }
    }

    @Override
    public void showFloat(Activity activity) {
        if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin() && !isPureGuestLogin()) {
            FloatViewManager.getInstance(activity).show(activity);
        }
    }

    /**
     * Guest results written by updateGuestLoginResult carry "LoginType_Quick_Visitor", so the ball
     * stays hidden for them until a link replaces the stored login type.
     */
    private boolean isPureGuestLogin() {
        return DHPlatform.getInstance().getSDKCfg().getLoginResult().logintype.equals("LoginType_Quick_Visitor");
    }

    @Override
    public void hideFloat(Activity activity) {
        if (showCenter()) {
            FloatViewManager.getInstance(activity).hide();
        }
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skuIds, final IDHSDKCallback dhsdkCallback) {
        if (mUnion != null) {
            mUnion.querySkus(activity, skuIds, dhsdkCallback);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mUnion != null) {
            mUnion.onActivityResult(activity, requestCode, resultCode, data);
        } else {
            Log.d("mUnion is null");
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (mUnion != null) {
            mUnion.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mUnion != null) {
            mUnion.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (mUnion != null) {
            mUnion.onBackPressed(activity);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (mUnion != null) {
            mUnion.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mUnion != null) {
            mUnion.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mUnion != null) {
            mUnion.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mUnion != null) {
            mUnion.onResume(activity);
        }
        showFloat(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (mUnion != null) {
            mUnion.onPause(activity);
        }
        hideFloat(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (mUnion != null) {
            mUnion.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mUnion != null) {
            mUnion.onDestroy(activity);
        }
        if (mLoginResult != null) {
            mLoginResult.clear();
        }
        mLoginResult = null;
        // Only the in-memory flag is reset. The cached "dhLogoutState" value stays, so the next
        // init reloads whatever logout last stored.
        isLogout = false;
        mActivity = null;
        mUnion = null;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return mCallback;
    }

    /**
     * Shows the registration dialog for the uid from the failed check response. On request 1 with
     * result 0 it fills the shared login object from that response. A guest login type puts uname
     * into mobileinfo and uid into guestid; other types put them into account and accountid.
     * Example: uid 1001, uname "abc", logintype "LoginType_Quick_Visitor" gives guestid "1001" and
     * mobileinfo "abc". This path does not save the result through ChannelLoginFactory or set
     * channelType and timestamp.
     */
    private void ssoRegisterAndLogin(final Activity activity, final IDHSDKCallback dhsdkCallback, final String strMsg, final JSONObject jobj) {
        checkRegistration(activity, "" + jobj.optInt("uid"), new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                String dhLoginRes = "DHPlatform2dhunion ssoRegisterAndLogin";
                Log.d(dhLoginRes + " callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                if (requestCode == 1) {
                    if (resultCode == 0) {
                        mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
                        mLoginResult.clear();
                        mLoginResult.token = jobj.optString("token");
                        mLoginResult.sign = jobj.optString("sign", "");
                        mLoginResult.memo = jobj.optString("memo", "");
                        mLoginResult.region = jobj.optString("region", "");
                        String loginType = jobj.optString("logintype", "");
                        mLoginResult.logintype = loginType;
                        String accountid = jobj.optString("uid", "");
                        String account = jobj.optString("uname", "");
                        if (loginType.equals("LoginType_Quick_Visitor")) {
                            mLoginResult.mobileinfo = account;
                            mLoginResult.guestid = accountid;
                        } else {
                            mLoginResult.accountid = accountid;
                            mLoginResult.account = account;
                        }
                        dhsdkCallback.onDHSDKResult(1, 0, DHJsonUtils.toJson(mLoginResult));
                        // The caller is told first and the float ball is shown afterwards. For a
                        // guest login type the ball stays hidden because of isPureGuestLogin.
                        showFloat(activity);
                    } else {
                        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_signin_fail", activity));
                        dhsdkCallback.onDHSDKResult(1, 1, strMsg);
                    }
                }
            }
        });
    }

    @Override
    public void execExtended(Activity activity, String params, IDHSDKCallback dhsdkCallback) {
        try {
            JSONObject json = new JSONObject(params);
            String eventType = json.getString("event_type");
            if ("switchAccount".equals(eventType)) {
                switchAccount(activity, dhsdkCallback);
            }
        } catch (Exception e) {
            Log.e("DHPlatform2dhunion execExtended exception:" + e.toString());
        }
    }

    /**
     * Opens the sign-in dialog whatever the logout flag or auto-login setting says. It adds
     * channelType and runs mComplete the same way login's wrapper does, but does not clear the
     * logout flag or send "SDK_LOGIN" on success. Only request 1 results reach the caller.
     */
    private void switchAccount(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        final IDHSDKCallback callback = new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                String tag = DHPlatform2dhunion.class.getSimpleName();
                Log.d(tag + " switchAccount callback: {requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData + "}");
                String desResult = resultData;
                try {
                    JSONObject resultJson = new JSONObject(resultData);
                    if (!resultJson.has("channelType")) {
                        resultJson.put("channelType", "guest");
                        desResult = resultJson.toString();
                    }
                } catch (Exception e) {
                    Log.e("DHPlatform2dhunion switchAccount exception:" + e.toString());
                    try {
                        JSONObject retJson = new JSONObject();
                        retJson.put("channelType", "guest");
                        retJson.put("result", resultData);
                        desResult = retJson.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
                if (requestCode == 1) {
                    mComplete.onDHSDKResult(requestCode, resultCode, desResult);
                    dhsdkCallback.onDHSDKResult(requestCode, resultCode, desResult);
                }
            }
        };
        showSigninCrossDialog(mActivity, null, callback);
    }
}
