// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), written from
// its callers in com.b.a.billing.GooglePlayBilling. It connects and lists the products asked for,
// but answers unpaid: every purchase flow ends as canceled by the user and nothing is owned. As the
// real client does, it answers on the main thread after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is not read, so a null one passes here.
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Setup always succeeds here and onBillingServiceDisconnected is never called,
                // whereas the real client can report setup errors and a lost service.
                connected = true;
                listener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    /** Lists each product asked for; the stand-in store has no price text for them. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, null));
        }
        final BillingResult result = new BillingResult(connected ? OK : SERVICE_DISCONNECTED);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, result.a() == OK ? details : new ArrayList<SkuDetails>());
            }
        });
    }

    /** Nothing is owned: the list of purchases is always empty. */
    public void queryPurchasesAsync(String type, final PurchasesResponseListener listener) {
        final BillingResult result = new BillingResult(connected ? OK : SERVICE_DISCONNECTED);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
            }
        });
    }

    /** The flow opens nothing and ends as canceled by the user, so no purchase succeeds. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // Any token, even one never bought, is answered OK while connected; the real client
        // answers with an error code for a purchase it does not know.
        final BillingResult result = new BillingResult(connected ? OK : SERVICE_DISCONNECTED);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = new BillingResult(connected ? OK : SERVICE_DISCONNECTED);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /** Allows pending purchases; the stand-in makes none, so there is nothing to set. */
        public Builder a() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the client. */
        public BillingClient b() {
            // Builds with no checks; the real build() throws IllegalArgumentException when pending
            // purchases were not enabled or no listener was set.
            return new BillingClient(listener);
        }
    }
}
