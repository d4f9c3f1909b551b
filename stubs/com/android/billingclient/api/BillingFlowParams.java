// Stand-in for Google Play Billing (a store service, not rebuilt here): products from the catalogue
// file beside it; every purchase flow ends cancelled unless a test calls BillingClient.approveNextPurchase.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    /** The product to buy: its id and type. */
    final String productId;
    final String productType;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;

    private BillingFlowParams(Builder b) {
        if (b.productDetailsParamsList != null && !b.productDetailsParamsList.isEmpty()) {
            // Only the first product is kept here; the library keeps the whole list.
            ProductDetails details = b.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.getProductType();
        } else {
            productId = b.skuDetails == null ? null : b.skuDetails.getSku();
            productType = b.skuDetails == null ? null : b.skuDetails.getType();
        }
        obfuscatedAccountId = b.obfuscatedAccountId;
        obfuscatedProfileId = b.obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.productDetailsParamsList = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            this.obfuscatedAccountId = id;
            return this;
        }

        public Builder setObfuscatedProfileId(String id) {
            this.obfuscatedProfileId = id;
            return this;
        }

        /**
         * Without products or a SKU, this stub builds with a null id and type; the library's build
         * throws instead.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * This stub ignores the offer token, which the library passes on to pick the
             * subscription offer.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
