// Stand-in for Google Play Billing (see BillingClient): a product the account owns.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;
    private final String mPurchaseToken;

    /**
     * This stub takes the sku and token directly, whereas the library's Purchase parses them from
     * purchase JSON and a signature.
     */
    Purchase(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
