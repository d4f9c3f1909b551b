// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account, made on first
// use, is chosen in the account picker; sign-out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
