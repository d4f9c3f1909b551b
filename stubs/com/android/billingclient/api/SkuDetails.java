// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

import org.json.JSONObject;

/** A catalogue entry seen through the older SKU API. */
public class SkuDetails {

    private final JSONObject entry;

    SkuDetails(JSONObject entry) {
        this.entry = entry;
    }

    public String getSku() {
        return entry.optString("productId");
    }

    public String getType() {
        return entry.optString("type");
    }

    public String getTitle() {
        return entry.optString("title");
    }

    public String getPrice() {
        return entry.optString("price");
    }

    public String getPriceCurrencyCode() {
        return entry.optString("currency");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    public String getOriginalJson() {
        return entry.toString();
    }
}
