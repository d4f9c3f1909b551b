// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/** The share and message dialogs: each shown content is posted and answers with its post id. */
public abstract class ContentDialog {

    private static final List<ShareContent<?, ?>> posted = new ArrayList<>();
    private final Activity activity;
    private final int requestCode;

    protected ContentDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        int id;
        synchronized (posted) {
            posted.add(content);
            id = posted.size();
        }
        CallbackManagerImpl.deliver(activity, requestCode, Activity.RESULT_OK,
                new Intent().putExtra("postId", "post-" + id));
    }

    public static List<ShareContent<?, ?>> getPosted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }
}
