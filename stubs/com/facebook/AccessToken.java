// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook;

public class AccessToken {

    private static AccessToken current;
    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expires;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
