// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
