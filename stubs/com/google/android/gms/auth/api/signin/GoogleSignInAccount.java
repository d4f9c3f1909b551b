// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account, made on first
// use, is chosen in the account picker; sign-out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The local account has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return idToken;
    }

    public Set<String> getGrantedScopes() {
        return Collections.singleton("profile");
    }
}
