/*
 * Logs a user in through Facebook and verifies that login with the platform server, reporting each
 * outcome as JSON through the union SDK callback interface. A fresh Facebook login result, or a
 * still-valid current access token, goes to loginCheck. loginCheck fetches the Graph profile,
 * builds a payload and passes it to the platform's channelLogin. A single shared instance keeps
 * the latest Activity and callback, which every entry point overwrites, so results reach whoever
 * called last. initLogin must run before login because it creates the static managers, and the
 * host must forward onActivityResult so Facebook results arrive. exec reuses login, then reads the
 * Graph friends edge and sends the friend ids to the platform server.
 */
package com.dh.platform.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.DHLoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.ChannelLoginFactory;
import com.dh.share.channel.facebook.ui.FBLoginFragment;
import com.dh.server.DHUrl;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2facebook extends IDHPlatformUnion {

    /**
     * Static managers created by doInit and set back to null by onDestroy, so login and logout
     * depend on initLogin having run since the last destroy.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    /**
     * The only instance is created eagerly and the constructor is private, so all callers share
     * one mCallback and mContext.
     */
    private static DHPlatform2facebook mDHPlatform2facebook = new DHPlatform2facebook();
    /**
     * Overwritten by login, logout, exit, initLogin and loginCheck; the Facebook callbacks
     * registered in doInit read it when they fire, not when they are registered.
     */
    private IDHSDKCallback mCallback;
    private Activity mContext;
    /**
     * Copied into every result JSON so the receiver can tell which channel produced it.
     */
    private final String channelType = "facebook";
    private DHPlatform2facebook() {
    }
    public static DHPlatform2facebook getInstance() {
        return mDHPlatform2facebook;
    }

    public CallbackManager getCallbackMgr() {
        return callbackManager;
    }

    public LoginManager getLoginMgr() {
        return loginManager;
    }

    @Override
    public String sdkVersion() {
        return "18.0.3";
    }

    /**
     * Does nothing here; all Facebook setup happens in initLogin.
     */
    @Override
    public void init(Activity act, IDHSDKCallback cb) {

    }

    @Override
    public void initLogin(Activity act, IDHSDKCallback cb) {
        mCallback = cb;
        mContext = act;
        // The KeyHash helper is given the app package name before setup; callbackFail later puts
        // KeyHash.hs into every failure result.
        KeyHash.getKeyHash(mContext,mContext.getApplication().getPackageName());
        doInit();
    }

    /**
     * Each call makes a new CallbackManager and registers it on the LoginManager singleton, and
     * onActivityResult forwards only to the newest one.
     */
    public void doInit() {
        // Create a callbackManager to handle the login responses.
        callbackManager = CallbackManager.Factory.create();

        loginManager = LoginManager.getInstance();

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // Passing mCallback keeps the same receiver, because loginCheck overwrites
                // mCallback with the callback it is given.
                loginCheck(accessToken, mCallback);
            }

            @Override
            public void onCancel() {
                if (mCallback != null) {
                    SDKCallbackBean callbackBean = new SDKCallbackBean();
                    // A cancel is sent as request 1, result 1, the same codes as a failure, so
                    // receivers can tell the two apart only by the isCancel flag.
                    callbackBean.setIsCancel("true");
                    callbackBean.setChannelType(channelType);
                    String json = new Gson().toJson(callbackBean);
                    mCallback.onDHSDKResult(1, 1, json);
                }
                Log.d("login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("login fail facebook : " + error.toString());
                // Facebook errors carry an empty error code; only the message text holds the
                // reason.
                callbackFail("", error.toString());
                new DHException(error).log();
            }
        });
    }

    /**
     * Shows a loading dialog and starts an asynchronous Graph "me" request for the fields set
     * below. The dialog is closed first in the completion callback, and the result then goes to
     * sendServerLoginCheck.
     */
    public void loginCheck(final AccessToken accessToken, final IDHSDKCallback cb) {
        mCallback = cb;
        final DHLoadingDialog dialog=new DHLoadingDialog(mContext);
        dialog.showDialog();
        android.util.Log.d("Facebook", "loginCheck accessToken received");
        android.util.Log.d("Facebook", "loginCheck userid:" + accessToken.getUserId());
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        dialog.dismissDialog();
                        JsonObject jsonObject = new JsonObject();

                        jsonObject.addProperty("facebooktoken", accessToken.getToken());
                        jsonObject.addProperty("facebookid", accessToken.getUserId());
                        jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mContext));
                        jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());

                        //add new field
                        jsonObject.addProperty("facebookaccount", "");
                        // The profile keys are preset to empty strings so the server always
                        // receives them, even when Graph returns no object.
                        jsonObject.addProperty("name", "");
                        jsonObject.addProperty("photo", "");
                        jsonObject.addProperty("gender", "");

                        String res = "";
                        if (null != object) {
                            res = object.toString();
                            String userName = object.optString("name");
                            String email = object.optString("email");
                            // The photo URL sits two levels down, under picture.data.url, in the
                            // Graph response.
                            String headAddress = object.optJSONObject("picture").optJSONObject("data").optString("url");

                            Log.d("res:" + object.toString());

                            // The email is sent as is, while name and photo below are URL-encoded.
                            jsonObject.addProperty("facebookaccount", email);
                            try {
                                // UTF-8 URL encoding turns a name like "Ana Lee" into "Ana+Lee".
                                // If encoding throws, the empty defaults set above remain.
                                jsonObject.addProperty("name", TextUtils.isEmpty(userName) ? "" : URLEncoder.encode(userName, "utf-8"));
                                jsonObject.addProperty("photo", TextUtils.isEmpty(headAddress) ? "" : URLEncoder.encode(headAddress, "utf-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            android.util.Log.e("Facebook", "graph object is null");
                        }
                        Log.d("jsonObject prepared for facebookid:" + accessToken.getUserId());
                        // res holds the raw Graph JSON, or an empty string when Graph returned
                        // nothing. It travels on as the memo of the login result.
                        sendServerLoginCheck(jsonObject, res);

                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void sendServerLoginCheck(JsonObject jsonObject, final String fbReturn) {
        // The server channel id comes from the framework config key FACEBOOK_CHANNELID.
        int channel_id= DHFramework.getInstance().getConf(mContext).DATA.getInt("FACEBOOK_CHANNELID");
        DHPlatform.getInstance().getSDKCfg().channelLogin(mContext,channel_id,"", jsonObject,new DHLoginCallback() {
                    @Override
                    public void onResult(DHPlatformLoginResult t) {
                        Gson gson = new Gson();
                        String json;
                        try {
                            // The raw Graph response and the channel tag are attached to the
                            // server's result before it is serialized.
                            t.memo = fbReturn;
                            t.channelType = channelType;
                            json = gson.toJson(t);

                            // Login type 2 is stored only after serialization succeeds. A
                            // serialization failure is reported through callbackFail and returns
                            // before any success is sent.
                            ChannelLoginFactory.saveLoginType(mContext, 2);
                        } catch (Exception e) {
                            new DHException(e).log();
                            callbackFail("", e.toString());
                            return;
                        }
                        // Success is reported as request 1, result 0, carrying the serialized
                        // login result.
                        if (mCallback != null)
                            mCallback.onDHSDKResult(1, 0, json);
                    }

                    @Override
                    public void onFailed(int errorNo, String strMsg) {
                        // The numeric server error is converted to a string for the error code
                        // field.
                        callbackFail("" + errorNo, strMsg);
                    }
                }

        );
    }

    /**
     * Builds a failure bean with error code, message, channel tag and the KeyHash.hs text, and
     * sends it as request 1, result 1. With no callback set, nothing is sent.
     */
    private void callbackFail(String errorNo, String msg) {
        if (mCallback == null)
            return;
        if (mCallback != null) {
            SDKCallbackBean callbackBean = new SDKCallbackBean();
            callbackBean.setErrCode(errorNo);
            callbackBean.setChannelType(channelType);
            callbackBean.setErrMsg(msg);
            callbackBean.setResult("facebook keyhash:"+KeyHash.hs);
            String json = new Gson().toJson(callbackBean);
            mCallback.onDHSDKResult(1, 1, json);
        }
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Looks up the Facebook app package, which throws NameNotFoundException when it is absent. The
     * not-installed branch also shows a toast before returning false.
     */
    public boolean checkFacebookInstalled(Activity activity) {
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            Log.e("Facebook installed");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Facebook not install");
            DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_facebook_install",activity));
            return false;
        }
    }

    @Override
    public void login(Activity act, IDHSDKCallback cb) {
        mCallback = cb;
        mContext = act;
        // Both early returns apply only when a callback was passed; with a null callback the flow
        // continues past these checks.
        if (!FacebookSdk.isInitialized() && cb != null) {
            callbackFail("", "init fail");
            return;
        }

        if (!checkFacebookInstalled(act) && cb != null) {
            callbackFail("", "Facebook app not install or not open");
            return;
        }

        // 判断 accessToken 是否已经失效
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token clears the old session and opens the Facebook login UI. Its
        // result comes back through onActivityResult to the callback registered in doInit.
        if (null == accessToken || accessToken.isExpired()) {
            // 失效，需要重新跳转到登录页面
            loginManager.logOut();
            doLogin(act);
        } else {
            // 有效，向服务器验证
            loginCheck(accessToken, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int request, int result, String data) {
                    mCallback = cb;
                    if (request == 1 && result == 0) {
                        mCallback.onDHSDKResult(request,result,data);
                    } else {
                        // 验证失败，重新登录
                        loginManager.logOut();
                        // If the server check fails, the session is cleared and a login dialog
                        // fragment is shown instead. A successful dialog login runs loginCheck
                        // again with the restored original callback.
                        FBLoginFragment loginFrag = FBLoginFragment.newInstance();
                        loginFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                            @Override
                            public void onLoginSuccess(LoginResult loginResult) {
                                loginCheck(loginResult.getAccessToken(), mCallback);
                            }

                            @Override
                            public void onLoginFail(String errorMessage) {
                                callbackFail("", errorMessage);
                            }
                        });
                        loginFrag.showDialog(mContext.getFragmentManager(), "FacebookLoginFragment");
                    }
                }
            });
        }
    }

    private void doLogin(Activity act) {
        // These read permissions cover the email, name and picture fields asked for in loginCheck.
        List<String> permissions = Arrays.asList("email", "public_profile");
        getLoginMgr().logInWithReadPermissions(act, permissions);
    }

    /**
     * Payment is not handled by this channel; the method does nothing.
     */
    @Override
    public void pay(Activity act, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback cb) {

    }

    @Override
    public void logout(Activity act, IDHSDKCallback cb) {
        mContext = act;
        mCallback = cb;
        // Reports request 4, result 1 and stops only when a callback exists; without one, logOut
        // is still called.
        if (!FacebookSdk.isInitialized()) {
            if (mCallback != null) {
                mCallback.onDHSDKResult(4, 1, "init fail");
                return;
            }
        }
        loginManager.logOut();

        // Request 4 with result 0 marks a successful logout.
        if (mCallback != null) {
            mCallback.onDHSDKResult(4, 0, "facebook logout");
        }
    }

    @Override
    public void exit(Activity act, IDHSDKCallback cb) {
        mCallback = cb;
        mContext = act;
        // Exit does no Facebook work and reports request 3, result 0 at once.
        cb.onDHSDKResult(3, 0, "exit facebook");

    }

    @Override
    public void onDestroy(Activity act) {
        // Clears the static managers too, so initLogin must run again before login or logout.
        callbackManager = null;
        loginManager = null;
        mCallback = null;
        mContext = null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Forwarding is what triggers the FacebookCallback registered in doInit; it is skipped
        // when onDestroy has cleared the manager.
        if(callbackManager!=null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }


    protected void signOut(Activity act, IDHSDKCallback dhsdkCallback) {
    }

    public class FriendBean{
        String id ;
        String name;

    }

    //param 格式 {"after": "xxxx", "before": "yyyy", "limit": 15}
    @Override
    public void exec(final Activity activity, String param, final IDHUnionSDKCallback callback) {
        // Builds the Graph path from param in a fixed order: limit, before, after. For example,
        // {"limit":15,"after":"X"} gives "me/friends?limit=15&after=X". Invalid JSON leaves the
        // bare path "me/friends". Values are appended without encoding.
        Log.d("facebook exec");
        if (!TextUtils.isEmpty(param) && (callback != null)) {
            final StringBuilder builder = new StringBuilder();
            builder.append("me/friends");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != jsonObject) {
                try {
                    if (jsonObject.has("limit")) {
                        int limit = jsonObject.getInt("limit");
                        builder.append("?" + "limit");
                        builder.append("=");
                        builder.append(limit);
                    }
                    if (jsonObject.has("before")) {
                        String before = jsonObject.getString("before");
                        // The first parameter added gets "?" and each later one gets "&", decided
                        // by checking whether a "?" is already present.
                        builder.append(builder.indexOf("?") < 0 ? "?" : "&");
                        builder.append("before");
                        builder.append("=");
                        builder.append(before);
                    }
                    if (jsonObject.has("after")) {
                        String after = jsonObject.getString("after");
                        builder.append(builder.indexOf("?") < 0 ? "?" : "&");
                        builder.append("after");
                        builder.append("=");
                        builder.append(after);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The friends request runs only after login reports code 0. Any other code, cancel
            // included, is reported as a failure.
            login(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int type, int code, String data) {
                    if (code == 0) {
                        getFriends(activity, callback, builder.toString());
                    } else {
                        callback.onFailure(null, 1, "facebook  login fail  please  first  login");
                    }
                }
            });
        } else {
            if (callback != null) {
                // An empty param is reported only when a callback exists.
                callback.onFailure(null, 1, "参数不能为空 ");
            }
        }
    }

    /**
     * Needs the login result saved through ChannelLoginFactory, which supplies the server account
     * id, token and region. The Graph request itself uses the current Facebook access token.
     */
    private void getFriends(final Activity activity, final IDHUnionSDKCallback callback, String param) {
        Log.d("facebook getFriend");
        final DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(ChannelLoginFactory.getLoginResult(activity), DHPlatformLoginResult.class);
        if (loginResult != null) {
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), param, null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (null == loginResult) {
                        Log.d("facebook dataJson == null ");
                        if (null != callback) {
                            callback.onFailure(null, 1, "facebook dataJson == null ");
                        }
                        return;
                    } else {
                        Log.d("facebook dataJson " + loginResult.toString());
                    }
                    Log.d(response.getRawResponse());
                    String dataJson = response.getRawResponse();
                    Log.d("facebook response  " + dataJson);
                    if (!TextUtils.isEmpty(dataJson)) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds a bracketed, comma-separated id list, for example ids "11" and
                        // "22" become "[11,22]". An empty data array gives "[]", and a parse error
                        // keeps only the ids read before it.
                        stringBuilder.append("[");
                        try {
                            JSONObject  facebookJsonObject = new JSONObject(dataJson);
                            JSONArray jsonArray = facebookJsonObject.getJSONArray("data");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    stringBuilder.append(jsonArray.getJSONObject(i).getString("id"));
                                    if (i != jsonArray.length() - 1) {
                                        stringBuilder.append(",");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        stringBuilder.append("]");
                        // The server query sends the action name, the app and channel ids from
                        // manifest meta-data, and the saved account id, token and region.
                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                        params.put("action", "getoauthfriendid");
                        params.put("appid", "" + DHMetaDataUtils.getInt(activity,"dh_appId"));
                        params.put("userid", loginResult.accountid);
                        params.put("token", loginResult.token);
                        params.put("friendids", stringBuilder.toString());
                        params.put("channel", "" + DHMetaDataUtils.getInt(activity,"FACEBOOK_CHANNELID"));
                        params.put("region", String.valueOf(loginResult.region));

                        Log.d("facebook pull server params  " + params.keySet());
                        // The request goes by GET to the platform's quick-login URL.
                        DHHttpUtils.get(activity, DHUrl.getAjaxQuickLoginUrl(activity), params, new DHHttpCallBack<String>() {
                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                if (null != callback) {
                                    callback.onFailure(null, 1, "facebook pull server fail  " + strMsg);
                                }
                                Log.d("facebook pull server fail " + strMsg);
                            }

                            @Override
                            public void onSuccess(String t) {
                                Log.d("facebook pull server sucess data " + t);
                                if (null != callback) {
                                    // The server's response text is passed to the caller
                                    // unchanged.
                                    callback.onSuccess(t);
                                }
                            }
                        });
                    } else {
                        Log.d("facebook response null ");
                        if (null != callback) {
                            callback.onFailure(null, 1, "facebook response null ");
                        }
                    }
                }
            });
            request.executeAsync();
        } else {
            callback.onFailure(null, 1, "没有登陆成功过   请用facebook账号登陆");
        }
    }
}
