package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play billing (not served by any registry here), with only the members the
 * SDK's pay calls. It connects at once and knows every product asked for; a purchase answers
 * unpaid (USER_CANCELED) unless a test's own call to answerPaid(true) sets it to paid.
 */
public class BillingClient {
    private static volatile boolean paid;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether the next purchases are paid. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paid) {
            Purchase purchase = new Purchase("purchase-" + UUID.randomUUID());
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
