package com.android.billingclient.api;

/**
 * Stand-in for Google Play billing's purchase parameters.
 */
public final class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * The product is dropped in this stub, unlike the library, which keeps it.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
