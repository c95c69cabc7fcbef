package com.android.billingclient.api;

import java.util.HashMap;
import java.util.Map;

/** Test code alone gives the billing stand-in a purchase or takes a product off its catalogue. */
public class TestBilling {
    private static final Map<String, String> REMOVED = new HashMap<>();

    public static void own(String sku) {
        BillingClient.OWNED.add(new Purchase(sku, "token-" + sku));
    }

    public static void removeProduct(String sku) {
        REMOVED.put(sku, BillingClient.CATALOGUE.remove(sku));
    }

    public static boolean owns(String sku) {
        return BillingClient.OWNED.stream().anyMatch(purchase -> purchase.getSku().equals(sku));
    }

    public static void reset() {
        BillingClient.OWNED.clear();
        BillingClient.CATALOGUE.putAll(REMOVED);
        REMOVED.clear();
    }
}
