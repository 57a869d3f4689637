package com.android.billingclient.api;

/**
 * Stand-in for a Google Play purchase: its purchase token.
 */
public final class Purchase {
    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
