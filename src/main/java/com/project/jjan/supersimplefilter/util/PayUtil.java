/*
 * Wraps the Play Billing client for a single in-app product whose sku is "ad_remove". The
 * constructor opens the billing connection; once setup succeeds it asks for that sku's details,
 * and when that answer arrives isConnected turns true. Every public entry point except purchase
 * checks isConnected first, so calls made before that point fall back to a toast, false or null.
 * Purchase results come back through onPurchasesUpdated, which records the ad-removal flag in
 * PreferenceUtil, while purchase consumes existing purchases through consumeAsync.
 */
package com.project.jjan.supersimplefilter.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PayUtil implements PurchasesUpdatedListener, ConsumeResponseListener {

    private Activity mActivity;
    private BillingClient mBillingClient;
    private final String SKU_ID_AD_REMOVE = "ad_remove";
    /**
     * Holds the details returned by the sku query; needed to launch the billing flow.
     */
    private SkuDetails skuAdRemove;
    /**
     * Written from the billing callback and read from the calling thread.
     */
    private boolean isConnected = false;

    public PayUtil(Activity activity) {
        mActivity = activity;
        initialize();
    }

    private void initialize() {
        // This object is passed as the purchases listener, so every result of launchBillingFlow is
        // delivered to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only a successful setup triggers the sku query; on any other code isConnected
                // stays false.
                if (responseCode ==  BillingClient.BillingResponse.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(SKU_ID_AD_REMOVE);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    if (responseCode == BillingClient.BillingResponse.OK) {
                                        if (skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();
                                                String price = skuDetails.getPrice();
                                                // Only the entry whose sku matches "ad_remove" is
                                                // kept; any others in the list are ignored.
                                                if (sku.equals(SKU_ID_AD_REMOVE)) {
                                                    skuAdRemove = skuDetails;
                                                }
                                            }
                                        }
                                    }
                                    // Runs whatever the details response code was, so isConnected
                                    // means the query has answered, not that details were found.
                                    isConnected = true;
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Shows the Play purchase sheet; the outcome is not returned here but arrives later in
     * onPurchasesUpdated.
     */
    public void doBillingFlowAdRemove() {
        if (!isConnected) {
            FunctionUtil.showToast(mActivity, "인터넷 연결 상태가 원활하지 않습니다!");
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuAdRemove).build();
        int responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);

        // ITEM_ALREADY_OWNED is the only response code that gets user feedback here; other codes
        // return silently.
        if(responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
            FunctionUtil.showToast(mActivity, "이미 구매한 항목입니다!");
    }

    /**
     * Asks the billing client's purchase list synchronously and reports true if any purchase has
     * the ad-removal sku, independent of the stored preference flag.
     */
    public boolean isAdRemove() {
        if (!isConnected)
            return false;

        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        final List<Purchase> myPurchases = result.getPurchasesList();
        if(myPurchases != null) {
            for (Purchase purchase : myPurchases) {
                if (purchase.getSku().equals(SKU_ID_AD_REMOVE)) {
                    return true;
                }
            }
        }
        return false;
    }

    public SkuDetails getSkuAdRemove() {
        if (!isConnected)
            return null;
        return skuAdRemove;
    }

    /**
     * Walks every in-app purchase the client reports and hands each to handlePurchase; an empty or
     * null list does nothing.
     */
    public void purchase() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        final List<Purchase> myPurchases = result.getPurchasesList();
        if(myPurchases != null) {
            for (Purchase purchase : myPurchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Consumes the purchase by its token; completion is reported asynchronously to
     * onConsumeResponse.
     */
    private void handlePurchase(Purchase purchase) {
        //Purchase object contain purchaseToken which used to consume the item
        String purchaseToken = purchase.getPurchaseToken();
        mBillingClient.consumeAsync(purchaseToken, this);
        PreferenceUtil.setAdRemove(mActivity, false);
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {

    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            PreferenceUtil.setAdRemove(mActivity, true);
        }
    }

    public boolean isConnected() {
        return isConnected;
    }
}
