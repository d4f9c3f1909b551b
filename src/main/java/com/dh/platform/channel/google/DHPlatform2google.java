/*
 * Adapts Google Play services to the platform's channel interface, covering Google sign-in and
 * sign-out, purchase calls passed to DHGooglePay, and the in-app review flow. One eager singleton
 * holds the latest Activity and callback, and most entry points overwrite both before acting, so
 * asynchronous Google results go to whichever caller stored them last. Login depends on initLogin
 * having built signInOptions. login then signs out, launches the sign-in intent, and
 * onActivityResult hands the RC_SIGN_IN result to handleSignInResult. That method sends the
 * account data to the platform's loginWithChannel and relays its outcome, with failures routed
 * through callbackLoginFail.
 */
package com.dh.platform.channel.google;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.log.server.util.Base64;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.listener.LoginResultListener;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.ChannelLoginFactory;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DHPlatform2google extends IDHPlatformUnion {
    /**
     * Created eagerly, and the private constructor keeps this the only instance, so the fields
     * below are shared by every caller.
     */
    private static DHPlatform2google mDHPlatform2google = new DHPlatform2google();
    private static final String GOOGLE_COMMON_INVALID = " google is invald, install or update google service. \n";
    /**
     * Returned as the failure message when login finds Google Play services unavailable.
     */
    private static final String GOOGLE_LOGIN_INVALID = GOOGLE_COMMON_INVALID + "谷歌登录系统初始化失败，请检查如下情况：" + "\n" + "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）" + "\n" + " 2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）" + "\n" + " 3. 请检查代码工程是否配置谷歌参数 " + "\n" + "6. 请检查APK签名是否与提交给谷歌的APK相同 " + "\n" + "7. 请检查APK VersionCode是否与提交给谷歌的APK相同 " + "\n";
    private static final String GOOGLE_PAY_INVALID = GOOGLE_COMMON_INVALID + "谷歌支付系统初始化失败，请检查如下情况：" + "\n" + "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）" + "\n" + " 2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）" + "\n" + " 3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）" + "\n" + "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）" + "\n" + "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）" + "\n" + "6. 请检查APK签名是否与提交给谷歌的APK相同 " + "\n" + "7. 请检查APK VersionCode是否与提交给谷歌的APK相同 " + "\n" + "8. 请检查是否在谷歌后台正确配置了商品 " + "\n";
    /**
     * Reassigned by most entry points. Listeners on Google tasks read this field when they
     * complete, not when they were registered.
     */
    private IDHSDKCallback mCallback = null;
    private Activity mActivity;

    private ConcurrentHashMap<String, Long> orderMap = new ConcurrentHashMap<>();
    private GoogleSignInOptions signInOptions;
    /**
     * Only a result with this request code is handled in onActivityResult; other codes go to super
     * alone.
     */
    public static final int RC_SIGN_IN = 0x1010;
    private Handler handler = new Handler();

    public static DHPlatform2google getInstance() {
        return mDHPlatform2google;
    }

    @Override
    public String sdkVersion() {
        return "sdkplug2.1_googlebilling7.1.1_service18.0.0";
    }

    private DHPlatform2google() {
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-resolvable error it posts Play's
     * error notification, and a failure to show it is logged, not thrown. Every other code returns
     * false as well.
     */
    private boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e("checkPlayServices resultCode:" + resultCode);
            if (GoogleApiAvailability.getInstance()
                    .isUserResolvableError(resultCode)) {
                try {
                    GoogleApiAvailability.getInstance().showErrorNotification(activity, resultCode);
                } catch (Exception e) {
                    new DHException(e).log();
                }
            } else {
                Log.e("This device is not supported");
            }
            return false;
        }
        return true;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

    }

    /**
     * 退出Google
     */
    private void signOut() {
        // The client stays null until the first login, so a logout before any login reports
        // success at once.
        if (mGoogleSignInClient != null) {
            Log.d("google signOut");
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The task's outcome is not inspected, so logout always reports
                            // success once sign-out finishes.
                            mCallback.onDHSDKResult(4, 0, "loginout success");
                        }
                    });
        } else {
            Log.d("google default loginout success");
            mCallback.onDHSDKResult(4, 0, "loginout success");
        }
    }

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Needs mGoogleSignInClient, which only login assigns. The result comes back through
     * onActivityResult.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void setGameUserInfo(Activity activity, String dataType, DHPlatformGameUserInfo info) {
        Log.d("DHPlatform2google setGameUserInfo type:" + dataType);
        super.setGameUserInfo(activity, dataType, info);
        // On an SDK_LOGIN report, DHGooglePay's history-purchase query also runs. Other data types
        // only reach super.
        if (dataType.equals("SDK_LOGIN")) {
            DHGooglePay.queryHistoryPurchaseByLogin(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    @Override
    public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
        super.pay(activity, payInfo, callback);

    }

    @Override
    public void initPay(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;
        DHGooglePay.initPay(activity);
        // Reports "init ok" as soon as DHGooglePay.initPay returns, without waiting on any billing
        // connection.
        mCallback.onDHSDKResult(0, 0, "init ok");
    }

    /**
     * Must run before login, because login builds its client from signInOptions. The options ask for an ID
     * token for the configured server client id, plus the email.
     */
    @Override
    public void initLogin(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;
        // The server client id comes from the framework config. The ID token requested below is
        // issued for that id and is later sent to the platform server.
        String webClientId = DHFramework.getInstance().getConf(mActivity).DATA.getString("GOOGLE_SERVER_CLIENTID");
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        // On Android 13 and later the notification permission is asked for at most once per
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            String notifystr = CacheManager.getString(permission);
            if (notifystr.equals("pass")) {
                Log.d("Notification pass");
            } else {
                // The flag is stored before the request is made, so a user who denies it is not
                // prompted again on later logins.
                CacheManager.put(permission, "pass");
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean isNotificationEnabled = notificationManager.areNotificationsEnabled();
                if (isNotificationEnabled) {
                    Log.d("Notification allow");
                } else {
                    Log.d("Notification request");
                    String[] permissions = {permission};
                    ActivityCompat.requestPermissions(activity, permissions, 0x6521339f);
                }
            }
        }

    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> mSkuIds, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        DHGooglePay.querySkus(mSkuIds, callback);
    }


    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;

        // The client is rebuilt on every login from the options prepared in initLogin.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

        if (!checkPlayServices(activity)) {
            if (callback != null)
                callback.onDHSDKResult(1, 1, GOOGLE_LOGIN_INVALID);
            return;
        }

        // Signing out first drops the remembered account, so each login goes through a fresh
        // sign-in instead of silently reusing the last one.
        if (mGoogleSignInClient != null) {
            Log.d("google signOut first");
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Sign-in starts after sign-out completes, whatever its result.
                            signIn();
                        }
                    });
        } else {
            Log.d("google default loginout success");
            signIn();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        Log.d("google onActivityResult " + requestCode + " " + resultCode + " ");
        if (requestCode == RC_SIGN_IN) {
            // A missing result is handled as code 12501, which callbackLoginFail turns into a
            // cancel.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {// 无结果返回，视为用户取消
                callbackLoginFail("12501", "");
                return;
            }
            handleSignInResult(result);
        }
    }

    /**
     * Builds the ext JSON with the email, the Google id, the device MD5, the Base64 ID token, the
     * local IP, and the URL-encoded name and photo (empty when absent). It then logs in through
     * the channel id from config. Returns a readable summary, or an empty string on failure. The
     * one caller here ignores it.
     */
    String handleSignInResult(GoogleSignInResult result) {
        String strLoginResult = "";
        Status status = result.getStatus();
        if (null != status && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            strLoginResult = "登录成功" + "用户名为：" + account.getDisplayName() + "  邮箱为：" + account.getEmail() + " 头像地址为：" + account.getPhotoUrl() + " Id为：" + account.getId() + " GrantedScopes为：" + account.getGrantedScopes();
            Log.d("google login result:" + strLoginResult);

            JsonObject ext = new JsonObject();
            ext.addProperty("googleaccount", account.getEmail());//邮箱
            ext.addProperty("googleid", account.getId());
            ext.addProperty("imei", DHDeviceUtils.getDeviceMD5(mActivity));
            String idToken = account.getIdToken();
            // The ID token's bytes are taken with the platform default charset before Base64
            // encoding.
            String token = Base64.encode(idToken.getBytes());
            ext.addProperty("googletoken", token);
            ext.addProperty("ip", DHDeviceUtils.getLocalHostIp());

            Uri photoUri = account.getPhotoUrl();
            String name = account.getDisplayName();

            try {
                // If encoding throws, the error is only logged and the properties not yet added
                // are left out of ext.
                ext.addProperty("name", !TextUtils.isEmpty(name) ? URLEncoder.encode(name, "utf-8") : "");
                ext.addProperty("photo", photoUri != null ? URLEncoder.encode(photoUri.toString(), "utf-8") : "");
            } catch (UnsupportedEncodingException e) {
                new DHException(e).log();
            }

            int channel_id = DHFramework.getInstance().getConf(mActivity).DATA.getInt("GOOGLE_CHANNELID");

            DHPlatform.getInstance().getSDKCfg().loginWithChannel(mActivity, channel_id, "", ext, new LoginResultListener() {

                @Override
                public void onResult(DHPlatformLoginResult result) {
                    Gson gson = new Gson();
                    String strLoginData;
                    try {
                        // Serializing the result and recording the login both happen before the
                        // success callback. An exception in either is turned into a login failure
                        // instead.
                        strLoginData = gson.toJson(result);
                        ChannelLoginFactory.recordLogin(mActivity, 1);
                    } catch (Exception e) {
                        new DHException(e).log();
                        callbackLoginFail("", e.toString());
                        return;
                    }
                    if (mCallback != null) {
                        mCallback.onDHSDKResult(1, 0, strLoginData);
                    }
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    callbackLoginFail("" + code, errorMsg);
                }
            });

        } else {
            // The raw status code is passed on. A code of 12501 becomes a cancel in
            // callbackLoginFail.
            int code = result.getStatus().getStatusCode();
            String errorMsg = result.getStatus().toString();
            Log.d("google login fail, status: " + errorMsg);
            callbackLoginFail("" + code, errorMsg);
        }

        return strLoginResult;
    }

    /**
     * For code "12501" the bean carries only isCancel "true", with no error code or message. For
     * any other code, for example "8", it carries errCode "8" and the given message. The channel
     * type is always "google". Nothing is sent when mCallback is null, such as after onDestroy.
     */
    private void callbackLoginFail(String code, String errorMsg) {
        SDKCallbackBean bean = new SDKCallbackBean();
        if ("12501".equals(code)) {// 用户取消
            bean.setIsCancel("true");
        } else {
            bean.setErrCode("" + code);
            bean.setErrMsg(errorMsg);
        }
        bean.setChannelType("google");
        String strResultData = new Gson().toJson(bean);
        if (mCallback != null)
            mCallback.onDHSDKResult(1, 1, strResultData);
    }


    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        DHGooglePay.startPay(activity, payInfo, callback);
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        signOut();
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        // Reports exit immediately; no Google session or billing state is touched.
        callback.onDHSDKResult(3, 0, "exit google");
    }

    @Override
    public void onDestroy(Activity activity) {
        // After this, login results that arrive late reach callbackLoginFail or the success path
        // with a null callback and are dropped.
        mCallback = null;
        mActivity = null;
        DHGooglePay.release();
    }

    @Override
    public void execExtended(Activity activity, String type, IDHSDKCallback callback) {
        // The type argument is not read, so every extended call starts the review request.
        mActivity = activity;
        //google 评价
        Log.d("request review ");
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                Log.d("request review flow finish");
                // A failed task is treated like a null ReviewInfo and reported as a failure.
                ReviewInfo reviewInfo = task.isSuccessful() ? task.getResult() : null;
                if (reviewInfo == null) {
                    Log.d("request review info is null");
                    if (callback != null) {
                        callback.onDHSDKResult(40, 1, "获取评价信息失败");
                    }
                } else {
                    showReviewFlow(activity, callback, manager, reviewInfo);
                }
            }
        });
    }

    /**
     * The launch is posted to the UI thread. When activity is null nothing runs and the callback
     * is never called.
     */
    private void showReviewFlow(Activity activity, IDHSDKCallback callback, ReviewManager manager, ReviewInfo reviewInfo) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("request review Complete");
                            if (callback != null) {
                                // Success is reported whenever the flow completes. The task result
                                // is not checked.
                                callback.onDHSDKResult(40, 0, "success");
                            }
                        }
                    });
                }
            });
        }
    }
}
