// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
