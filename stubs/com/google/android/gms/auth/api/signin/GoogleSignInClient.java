// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account, made on first
// use, is chosen in the account picker; sign-out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** Opens the account picker; its answer comes back through the activity result. */
    public Intent getSignInIntent() {
        return new Intent(activity, AccountPickerActivity.class)
                .putExtra(AccountPickerActivity.SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(AccountPickerActivity.EMAIL, options.email);
    }

    /** Nothing stays signed in here, so sign-out only completes. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    /** The picker's answer: the chosen account, or a cancelled sign-in; none when no intent came back. */
    public static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getStringExtra("id") == null) {
            return new GoogleSignInResult(new Status(12501, "SIGN_IN_CANCELLED"), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("name"), data.getStringExtra("idToken"));
        return new GoogleSignInResult(new Status(0, "SUCCESS"), account);
    }
}
