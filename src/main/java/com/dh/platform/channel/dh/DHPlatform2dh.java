/*
 * Adapts one SDK platform to several channel unions: `init` reads manifest settings into login and
 * pay type lists and starts each matching union, and later calls route login, logout, pay, SKU
 * queries, user info, lifecycle events and exit to a union that `ChannelLoginFactory` looks up by
 * channel name. Every public entry point overwrites `mActivity` and `mDhsdkCallback`, so results
 * reach the callback of the most recent call. `mCurrentUnion` holds whichever union was last
 * picked, and lifecycle events go to it. Request codes in results are 1 login, 2 pay, 3 exit, 4
 * logout and 20 SKU query, with result code 0 for success and 1 for failure. `init` should run
 * first: without it `logintype` stays null, and login with no history type fails.
 */
package com.dh.platform.channel.dh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.login.ChannelTypes;
import com.dh.platform.channel.dh.entities.DHSigninInit;
import com.dh.platform.channel.dh.ui.DHPayListFragment;
import com.dh.platform.channel.dh.ui.DHSigninCrossDialog;
import com.dh.platform.channel.dh.ui.DHSigninHistoryDialog;
import com.dh.platform.channel.dh.widget.WebViewActivity;
import com.dh.platform.entities.DHOverseaPayInfo;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.platform.widget.floatball.FloatBall;
import com.dh.server.DHUrl;

import java.util.ArrayList;
import java.util.Comparator;

public class DHPlatform2dh extends IDHPlatformUnion {

    /**
     * Eager singleton built when the class loads; the private constructor keeps `getInstance` the
     * single way to reach it.
     */
    private static DHPlatform2dh mDHPlatform2Dh = new DHPlatform2dh();

    /**
     * Activity and callback from the latest public call; `onDestroy` sets both to null.
     */
    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;
    /**
     * Built on the first chooser display and reused, so it keeps the `logintype` and `hasGuest` of
     * that moment until `onDestroy` drops it.
     */
    private DHSigninCrossDialog mCrossDialog;

    /**
     * Set from the manifest key `dh_guest` (default true) or set true when the server list
     * mentions "guest"; the server path never sets it back to false.
     */
    public boolean hasGuest;
    /**
     * Login type codes as strings; null until `init` fills it.
     */
    public String[] logintype;
    /**
     * Pay entries, each a numeric channel code or a channel name; `init` replaces this default of
     * "1".
     */
    public String[] paytype = {"1"};

    /**
     * From the manifest key `dh_center`, default true; `showCenter()` also requires the channel
     * name "dh".
     */
    private boolean showCenter = true;
    private String channel = "";//用来判断是否显示浮球

    private DHPlatform2dh() {

    }

    public static DHPlatform2dh getInstance() {
        return mDHPlatform2Dh;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return mDhsdkCallback;
    }

    /**
     * Union chosen last by login, logout, pay, `querySkus`, `setGameUserInfo` or `updateUnion`;
     * each lifecycle method forwards to it when it is non-null.
     */
    public IDHPlatformUnion mCurrentUnion;

    @Override
    public String sdkVersion() {
        return "2023.07.03";
    }

    @Override
    public void updateUnion(IDHPlatformUnion dhUnion) {
        mCurrentUnion = dhUnion;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;

        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
        String payToken = bundle.getString("dh_eventName");
        Log.e("测试adjust paytoken:" + payToken);
        showCenter = bundle.getBoolean("dh_center", true);
        channel = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");

        // Local settings are applied before the server request, so login and pay channels are
        // ready as soon as `init` returns; the fetched config is only passed to `saveInitInfo` and
        // does not change the lists in this call.
        initLoginTypeFromLocal(bundle);
        initPayTypeFromLocal(bundle);
        int appId = bundle.getInt("dh_appId");
        fetchLoginType(appId);
        if (showCenter()) {
            FloatBall.getInstance(mActivity).init(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserCenter(mActivity);
                }
            });
        }
        // Success is reported at once, before the config request finishes.
        callback.onDHSDKResult(0, 0, "init ok");
    }

    private void fetchLoginType(final int appId) {
        Log.i("use config url : " + DHUrl.appDomesticUrl(mActivity));
        // The response is parsed into `DHSigninInit` and saved under this app id; an unparsable
        // body is ignored, and failures go only to the base callback.
        DHHttpUtils.get(mActivity, DHUrl.appCfgUrl(mActivity), null, new DHHttpCallBack<String>(mActivity,false,false) {
            @Override
            public void onSuccess(String strData) {
                super.onSuccess(strData);
                DHSigninInit signinInit = DHJsonUtils.fromJson(strData, DHSigninInit.class);
                if (signinInit != null) {
                    signinInit.saveInitInfo(DHPlatform2dh.this.mActivity, appId);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        }, 3, 1);
    }

    /**
     * A string value is read first; if it is empty, the value is read as an int, and a missing key
     * becomes "1". Example: "1 | 3" loses its spaces, becomes "1|3" and splits into {"1","3"}; an
     * int 5 becomes {"5"}.
     */
    private void initPayTypeFromLocal(Bundle bundle) {
        String payType = bundle.getString("dh_payType");
        if (TextUtils.isEmpty(payType)) {
            payType = String.valueOf(bundle.getInt("dh_payType"));
            if (!bundle.containsKey("dh_payType")) {
                payType = "1";
            }
        }
        payType = payType.replace(" ", "").trim();
        if (payType.contains("|")) {
            paytype = payType.split("\\|");
        } else {
            paytype = new String[]{payType};
        }
        initPay();
    }

    /**
     * Only the first pay entry is started. A numeric entry is turned into a channel name by
     * `ChannelType`; a non-numeric one makes `Integer.valueOf` throw, and the catch uses the text
     * itself as the name. With no entries the name stays "google".
     */
    private void initPay() {
        Log.d("initPay");
        IDHPlatformUnion dhUnion;
        String payChannel = "google";
        if (paytype.length > 0) {
            try {
                int payType = Integer.valueOf(paytype[0]);
                ChannelTypes.ChannelType channelType = new ChannelTypes.ChannelType(payType);
                payChannel = channelType.getChannel();
            } catch (Exception e) {
                e.printStackTrace();
                payChannel = paytype[0];
            }
            Log.d("init pay : " + payChannel);
        } else {
            Log.e("未配置支付方式");
        }
        // No registered union for the name means no pay init and no error report.
        dhUnion = ChannelLoginFactory.getUnion(payChannel);
        if (dhUnion != null) {
            dhUnion.initPay(mActivity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String result) {
                    Log.d("initPay-onDHSDKResult, requestCode:" + requestCode
                            + ", resultCode:" + resultCode + ", resultData:" + result);
                }
            });
        }
    }

    /**
     * The argument is a JSON array of channel names. The "guest" test is a plain substring check
     * on the raw text. Each name is mapped to a login code, and -2 marks an unknown name, which is
     * dropped. So three names with one unknown give a two-entry `logintype`.
     */
    private synchronized void initLoginTypeFromServer(String loginChannels) {
        Log.d("loginChannels: " + loginChannels);
        if(loginChannels.contains("guest")){//获取到游客登录选项，登录dialog会加上游客登陆功能
            hasGuest = true;
        }
        String[] logins = DHJsonUtils.fromJson(loginChannels, String[].class);
        int loginType;
        ArrayList<String> loginTypeList = new ArrayList<>();
        ChannelTypes.LoginTypeChannel loginTypes = new ChannelTypes.LoginTypeChannel();
        for (String channel : logins) {
            loginType = loginTypes.getLoginType(channel);
            if (-2 != loginType) {
                loginTypeList.add(loginType + "");
            }
        }
        logintype = new String[loginTypeList.size()];
        // `toArray` fills the presized array and returns it.
        logintype = loginTypeList.toArray(logintype);
        initLoginChannels();
    }

    private void initLoginTypeFromLocal(Bundle bundle) {
        //尝试从磁盘读取登陆方式
        String loginChannels = DHSigninCfg.queryOauthValue(mActivity);
        //如果磁盘中没有服务器下发的登陆方式，则使用清单配置，否则使用服务器下发的登陆方式
        if (DHTextUtils.isEmpty(loginChannels)) {
            hasGuest = bundle.getBoolean("dh_guest", true);
            String strLoginType = bundle.getString("dh_signinType");
            if (TextUtils.isEmpty(strLoginType)) {
                // Fallback for a manifest that stores the value as an int; `Bundle.getInt` gives 0
                // for an absent key, so the text becomes "0".
                strLoginType = bundle.getInt("dh_signinType") + "";
            }
            if (TextUtils.isEmpty(strLoginType)) {
                Log.e("清单dh_signinType 未配置任何登录方式");
            }
            Log.d("logintype: " + strLoginType);
            // "1|2" gives {"1","2"}; a value without a bar becomes a one-entry array.
            if (strLoginType.contains("|")) {
                logintype = strLoginType.split("\\|");
            } else {
                logintype = new String[]{strLoginType};
            }
            initLoginChannels();
        } else {
            initLoginTypeFromServer(loginChannels);
        }
    }

    /**
     * Starts login init on each union found for a type; types with no union are skipped. An empty
     * list reports failure with request code 0.
     */
    private void initLoginChannels() {
        IDHPlatformUnion union;
        if (logintype.length > 0) {
            for (String type : logintype) {
                union = ChannelTypes.getUnionByLoginType(type);
                if (union != null) {
                    union.initLogin(mActivity, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String result) {
                            Log.d("initLogin-onDHSDKResult, requestCode:" + requestCode
                                    + ", resultCode:" + resultCode + ", resultData:" + result);
                        }
                    });
                }
            }
        } else { //配置错误, 未设置登陆方式
            callbackFail(0, "no logintype defined");
        }
    }

    /**
     * Success always carries result code 0; a null callback is only logged.
     */
    private void callbackOk(int req, String result) {
        Log.d("callbackOk, request:" + req + ", result:" + result);
        if (mDhsdkCallback != null) {
            Log.d("mDhsdkCallback " + mDhsdkCallback.toString());
            mDhsdkCallback.onDHSDKResult(req, 0, result);
        } else {
            Log.d("mDhsdkCallback is null");
        }
    }

    /**
     * Failure always carries result code 1; a null callback is only logged.
     */
    private void callbackFail(int req, String result) {
        Log.d("callbackFail, request:" + req + ", result:" + result);
        if (mDhsdkCallback != null) {
            mDhsdkCallback.onDHSDKResult(req, 1, result);
        } else {
            Log.d("mDhsdkCallback is null");
        }
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        // -2 means no earlier login was recorded. Any other value goes straight to that channel
        // through the history dialog.
        int loginType = ChannelLoginFactory.getHistoryType(activity);
        if (-2 != loginType) {
            singleLogin(loginType);
        } else {//如果没有历史登录方式, 显示登录方式选择框
            // With no history and no login types, there is nothing to offer, so login fails with
            // code 1.
            if (logintype != null && logintype.length != 0) {
                showSigninCrossDialog();
            } else {
                callbackFail(1, "no logintype defined");
            }
        }
    }

    private void showSigninCrossDialog() {
        Log.d("showSigninCrossDialog->hasGuest:" + hasGuest);
        Log.d("showSigninCrossDialog->logintype:" + logintype);
        if (mCrossDialog == null) {
            mCrossDialog = DHSigninCrossDialog.newInstance(logintype, hasGuest);
        }
        // The listener is set again on each display; it shows the float ball on success and passes
        // every result to the stored callback.
        mCrossDialog.setDHSDKCallback(1, new IDHSDKCallback() {

            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String result) {
                showFloatBallAfterLogin(requestCode, resultCode);
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(requestCode, resultCode, result);
                }
            }
        });

        mCrossDialog.showDialog(mActivity, "dh_cross_dialog");
    }

    private void singleLogin(final int loginType) {
        // The history type is turned into a union; if none exists, login fails without showing a
        // dialog.
        mCurrentUnion = getLoginUnion(loginType);
        if (mCurrentUnion != null) {
            DHSigninHistoryDialog dialog = DHSigninHistoryDialog.newInstance(loginType);
            dialog.setDHSDKCallback(1, new IDHSDKCallback() {

                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String result) {
                    showFloatBallAfterLogin(requestCode, resultCode);
                    // On success the result goes to the caller. On any other result the chooser
                    // opens, so the user can pick another login method instead of getting an
                    // error.
                    if (resultCode == 0) {
                        if (mDhsdkCallback != null) {
                            mDhsdkCallback.onDHSDKResult(requestCode, resultCode,  result);
                        }
                    } else {
                        showSigninCrossDialog();
                    }
                }
            });
            dialog.showDialog(mActivity, "dh_history_dialog");
        } else {
            callbackFail(1, "fail to init platform");
        }
    }

    private void showFloatBallAfterLogin(int requestCode, int resultCode) {
        // The ball is shown only for a successful login, that is request 1 with result 0.
        if (showCenter() && requestCode == 1 && resultCode == 0) {
            FloatBall.getInstance(mActivity).show(mActivity);
        }
    }

    private void hideFloatBallAfterLogout(int requestCode, int resultCode) {
        // The ball is hidden only for a successful logout, that is request 4 with result 0.
        if (showCenter() && requestCode == 4 && resultCode == 0) {
            FloatBall.getInstance(mActivity).hide();
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        Log.d("DHUnion get pay type");
        payOld(activity, payInfo, callback);

    }

    /**
     * Branches on the pay list: null or empty fails with request 2. More than one entry opens a
     * chooser, but only when the plugin version is at least 1.14. A single entry pays directly.
     * Example: "1|3" with plugin 1.14 shows the list; with 1.13 it fails.
     */
    private void payOld(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        if (paytype == null) {
            callback.onDHSDKResult(2, 1, "no paytype defined");
        } else if (paytype.length > 1) {
            float pluginVersion = DHPlatform.getInstance().pluginVersion();
            if (pluginVersion >= 1.14f) {
                showPayList(activity, payInfo, this.paytype, null, callback);
            } else {
                callbackFail(2, "pay list needs plugin 1.14");
            }

        } else if(paytype.length == 1) {
            singlePay(payInfo);
        }else {
            if(callback != null){
                callback.onDHSDKResult(2,1,"no paytype defined");
            }
        }
    }

    public class ComparatorPayItem implements Comparator<DHOverseaPayInfo.PayItem> {
        @Override
        public int compare(DHOverseaPayInfo.PayItem lhs, DHOverseaPayInfo.PayItem rhs) {
            return lhs.sort - rhs.sort;
        }
    }

    /**
     * 使用第一个支付方式查询商品
     */
    @Override
    public void querySkus(Activity activity, ArrayList<String> skusList, final IDHSDKCallback callback) {
        // Like initPay, the first pay type is a numeric code or a channel name.
        mCurrentUnion = getPayUnion(paytype[0]);
        // `querySkus` does not store the activity or callback; a missing union reports request 20,
        // result 1 to the callback passed in.
        if (mCurrentUnion != null) {
            mCurrentUnion.querySkus(activity, skusList,callback);
        } else {
            callback.onDHSDKResult(20, 1, "fail to init platform");
        }
    }

    /**
     * 使用支付列表
     */
    private void showPayList(Activity activity, DHPlatformPayInfo payInfo, String[] payList, DHOverseaPayInfo dhOverseaPayInfo, IDHSDKCallback callback) {
        DHPayListFragment fragment = DHPayListFragment.newInstance(payList);
        // When `newInstance` returns null, nothing is shown and the callback is not called.
        if (fragment == null) {
            return;
        }
        fragment.setPayInfo(payInfo);
        fragment.setCallback(callback);
        fragment.setOPayInfo(dhOverseaPayInfo);
        fragment.showDialog(activity);
    }

    private void singlePay(DHPlatformPayInfo payInfo) {
        // Uses the first pay entry; the union reports to the callback stored by `pay`.
        mCurrentUnion = getPayUnion(paytype[0]);
        if (mCurrentUnion != null) {
            mCurrentUnion.pay(mActivity, payInfo, mDhsdkCallback);
        } else {
            callbackFail(2, "fail to init platform");
        }
    }

    /**
     * A numeric pay code goes to a channel name, as in initPay; any other is the channel name. The
     * result may be null when no union is registered for that name.
     */
    private IDHPlatformUnion getPayUnion(String channel) {
        String name = channel;
        try {
            ChannelTypes.ChannelType paychannel = new ChannelTypes.ChannelType(Integer.valueOf(channel));
            name = paychannel.getChannel();
        } catch (NumberFormatException e) {
            // not a number: the channel name itself
        }
        return ChannelLoginFactory.getUnion(name);
    }

    @Override
    public void setGameUserInfo(Activity activity, String requestCode, DHPlatformGameUserInfo userInfo) {
        // Skipped when no pay entry exists or no union matches the first one.
        if (paytype.length > 0) {
            mCurrentUnion = getPayUnion(paytype[0]);
            if (mCurrentUnion != null) {
                mCurrentUnion.setGameUserInfo(activity, requestCode, userInfo);
            }
        }
    }


    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;
        // Logout follows the recorded login channel; with no record, local state is cleared and
        // success is reported without calling any union.
        int loginType = ChannelLoginFactory.getHistoryType(activity);
        if (-2 != loginType) {
            singleLogout(loginType);
        } else {//如果没有loginType, 默认调用登出回调
            hideFloatBallAfterLogout(4, 0);
            // Resetting the history to -2 makes the next login open the chooser.
            ChannelLoginFactory.saveHistoryType(mActivity, -2);
            DHPlatform.getInstance().getSDKCfg().clearLoginState();
            callbackOk(4, "logout success");
        }
    }

    /**
     * Wraps a union's logout result. On success it clears login state, resets the history and
     * hides the ball, then reports request 4 whatever code the union sent. Any failure becomes a
     * fixed message.
     */
    private class LogoutCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String result) {
            if (resultCode == 0) {
                DHPlatform.getInstance().getSDKCfg().clearLoginState();
                ChannelLoginFactory.saveHistoryType(mActivity, -2);
                hideFloatBallAfterLogout(requestCode, resultCode);
                callbackOk(4, result);
            } else {
                callbackFail(4, "logout failed, pleas retry");
            }
        }
    }

    private void singleLogout(int loginType) {
        LogoutCallback logoutCallback = new LogoutCallback();
        mCurrentUnion = getLoginUnion(loginType);
        if (mCurrentUnion != null) {
            mCurrentUnion.logout(mActivity, logoutCallback);
        } else {
            callbackFail(4, "fail to init platform");
        }
    }

    /**
     * Login code to channel name to union; the result may be null when no union is registered for
     * that name.
     */
    private IDHPlatformUnion getLoginUnion(int loginType) {
        ChannelTypes.LoginTypeChannel signinType = new ChannelTypes.LoginTypeChannel(loginType);
        String name = signinType.getChannel();
        return ChannelLoginFactory.getUnion(name);
    }


    /**
     * Lifecycle calls reach only the current union; before any union is chosen they do nothing.
     */
    @Override
    public void onCreate(Activity activity) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onCreate(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onStart(activity);
        }
    }


    /**
     * 仅 dh 渠道且已登录时显示自己的浮球
     */
    @Override
    public void onResume(Activity activity) {
        showFloat(activity);
        if (mCurrentUnion != null) {
            mCurrentUnion.onResume(activity);
        }
    }

    @Override
    public void showFloat(Activity activity) {
        // The ball appears on resume only when the center is enabled and the SDK config reports a
        // login.
        if (showCenter() && DHPlatform.getInstance().getSDKCfg().isLogin()) {
            FloatBall.getInstance(activity).show(activity);
        }
    }

    /**
     * 仅 dh 渠道隐藏自己的浮球
     */
    @Override
    public void onPause(Activity activity) {
        hideFloat(activity);
        if (mCurrentUnion != null) {
            mCurrentUnion.onPause(activity);
        }
    }

    @Override
    public void hideFloat(Activity activity) {
        if (showCenter()) {
            FloatBall.getInstance(activity).hide();
        }
    }

    private boolean showCenter() {
        // Needs both `dh_center` true and channel name exactly "dh". Example: `dh_center` true
        // with channel "abc" gives false, so no ball is built, shown or hidden.
        return showCenter && "dh".equals(channel);
    }

    @Override
    public void onStop(Activity activity) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onStop(activity);
        }
    }


    @Override
    public void onDestroy(Activity activity) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onDestroy(activity);
        }
        // References are dropped, but `mCurrentUnion`, `logintype`, `paytype` and `channel` stay.
        // `showCenter` returns to its default until the next `init` reads it again.
        mActivity = null;
        mDhsdkCallback = null;
        mCrossDialog = null;

        showCenter = true;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentUnion != null) {
            mCurrentUnion.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * Login state is cleared before the union is asked to exit. Results go to `mDhsdkCallback`,
     * which `exit` sets first. Request 3 is normalised to result 0 or 1, and other request codes
     * pass through unchanged. With no union, the exit is reported as success right away.
     */
    void doExit() {
        //先清除登录状态
        DHPlatform.getInstance().getSDKCfg().clearLoginState();
        if (mCurrentUnion != null) {
            mCurrentUnion.exit(mActivity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int reqCode, int resultCode, String data) {
                    Log.d("onExitCallback: " + reqCode + "," + resultCode + "," + data);
                    if (reqCode == 3) {
                        if (resultCode == 0) {
                            DHPlatform.getInstance().getSDKCfg().clearLoginState();
                            mDhsdkCallback.onDHSDKResult(3, 0, data);
                        } else {
                            mDhsdkCallback.onDHSDKResult(3, 1, data);
                        }
                    } else {
                        mDhsdkCallback.onDHSDKResult(reqCode, resultCode, data);
                    }
                }
            });
        } else {
            mDhsdkCallback.onDHSDKResult(3, 0, "exit game");
        }

    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mDhsdkCallback = callback;

        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;

        // `dh_use_exit_dialog` defaults to false, so exit goes straight to `doExit` unless the
        // manifest asks for confirmation.
        final boolean useExitDialog = bundle.getBoolean("dh_use_exit_dialog", false);
        if (useExitDialog) {
            Log.d("use exit dialog");
            AlertDialog.Builder ad = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            ad.setTitle("Are you sure you want to quit the game");
            // The dialog cannot be cancelled, so it closes only through "yes", which exits, or
            // "no", which reports request 3, result 1 to the callback passed to `exit`.
            ad.setCancelable(false);
            ad.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int i) {
                    dialog.dismiss();
                    doExit();
                }
            });
            ad.setNegativeButton("no", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                    callback.onDHSDKResult(3, 1, "exit game");
                    dialog.dismiss();
                }
            });
            ad.create().show();
        } else {
            Log.d("do not use exit dialog");
            doExit();
        }

    }

    @Override
    public void openUserCenter(Activity activity) {
        // Opens the user center page in `WebViewActivity`, passing the URL under the extra key
        // `dh_web_url`; the float ball click also comes here.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("dh_web_url", DHUrl.userCenterUrl(activity));
        activity.startActivity(intent);
    }
}
