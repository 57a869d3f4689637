package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play billing's purchase listener; purchases is null when nothing was bought.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
