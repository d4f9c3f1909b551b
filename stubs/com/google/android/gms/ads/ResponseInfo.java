// Stand-in for Google Mobile Ads (AdMob, an ad service, not rebuilt here): initialization
// completes at once, a rewarded ad loads for any ad unit id and, when shown, earns its reward.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return MobileAds.class.getName();
    }
}
