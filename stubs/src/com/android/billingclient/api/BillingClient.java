// Stand-in for Google Play Billing, which no registry here serves. It plays the store for this
// device: it connects at once, sells the in-app products of catalogue.txt (beside this file)
// and answers unpaid, as its billing flow never completes a purchase. It holds a purchase only
// when code among the tests gives it one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 3;
        int ITEM_NOT_OWNED = 4;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** In-app product id to its price, as catalogue.txt lists them. */
    static final Map<String, String> CATALOGUE = readCatalogue();
    /** What this device's account owns. */
    static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getType())) {
            for (String sku : params.getSkusList()) {
                if (CATALOGUE.containsKey(sku)) details.add(new SkuDetails(sku, CATALOGUE.get(sku)));
            }
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        if (skuDetails == null) return BillingResponse.ITEM_UNAVAILABLE;
        for (Purchase purchase : OWNED) {
            if (purchase.getSku().equals(skuDetails.getSku())) return BillingResponse.ITEM_ALREADY_OWNED;
        }
        // No payment can be made here: the flow ends as if the user left it.
        mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(OWNED));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean consumed = OWNED.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        listener.onConsumeResponse(consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    private static Map<String, String> readCatalogue() {
        Map<String, String> catalogue = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] product = line.trim().split("\\s+", 2);
                if (product.length == 2) catalogue.put(product[0], product[1]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalogue;
    }
}
