// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** A product bought through the billing flow, owned until it is consumed. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productType;
    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final AccountIdentifiers accountIdentifiers;
    private final String originalJson;
    boolean acknowledged;

    Purchase(String productId, String productType, String accountId, String profileId) {
        this.productId = productId;
        this.productType = productType;
        this.accountIdentifiers = new AccountIdentifiers(profileId);
        try {
            originalJson = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /** The store's signature cannot be made here; the stand-in signs nothing. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
