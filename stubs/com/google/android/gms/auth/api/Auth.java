// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account, made on first
// use, is chosen in the account picker; sign-out forgets the signed-in account.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = GoogleSignInClient::resultFromIntent;
}
