// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): initialization
// completes at once, a rewarded ad loads for any ad unit id and, when shown, earns its reward.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
