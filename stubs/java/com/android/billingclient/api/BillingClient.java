// Stand-in for Google Play Billing (the store is not on this device): it answers unpaid. The connection and
// every purchase flow report BILLING_UNAVAILABLE, and nothing is owned, so nothing can be consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {
    final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
