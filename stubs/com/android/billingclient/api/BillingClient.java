// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The store's answers come on the main thread, as the library's do. */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    /** What the player owns, across clients, until consumed. */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static JSONArray catalogue;
    private static boolean approveNext;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For a test only: the next purchase flow is paid instead of cancelled. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real builder keeps it to reach the Play Store service.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the real builder refuses to build unless pending purchases
         * are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener here; the real build throws IllegalArgumentException without
         * one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always connects and answers OK; the real client can fail to connect or lose its
        // connection.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // The feature name is ignored, so any feature is OK once connected; the real client
        // answers FEATURE_NOT_SUPPORTED for features the device lacks.
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * No purchase screen is opened here, and the activity argument is unused.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (product(params.productId, params.productType) == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        boolean paid;
        synchronized (BillingClient.class) {
            paid = approveNext;
            approveNext = false;
        }
        main.post(() -> {
            if (paid) {
                Purchase purchase = new Purchase(params.productId, params.productType,
                        params.obfuscatedAccountId, params.obfuscatedProfileId);
                owned.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "The user cancelled the purchase"), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase purchase = owned(params.purchaseToken);
        if (purchase != null) {
            owned.remove(purchase);
        }
        BillingResult r = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        main.post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = owned(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        BillingResult r = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        main.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    /** Products the store does not know are left out of the answer. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            JSONObject entry = product(p.productId, p.productType);
            if (entry != null) {
                found.add(new ProductDetails(entry));
            }
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            JSONObject entry = product(sku, params.type);
            if (entry != null) {
                found.add(new SkuDetails(entry));
            }
        }
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.productType.equals(params.productType)) {
                    list.add(p);
                }
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static Purchase owned(String token) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The catalogue entry with that id and type, or null. */
    private static synchronized JSONObject product(String id, String type) {
        try {
            if (catalogue == null) {
                try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
                    catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
                }
            }
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject entry = catalogue.getJSONObject(i);
                if (entry.getString("productId").equals(id) && entry.getString("type").equals(type)) {
                    return entry;
                }
            }
            return null;
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
    }
}
