// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): one local account, made on first
// use, is chosen in the account picker; sign-out forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The account picker: it signs in the device's one Google account and answers at once. */
public class AccountPickerActivity extends Activity {

    static final String SERVER_CLIENT_ID = "serverClientId";
    static final String EMAIL = "email";
    private static String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id;
        synchronized (AccountPickerActivity.class) {
            if (accountId == null) {
                accountId = String.valueOf(100000000L + (UUID.randomUUID().getLeastSignificantBits() & 0xfffffffL));
            }
            id = accountId;
        }
        String email = "player" + id + "@gmail.example";
        try {
            // The id token names the account and the server client it is for, so a server can check it.
            String token = new JSONObject().put("iss", "accounts.google.com").put("sub", id)
                    .put("aud", getIntent().getStringExtra(SERVER_CLIENT_ID)).put("email", email).toString();
            Intent data = new Intent().putExtra("id", id).putExtra("name", "Player " + id)
                    .putExtra("idToken", Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP));
            if (getIntent().getBooleanExtra(EMAIL, false)) {
                data.putExtra("email", email);
            }
            setResult(RESULT_OK, data);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
