// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    /** The local account: its user id and name, made on first sign-in. */
    static String userId;
    static String userName;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.LOGIN, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"),
                    System.currentTimeMillis() + 3600_000L);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        CallbackManagerImpl.deliver(activity, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, signIn());
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        CallbackManagerImpl.deliver(fragment, CallbackManagerImpl.LOGIN, Activity.RESULT_OK, signIn());
    }

    private static synchronized Intent signIn() {
        if (userId == null) {
            userId = String.valueOf(100000 + (UUID.randomUUID().getLeastSignificantBits() & 0xffffff));
            userName = "Player " + userId;
        }
        return new Intent().putExtra("userId", userId).putExtra("token", UUID.randomUUID().toString());
    }

    public static synchronized String getUserName() {
        return userName;
    }
}
