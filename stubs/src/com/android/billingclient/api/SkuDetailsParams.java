// Stand-in for Google Play Billing (see BillingClient): which products to look up.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private final List<String> mSkusList;
    private final String mType;

    private SkuDetailsParams(List<String> skusList, String type) {
        mSkusList = skusList;
        mType = type;
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    /**
     * This getter is package-private and named getType here, while the library's SkuDetailsParams
     * exposes a public getSkuType.
     */
    String getType() {
        return mType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkusList;
        private String mType;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mType);
        }
    }
}
