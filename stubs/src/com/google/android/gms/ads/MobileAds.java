// Stand-in for Google Mobile Ads, which no registry here serves: initializing does nothing
// but report completion, since there is no ad network to reach.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(boolean initialized);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(true);
    }
}
