// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): one local
// account, made on first use, signs in; dialogs complete at once and answer through the
// activity result, as the SDK does.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
