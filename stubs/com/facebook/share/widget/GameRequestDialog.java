// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    private static int requests;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.GAME_REQUEST, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Result(data.getStringExtra("requestId"),
                        data.getStringArrayListExtra("recipients")));
            } else {
                callback.onCancel();
            }
        });
    }

    /** The request goes to the content's recipients. */
    public static void show(Activity activity, GameRequestContent content) {
        int id;
        synchronized (GameRequestDialog.class) {
            id = ++requests;
        }
        CallbackManagerImpl.deliver(activity, CallbackManagerImpl.GAME_REQUEST, Activity.RESULT_OK, new Intent()
                .putExtra("requestId", "request-" + id)
                .putStringArrayListExtra("recipients", new ArrayList<>(content.getRecipients())));
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
