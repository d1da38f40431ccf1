/*
 * Drives Play Billing for the one in-app product remove_ads, as a single shared instance. create()
 * opens a connection, and once setup succeeds the existing purchases are queried. An owned
 * purchase is acknowledged if needed and reported as alreadyOwned. Otherwise, unless checkOnly is
 * set, the product details are fetched and the purchase flow is launched on the activity given to
 * setActivity; its result arrives in onPurchasesUpdated. Outcomes end in grant or cancel, which
 * close the connection and call billingInterface, so setBillingInterface must come before create.
 */
package com.app.radio.sharing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

// Runs the one-time "remove ads" purchase over Play Billing and reports the outcome to its BillingInterface.
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener {

    public interface BillingInterface {
        void alreadyOwned();

        void onPurchased();

        void cancelRemoveAd();
    }

    public static final String REMOVE_ADS = "remove_ads";

    /**
     * Only one instance exists: after the first call, getInstance ignores the application it is
     * given.
     */
    private static BillingClientLifecycle instance;

    private final Application application;
    /**
     * Used only by launchBillingFlow, so it must be set before a create(false).
     */
    private Activity activity;
    private BillingInterface billingInterface;
    private BillingClient billingClient;
    /**
     * Set by each create call and read when the purchase query returns.
     */
    private boolean checkOnly;

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized BillingClientLifecycle getInstance(Application application) {
        if (instance == null) instance = new BillingClientLifecycle(application);
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBillingInterface(BillingInterface billingInterface) {
        this.billingInterface = billingInterface;
    }

    // checkOnly: only look whether "remove ads" is owned, without offering the purchase when it is not.
    public void create(boolean checkOnly) {
        this.checkOnly = checkOnly;
        // Each create builds a new client. This object is its purchases listener, so the result of
        // the billing flow comes back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application).setListener(this).build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Any setup code other than OK, such as billing being unavailable, ends as cancelRemoveAd.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            cancel();
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            // A failed query is treated like having no purchase. A found purchase goes through
            // acknowledge with alreadyOwned true, so the caller hears alreadyOwned rather than
            // onPurchased.
            Purchase owned = result.getResponseCode() == BillingClient.BillingResponseCode.OK ? removeAdsPurchase(purchases) : null;
            if (owned != null) acknowledge(owned, true);
            else if (checkOnly) cancel();
            else launchPurchase();
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        cancel();
    }

    private void launchPurchase() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(REMOVE_ADS))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            SkuDetails removeAds = null;
            // Only the entry whose SKU equals remove_ads is used. A failed query, a null list or
            // an empty list leaves removeAds null.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    if (REMOVE_ADS.equals(details.getSku())) removeAds = details;
                }
            }
            // A missing product or a launch that does not return OK ends as cancel. On OK, nothing
            // is reported here; the outcome arrives later in onPurchasesUpdated.
            if (removeAds == null || billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(removeAds).build()).getResponseCode()
                    != BillingClient.BillingResponseCode.OK) {
                cancel();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user cancel, an error code, or a list without a purchased remove_ads all end as
        // cancelRemoveAd.
        Purchase bought = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? removeAdsPurchase(purchases) : null;
        if (bought != null) acknowledge(bought, false);
        else cancel();
    }

    private void acknowledge(Purchase purchase, boolean alreadyOwned) {
        // A purchase that is already acknowledged is granted at once, with no network call.
        if (purchase.isAcknowledged()) {
            grant(alreadyOwned);
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The grant waits for Play to confirm the acknowledgement. Any other result reports
        // cancelRemoveAd.
        billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) grant(alreadyOwned);
            else cancel();
        });
    }

    private static Purchase removeAdsPurchase(List<Purchase> purchases) {
        if (purchases == null) return null;
        for (Purchase purchase : purchases) {
            // Returns the first remove_ads purchase in state PURCHASED, so pending purchases don't
            // count.
            if (purchase.getSkus().contains(REMOVE_ADS) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    private void grant(boolean alreadyOwned) {
        // The connection is closed before the callback, so a later purchase needs a new create.
        billingClient.endConnection();
        if (alreadyOwned) billingInterface.alreadyOwned();
        else billingInterface.onPurchased();
    }

    private void cancel() {
        billingClient.endConnection();
        billingInterface.cancelRemoveAd();
    }
}
