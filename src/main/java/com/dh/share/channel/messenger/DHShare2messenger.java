/*
 * Shares links, photos and videos through the Facebook Messenger message dialog and reports each
 * outcome to an IDHSDKCallback, with 6,0 for success and 6,1 for failure. Each share method first
 * stores its activity and callback in the singleton's fields, builds typed share content from the
 * shareinfo map, and passes it to showShareDialog. showShareDialog checks that Messenger can show
 * that content type, registers result listeners on the CallbackManager that init creates, and
 * opens the dialog. The host must forward onActivityResult so the dialog's result reaches those
 * listeners.
 */
package com.dh.share.channel.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;

import java.util.HashMap;

public class DHShare2messenger extends ShareChannel {

    /**
     * Eagerly created single instance; the fields below are shared by every call, so a newer share
     * replaces the activity and callback stored by an earlier one.
     */
    private static DHShare2messenger instance = new DHShare2messenger();

    private DHShare2messenger() {
    }

    public static DHShare2messenger getInstance() {
        return instance;
    }

    private Activity activity;
    private IDHSDKCallback callback;
    private CallbackManager callbackManager;

    @Override
    public String sdkVersion() {
        return FacebookSdk.getSdkVersion();
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The Facebook SDK is initialized only once per process, but each init call creates a new
        // CallbackManager and replaces the old one.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        // Init reports success with 0,0 straight away; there is no failure path here.
        callback.onDHSDKResult(0, 0, "operation ok");
    }


    @Override
    public void shareLinks(Activity activity, HashMap<String, String> shareinfo, IDHSDKCallback callback) {

        this.activity = activity;
        this.callback = callback;

        String contentURL = shareinfo.get("contentURL");
        String hashtag = shareinfo.get("hashtag");
        ShareHashtag shareHashtag = null;
        if (!TextUtils.isEmpty(hashtag)) {
            // The "#" is added here, so the map value should come without it: "game" becomes
            // "#game". A missing or empty hashtag leaves shareHashtag null.
            shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashtag).build();
        }

        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentURL))
                .setShareHashtag(shareHashtag)
                .build();

        showShareDialog(ShareLinkContent.class, shareContent);
    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> shareinfo, IDHSDKCallback callback) {

        this.activity = activity;
        this.callback = callback;

        // The value is cast to String, so imageURI must be stored as a String in the object map.
        String uri = (String) shareinfo.get("imageURI");

        SharePhoto photo = null;
        //有uri优先使用uri
        if (!DHTextUtils.isEmpty(uri)) {
            Uri localUri = Uri.parse(uri);
            photo = new SharePhoto.Builder().setImageUrl(localUri).build();
        } else {
            //没uri使用bitmap
            Bitmap bitmap = (Bitmap) shareinfo.get("bitmap");
            if (bitmap != null) {
                photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            }
        }

        if (photo != null) {

            // The hashtag comes from an object map and is turned into text by concatenation; for
            // example, an Integer 7 becomes "#7".
            Object hashtag = shareinfo.get("hashtag");
            ShareHashtag shareHashtag = null;
            if (hashtag != null && !TextUtils.isEmpty(hashtag.toString())) {
                shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashtag).build();
            }

            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(shareHashtag)
                    .build();

            showShareDialog(SharePhotoContent.class, photoContent);
        } else {
            // When there is neither a non-empty imageURI nor a bitmap, the failure is reported and
            // no dialog is shown.
            callback.onDHSDKResult(6, 1, "photo is invalid");
        }

    }

    @Override
    public void shareVideo(Activity activity, HashMap<String, String> shareinfo, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;

        String uri = shareinfo.get("videoURI");
        // The video is set as a local URL, so videoURI should point to a file on the device.
        Uri localUri = Uri.parse(uri);
        String hashtag = shareinfo.get("hashtag");
        ShareHashtag shareHashtag = null;
        if (!TextUtils.isEmpty(hashtag)) {
            shareHashtag = new ShareHashtag.Builder().setHashtag("#" + hashtag).build();
        }

        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(localUri)
                .build();


        ShareVideoContent videoContent = new ShareVideoContent.Builder()
                .setVideo(video)
                .setShareHashtag(shareHashtag)
                .build();

        showShareDialog(ShareVideoContent.class, videoContent);
    }

    /**
     * The content class is passed separately so that canShow can be asked per type before the
     * dialog opens. The dialog is built from the stored activity field, so each share method sets
     * that field before calling here.
     */
    private void showShareDialog(Class<? extends ShareContent<?, ?>> clazz, ShareContent content) {
        MessageDialog shareDialog = new MessageDialog(activity);

        // When Messenger cannot show this content type, a log line is written and the share
        // fails with 6,1.
        if (!MessageDialog.canShow(clazz)) {
            Log.e("no show  type " + clazz.getName());
            callback.onDHSDKResult(6, 1, "messenger can not show " + clazz.getSimpleName());
            return;
        }

        // The listener reads the callback field when the result arrives, not when the share
        // started, so the answer goes to whichever callback the field holds at that moment.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("onSuccess, postId:" + result.getPostId());
                callback.onDHSDKResult(6, 0, "share success, postId:" + result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.d("onCancel");
                callback.onDHSDKResult(6, 1, "user canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("onError:" + error);
                callback.onDHSDKResult(6, 1, error.toString());
            }
        });

        shareDialog.show(content);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This guard is needed because an activity result can arrive before init has created the
        // manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the activity and callback references are cleared; callbackManager is kept.
        this.activity = null;
        this.callback = null;
    }

}
