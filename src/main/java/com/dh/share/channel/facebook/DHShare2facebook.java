/*
 * Connects the SDK's share channel to the Facebook Android SDK. It shares links, photos, videos
 * and mixed media through ShareDialog, and sends game requests through GameRequestDialog. One
 * eager instance holds the current activity, the last callback and a CallbackManager. init has to
 * run first: it initializes FacebookSdk and creates the CallbackManager that dialogs register with
 * and that onActivityResult forwards results to. Share methods store the activity and callback,
 * build content from string-keyed args and pass it to shareWithDialog. Invite methods gate on the
 * CallbackManager and on a valid access token, show a game request, then send the recipients to
 * DHAPI.
 */
package com.dh.share.channel.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogAgent;
import com.dh.logsdk.log.Log;
import com.dh.server.DHAPI;
import com.dh.share.ShareChannel;
import com.dh.share.channel.facebook.ui.FBLoginFragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHShare2facebook extends ShareChannel {
    /**
     * Created when the class loads, and the private constructor below keeps it the only instance,
     * so every field here is shared by all callers of getInstance.
     */
    private static DHShare2facebook instance = new DHShare2facebook();
    /**
     * Overwritten by init and by every share call, and cleared by onDestroy. The share dialog's
     * listener reads this field when it fires, not when it is registered.
     */
    private Activity activity;
    /**
     * Null until init runs. Both invite methods refuse with "facebook not init" while it is null,
     * and onActivityResult skips forwarding.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the most recent callback only. The share listener reads this field, so when a second
     * share starts before the first finishes, both outcomes are reported to the newer callback.
     */
    private IDHSDKCallback callback;
    /**
     * Only cleared within this class, in onDestroy. callbackLiked and callbackUnliked report
     * through it under code 19 and do nothing while it is null.
     */
    public IDHSDKCallback mLikeCallback;

    private DHShare2facebook() {

    }

    public static DHShare2facebook getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        // Reports the Facebook SDK's own version string, not this channel's.
        return FacebookSdk.getSdkVersion();
    }

    @Override
    public void shareLinks(Activity activity, HashMap<String, String> args, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        String contentURL = args.get("contentURL");
        String hashTag = args.get("hashtag");
        ShareHashtag shareHashtag = null;
        // The hashtag is given without its sign and "#" is prepended, so "dh" becomes "#dh". An
        // empty or absent value attaches no hashtag.
        if (!TextUtils.isEmpty(hashTag)) {
            shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashTag).build();
        }
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL)).setShareHashtag(shareHashtag).build();
        // The content class is passed along so that ShareDialog.canShow can check support for this
        // exact content type before the dialog is built.
        shareWithDialog(ShareLinkContent.class, content);
    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> args, final IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The map holds Objects, so a non-String value under "imageURI" makes this cast throw
        // ClassCastException.
        String imageURI = (String) args.get("imageURI");
        Uri imgUri = null;
        SharePhoto photo = null;
        // A non-empty image URI wins. The "bitmap" entry is consulted only when imageURI is empty
        // or absent.
        if (!DHTextUtils.isEmpty(imageURI)) {
            imgUri = Uri.parse(imageURI);
            photo = new SharePhoto.Builder().setImageUrl(imgUri).build();
        } else {
            Bitmap bitmap = (Bitmap) args.get("bitmap");
            if (bitmap != null) {
                photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            }
        }
        // When neither an image URI nor a bitmap yields a photo, failure is reported at once with
        // code 6 and status 1, and no dialog opens.
        if (photo != null) {
            Object hashTagObj = args.get("hashtag");
            String hashTag = null;
            // The hashtag may be any object and its toString is used. Only null is skipped here,
            // so an empty string still produces the bare tag "#".
            if (hashTagObj != null)
                hashTag = hashTagObj.toString();
            ShareHashtag shareHashtag = null;
            if (hashTag != null) {
                shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashTag).build();

            }
            final SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).setShareHashtag(shareHashtag).build();
            shareWithDialog(SharePhotoContent.class, content);
        } else
            callback.onDHSDKResult(6, 1, "photo is invalid");
    }

    @Override
    public void shareVideo(Activity activity, HashMap<String, String> args, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The video is shared from a local URL, so videoURI is expected to point at content on the
        // device.
        Uri videoFileUri = Uri.parse(args.get("videoURI"));
        String hashTag = args.get("hashtag");
        ShareHashtag shareHashtag = null;
        if (!TextUtils.isEmpty(hashTag)) {
            shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashTag).build();
        }
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();
        ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).setShareHashtag(shareHashtag).build();
        shareWithDialog(ShareVideoContent.class, content);
    }

    @Override
    public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> args, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        // Because args is an IdentityHashMap, several entries can use equal "imageURI" or
        // "videoURI" strings as long as they are distinct String objects, which lets one map carry
        // many media. Its iteration order is not insertion order, so media may be added in any
        // order.
        Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            Log.d(key.toString());
            Uri media = Uri.parse(val.toString());
            // Keys are compared with equals. Any other key, including "hashtag", falls to the else
            // branch and is only logged.
            if (key.toString().equals("videoURI")) {
                ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(media).build();
                builder.addMedium(shareVideo);
            } else if (key.toString().equals("imageURI")) {
                SharePhoto photo = new SharePhoto.Builder().setImageUrl(media).build();
                builder.addMedium(photo);
            } else {
                Log.d(key.toString() + " is undefined ");
            }

        }
        // IdentityHashMap.get compares keys by reference, so this lookup finds the hashtag only
        // when the caller used the same String instance, such as an interned "hashtag" literal.
        String hashTag = args.get("hashtag");
        ShareHashtag shareHashtag = null;
        if (!TextUtils.isEmpty(hashTag)) {
            shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashTag).build();
        }
        ShareMediaContent content = builder.setShareHashtag(shareHashtag).build();
        shareWithDialog(ShareMediaContent.class, content);
    }

    /**
     * If canShow reports that this content type can be shown, a fresh dialog is built and shown.
     * Otherwise a toast is shown and failure is reported with code 6, status 1 and no dialog.
     */
    private void shareWithDialog(Class<? extends ShareContent<?, ?>> contentType, ShareContent content) {
        if (ShareDialog.canShow(contentType)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            // The outcome arrives through callbackManager, which only receives it when the host
            // forwards the activity result through onActivityResult.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("onSuccess, postId:" + result.getPostId());
                    // Success reports status 0 and includes the post id, which is also logged.
                    callback.onDHSDKResult(6, 0, "share success, postId:" + result.getPostId());
                }

                @Override
                public void onCancel() {
                    Log.d("onCancel");
                    // Cancel and error are also recorded as "Event_Share" analytics events with a
                    // "fail::" reason. Success records no event.
                    DHLogAgent.getInstance().onEvent(activity, "Event_Share", "ShareType_Facebook", "fail::onCancel");
                    callback.onDHSDKResult(6, 1, "user canceled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("onError:" + error);
                    DHLogAgent.getInstance().onEvent(activity, "Event_Share", "ShareType_Facebook", "fail::" + error.getMessage());
                    callback.onDHSDKResult(6, 1, error.toString());
                }
            });
            shareDialog.show(content);
        } else {
            showInstallToast(activity);
            callback.onDHSDKResult(6, 1, "Facebook app not install or not open");
            Log.d(contentType.getName() + ": Facebook app not install or not open");
        }
    }

    @Override
    public void like(Object context, String objectId, int objectType, final IDHSDKCallback callback) {
        // Only logs a message. The callback passed in is never invoked, so callers get no result
        // from this method.
        Log.d("facebook 已无点赞方法");
    }

    /**
     * 最佳玩伴的赠与请求
     */
    @Override
    public void gameInviteBestowal(Activity activity, HashMap<String, String> args, final IDHSDKCallback callback) {
        // The flow is: check init, optionally convert the given friend ids on the server, make
        // sure a valid access token exists, then show the request through
        // requestGameInviteBestowal. Every failure is reported under code 21 with status 1.
        Log.d("facebook method gameInviteBestowal");
        if (callbackManager == null) {
            if (callback != null)
                callback.onDHSDKResult(21, 1, "facebook not init");
            return;
        }
        // Filled only from the server's reply. When "friendids" is absent it stays empty, and
        // requestGameInviteBestowal then shows a request with no preset recipients.
        final List<String> friendIds = new ArrayList<>();
        // With null args no branch runs and the callback is never invoked.
        if (args != null) {
            String friendids = args.get("friendids");
            if (!TextUtils.isEmpty(friendids)) {
                // The stored loginResult JSON is sent with the ids so the server can map them. If
                // it is absent or unparsable, the call fails with "savedLoginResult  is null".
                String savedLoginResult = DHSPUtils.getInstance(activity).getString("loginResult", "");
                JSONObject jobj = DHJsonUtils.fromJson(savedLoginResult);
                if (jobj != null) {
                    DHAPI.facebookIdToDianhunId(activity, jobj, args, friendids, new DHHttpCallBack<String>(activity, false) {
                        @Override
                        public void onSuccess(String t) {
                            JSONObject reply = DHJsonUtils.fromJson(t);
                            if (reply != null) {
                                // Only a reply whose "result" is 1 counts as success. optInt
                                // yields 0 when the key is missing, so such replies fall to the
                                // error branch with the raw text.
                                if (reply.optInt("result") == 1) {

                                    try {
                                        // getJSONArray throws JSONException when "friendList" is
                                        // missing. That lands in the catch below and is reported
                                        // as "error " followed by the exception text.
                                        JSONArray array = reply.getJSONArray("friendList");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                // Each entry's "oAuthAccountId" is collected in
                                                // server order and later becomes the request's
                                                // preset recipients.
                                                String id = (String) jsonObject.get("oAuthAccountId");
                                                friendIds.add(id);
                                            }

                                            // The token is checked only after conversion. A
                                            // missing or expired token opens the login fragment,
                                            // and a successful login continues with the same
                                            // converted ids.
                                            AccessToken accessToken = AccessToken.getCurrentAccessToken();

                                            if (accessToken == null || accessToken.isExpired()) {
                                                FBLoginFragment inviteFrag = FBLoginFragment.newInstance();
                                                inviteFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                                                    @Override
                                                    public void onLoginSuccess(LoginResult loginResult) {
                                                        requestGameInviteBestowal(activity, args, friendIds, callback);
                                                    }

                                                    @Override
                                                    public void onLoginFail(String error) {
                                                        if (callback != null) {
                                                            callback.onDHSDKResult(21, 1, "facebook not login");
                                                        }
                                                    }
                                                });
                                                // The fragment is shown through the framework
                                                // FragmentManager of the activity passed to this
                                                // method under the tag "FacebookInviteFragment".
                                                inviteFrag.showDialog(activity.getFragmentManager(), "FacebookInviteFragment");
                                            } else {
                                                requestGameInviteBestowal(activity, args, friendIds, callback);
                                            }
                                        } else if (callback != null) {
                                            // A reply of result 1 with an empty friend list is
                                            // reported as "no friend found" and no dialog is
                                            // shown.
                                            callback.onDHSDKResult(21, 1, "no friend found");
                                        }
                                    } catch (JSONException e) {
                                        Log.e(e.toString());
                                        if (callback != null) {
                                            callback.onDHSDKResult(21, 1, "error " + e.toString());
                                        }
                                    }


                                } else if (callback != null) {
                                    callback.onDHSDKResult(21, 1, "error " + t);
                                }


                            } else if (callback != null) {
                                callback.onDHSDKResult(21, 1, "error " + t);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // The base handler runs first, then the message is logged and passed
                            // to the callback.
                            super.onFailure(t, errorNo, strMsg);
                            Log.e(strMsg);
                            if (callback != null) {
                                callback.onDHSDKResult(21, 1, "error " + strMsg);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onDHSDKResult(21, 1, "savedLoginResult  is null");
                    }
                    Log.d("savedLoginResult  is null");

                }
            } else {
                // Without friend ids the server step is skipped. The same login gate runs and the
                // request goes out with the empty list, so the user picks recipients.
                Log.d("friendids  is null");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                if (accessToken == null || accessToken.isExpired()) {
                    FBLoginFragment inviteFrag = FBLoginFragment.newInstance();
                    inviteFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                        @Override
                        public void onLoginSuccess(LoginResult loginResult) {
                            requestGameInviteBestowal(activity, args, friendIds, callback);
                        }

                        @Override
                        public void onLoginFail(String error) {
                            if (callback != null) {
                                callback.onDHSDKResult(21, 1, "facebook not login");
                            }
                        }
                    });
                    inviteFrag.showDialog(activity.getFragmentManager(), "FacebookInviteFragment");
                } else {
                    requestGameInviteBestowal(activity, args, friendIds, callback);
                }
            }

        }
    }

    /**
     * 游戏好友邀请
     */
    @Override
    public void gameInvite(Activity activity, HashMap<String, String> args, final IDHSDKCallback callback) {
        // Uses the same init guard and login gate as gameInviteBestowal, but goes to
        // requestGameInvite, which never presets recipients.
        if (callbackManager == null) {
            if (callback != null)
                callback.onDHSDKResult(21, 1, "facebook not init");
            return;
        }
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || accessToken.isExpired()) {
            FBLoginFragment inviteFrag = FBLoginFragment.newInstance();
            inviteFrag.setFBLoginCallback(new FBLoginFragment.FBLoginListener() {
                @Override
                public void onLoginSuccess(LoginResult loginResult) {
                    requestGameInvite(activity, args, callback);
                }

                @Override
                public void onLoginFail(String error) {
                    if (callback != null) {
                        callback.onDHSDKResult(21, 1, "facebook not login");
                    }
                }
            });
            inviteFrag.showDialog(activity.getFragmentManager(), "FacebookInviteFragment");
        } else {
            requestGameInvite(activity, args, callback);
        }
    }

    /**
     * 最佳玩伴的赠与请求
     */
    public void requestGameInviteBestowal(final Activity activity, final HashMap<String, String> args, final List<String> friendids, final IDHSDKCallback callback) {
        // A GameRequestDialog is registered with callbackManager so its listener can map the
        // chosen recipients through DHAPI. The request content is then built from args and
        // displayed.
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("Success");
                Log.d("Request id: " + result.getRequestId());
                Log.d("Recipients: ");
                List<String> recipientList = result.getRequestRecipients();
                // The recipient list from the dialog result is serialized to a JSON string with
                // DHJsonUtils and sent to the server in that form.
                final String recipients = DHJsonUtils.toJson(recipientList);
                Log.d(recipients);
                // The stored login result is needed again for the server call. If it is absent or
                // unparsable, failure is reported as "login first".
                String savedLoginResult = DHSPUtils.getInstance(activity).getString("loginResult", "");
                JSONObject jobj = DHJsonUtils.fromJson(savedLoginResult);
                if (jobj != null) {
                    DHAPI.facebookIdToDianhunId(activity, jobj, args, recipients, new DHHttpCallBack<String>(activity, false) {
                        @Override
                        public void onSuccess(String t) {
                            Log.d("onSuccess  " + t);
                            JSONObject reply = DHJsonUtils.fromJson(t);
                            // A reply of result 1 is reported with status 0. The payload is the
                            // reply's "friendList" array as text when present, otherwise the whole
                            // raw reply.
                            if (reply != null && reply.optInt("result") == 1) {
                                JSONArray friendList = null;
                                try {
                                    friendList = reply.getJSONArray("friendList");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (callback != null) {
                                    if (friendList != null) {
                                        Log.d("onSuccess  " + friendList.toString());
                                        callback.onDHSDKResult(21, 0, friendList.toString());
                                    } else
                                        callback.onDHSDKResult(21, 0, t);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDHSDKResult(21, 1, t);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            Log.e("onFailure  " + strMsg);
                            if (callback != null) {
                                callback.onDHSDKResult(21, 1, strMsg);
                            }
                        }
                    });
                } else {
                    if (callback != null)
                        callback.onDHSDKResult(21, 1, "login first");
                }

            }

            @Override
            public void onCancel() {
                Log.d("Canceled");
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, "Canceled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                // This default text is used when the SDK passes a null error. Otherwise the text
                // is "Error: " followed by the exception's string.
                String errorResponse = "facebook invite error";
                if (error != null) {
                    errorResponse = String.format("Error: %s", error.toString());
                }
                Log.d(errorResponse);
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, errorResponse);
                }
            }
        });
        // Maps "app_non_user" to APP_NON_USERS and "app_user" to APP_USERS. Any other value,
        // including empty or absent, leaves the filter null, so no filter is set.
        String userFilter = args.get("filter");
        GameRequestContent.Filters filter = null;
        if (!TextUtils.isEmpty(userFilter)) {
            if ("app_non_user".equals(userFilter)) {
                filter = GameRequestContent.Filters.APP_NON_USERS;
            } else if ("app_user".equals(userFilter)) {
                filter = GameRequestContent.Filters.APP_USERS;
            }
        }
        GameRequestContent newGameRequestContent = null;

        // An empty id list gives a request with no preset recipients. Otherwise the converted ids
        // are preset. Both forms take title and message from the "title" and "msg" args.
        if (friendids.size() == 0) {
            newGameRequestContent = new GameRequestContent.Builder()
                    .setTitle(args.get("title"))
                    .setMessage(args.get("msg"))
                    .setFilters(filter)
                    .build();
            GameRequestDialog.show(activity, newGameRequestContent);
        } else {
            newGameRequestContent = new GameRequestContent.Builder()
                    .setTitle(args.get("title"))
                    .setMessage(args.get("msg"))
                    .setRecipients(friendids)
                    .setFilters(filter)
                    .build();
            GameRequestDialog.show(activity, newGameRequestContent);
        }


    }

    /**
     * 游戏好友邀请
     */
    public void requestGameInvite(final Activity activity, final HashMap<String, String> args, final IDHSDKCallback callback) {
        // Follows the same pattern as requestGameInviteBestowal, but the recipients go to
        // DHAPI.gameInvite. On success it reports the dialog's recipient list rather than the
        // server's reply.
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("Success");
                Log.d("Request id: " + result.getRequestId());
                Log.d("Recipients: ");
                List<String> recipientList = result.getRequestRecipients();
                final String recipients = DHJsonUtils.toJson(recipientList);
                Log.d(recipients);
                String savedLoginResult = DHSPUtils.getInstance(activity).getString("loginResult", "");
                JSONObject jobj = DHJsonUtils.fromJson(savedLoginResult);
                if (jobj != null) {
                    DHAPI.gameInvite(activity, jobj, args, recipients, new DHHttpCallBack<String>(activity) {
                        @Override
                        public void onSuccess(String t) {
                            // The base handler runs before the reply is parsed. Only a "result" of
                            // 1 counts as success.
                            super.onSuccess(t);
                            JSONObject reply = DHJsonUtils.fromJson(t);
                            if (reply != null && reply.optInt("result") == 1) {
                                if (callback != null) {
                                    // The success payload is the recipient JSON built from the
                                    // dialog result, for example ["id1","id2"], not the server
                                    // text.
                                    callback.onDHSDKResult(21, 0, recipients);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDHSDKResult(21, 1, t);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (callback != null) {
                                callback.onDHSDKResult(21, 1, strMsg);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onDHSDKResult(21, 1, "login first");
                    }
                }

            }

            @Override
            public void onCancel() {
                Log.d("Canceled");
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, "Canceled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                String errorResponse = "facebook invite error";
                if (error != null) {
                    errorResponse = String.format("Error: %s", error.toString());
                }
                Log.d(errorResponse);
                if (callback != null) {
                    callback.onDHSDKResult(21, 1, errorResponse);
                }
            }
        });
        String userFilter = args.get("filter");
        GameRequestContent.Filters filter = null;
        if (!TextUtils.isEmpty(userFilter)) {
            if ("app_non_user".equals(userFilter)) {
                filter = GameRequestContent.Filters.APP_NON_USERS;
            } else if ("app_user".equals(userFilter)) {
                filter = GameRequestContent.Filters.APP_USERS;
            }
        }
        // Recipients are never preset here, so the user always chooses them in the dialog.
        GameRequestContent newGameRequestContent = new GameRequestContent.Builder()
                .setTitle(args.get("title"))
                .setMessage(args.get("msg"))
                .setFilters(filter)
                .build();
        GameRequestDialog.show(activity, newGameRequestContent);

    }

    /**
     * Reports through mLikeCallback with code 19 and status 0. Nothing happens when no like
     * callback is set.
     */
    public void callbackLiked() {
        if (mLikeCallback != null) {
            mLikeCallback.onDHSDKResult(19, 0, "open liked page");
        }
    }

    /**
     * Reports the unliked case with code 19 and status 1.
     */
    public void callbackUnliked() {
        if (mLikeCallback != null) {
            mLikeCallback.onDHSDKResult(19, 1, "not liked");
        }
    }

    /**
     * The host activity must forward its results here so that dialog and login outcomes reach the
     * listeners registered with callbackManager. Results that arrive before init are dropped.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the localized "dh_err_facebook_install" string resource as a toast.
     */
    private void showInstallToast(Context activity) {
        DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_err_facebook_install", activity));
    }

    /**
     * Must run before the invite methods, which check callbackManager. Each call replaces the
     * manager, so listeners registered with an earlier manager no longer receive forwarded
     * results.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // The SDK is initialized with the application context rather than the activity itself.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Success is reported with code 0 and status 0 as soon as setup returns. The callback is
        // used directly here, so it must not be null.
        callback.onDHSDKResult(0, 0, "operation ok");
    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the activity and the callback references. callbackManager is kept, so later
        // invite calls still pass the init guard.
        this.activity = null;
        this.callback = null;
        mLikeCallback = null;

    }
}
