/*
 * Runs one Google Play in-app purchase per payment call and reports the result through a
 * PaymentCallback. payment connects the BillingClient and asks for details of the single SKU, and
 * onSkuDetailsResponse launches the purchase flow. Play then calls onPurchasesUpdated,
 * handlePurchase consumes a completed purchase, and onConsumeResponse reports success. Every
 * outcome goes through onPaymentCompleted, which calls cleanUp. On success the callback gets the
 * purchase JSON and a null error, on cancel two nulls, and on failure a null JSON with a message.
 */
package com.project.gamesdk;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

class IAPService implements PurchasesUpdatedListener, SkuDetailsResponseListener, ConsumeResponseListener {
    private static final String TAG = "IAPService";

    private BillingClient billingClient;
    private Activity activity;
    private PaymentCallback callback;

    /**
     * Holds the purchase between consumeAsync and onConsumeResponse, because the consume callback
     * returns only the token.
     */
    private Purchase successPurchase;

    IAPService(Activity activity) {
        this.activity = activity;
        // This instance is registered as the purchase listener, so onPurchasesUpdated receives the
        // result of the purchase flow.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    void payment(final String sku, PaymentCallback callback) {
        // Stored before connecting, because every later step reports through it.
        this.callback = callback;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing setup finished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // INAPP looks the SKU up as a one-time product, not a subscription.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), IAPService.this);
                } else {
                    onPaymentCompleted(billingResult, null, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect has no BillingResult, so it is reported through the message path.
                onPaymentCompleted(null, null, "Billing service disconnected!!!");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                // Only the first purchase in the list is handled.
                handlePurchase(purchases.get(0));
            } else {
                onPaymentCompleted(null, null, "Payment list is empty!!!");
            }
        } else {
            onPaymentCompleted(billingResult, null, null);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // With no activity, no flow starts and nothing is reported.
                if (activity != null)
                    billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                onPaymentCompleted(null, null, "Purchase is empty!!!");
            }
        } else {
            onPaymentCompleted(billingResult, null, null);
        }
    }

    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        // Only a PURCHASED purchase is consumed. Any other state, such as pending, is reported as
        // incomplete.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            successPurchase = purchase;
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Consuming lets the same product be bought again. Success is reported only after the
            // consume succeeds.
            billingClient.consumeAsync(consumeParams, this);
        } else {
            onPaymentCompleted(null, null, "Purchase incomplete!!!");
        }
    }

    /**
     * A non-null billingResult decides the outcome from its response code; otherwise message is
     * the error text. For example, USER_CANCELED gives onPaymentCompleted(null, null), and ERROR
     * gives (null, debugMessage).
     */
    private void onPaymentCompleted(BillingResult billingResult, Purchase purchase, String message) {
        if (billingResult != null) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Payment success");
                if (callback != null)
                    callback.onPaymentCompleted(purchase.getOriginalJson(), null);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d(TAG, "Payment canceled!!!");
                if (callback != null)
                    callback.onPaymentCompleted(null, null);
            } else {
                Log.w(TAG, "Payment failed");
                String debugMessage = billingResult.getDebugMessage();
                Log.e(TAG, debugMessage);
                if (callback != null)
                    callback.onPaymentCompleted(null, debugMessage);
            }
        } else {
            Log.e(TAG, message);
            if (callback != null)
                callback.onPaymentCompleted(null, message);
        }

        // Runs on every path. Afterwards the callback is null, so later billing events for this
        // instance report nothing.
        cleanUp();
    }

    /**
     * Package-private, so other classes in the package can also end the connection and drop the
     * references.
     */
    void cleanUp() {
        if (billingClient != null)
            billingClient.endConnection();
        activity = null;
        successPurchase = null;
        callback = null;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Only an OK consume passes on the saved purchase. A failure code takes the failed branch
        // with no purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onPaymentCompleted(billingResult, successPurchase, null);
        } else {
            onPaymentCompleted(billingResult, null, null);
        }
    }
}
