// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A catalogue entry: productId, type, title, name, description, price, priceAmountMicros, currency. */
public class ProductDetails {

    private final JSONObject entry;

    ProductDetails(JSONObject entry) {
        this.entry = entry;
    }

    public String getProductId() {
        return entry.optString("productId");
    }

    public String getProductType() {
        return entry.optString("type");
    }

    public String getTitle() {
        return entry.optString("title");
    }

    public String getName() {
        return entry.optString("name");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.SkuType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails(entry) : null;
    }

    /** A subscription has one offer with one pricing phase, its price. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.SkuType.SUBS.equals(getProductType())
                ? Collections.singletonList(new SubscriptionOfferDetails(entry)) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + entry + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        final JSONObject entry;

        OneTimePurchaseOfferDetails(JSONObject entry) {
            this.entry = entry;
        }

        public String getFormattedPrice() {
            return entry.optString("price");
        }

        public long getPriceAmountMicros() {
            return entry.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return entry.optString("currency");
        }
    }

    /**
     * This stub's phase has only price, micros and currency, not the library's billing period,
     * cycle count or recurrence mode.
     */
    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(JSONObject entry) {
            super(entry);
        }
    }

    public static class PricingPhases {
        private final JSONObject entry;

        PricingPhases(JSONObject entry) {
            this.entry = entry;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase(entry));
        }
    }

    public static class SubscriptionOfferDetails {
        private final JSONObject entry;

        SubscriptionOfferDetails(JSONObject entry) {
            this.entry = entry;
        }

        /**
         * Made from the product id in this stub; the library returns a token that the store sends.
         */
        public String getOfferToken() {
            return "offer-" + entry.optString("productId");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(entry);
        }
    }
}
