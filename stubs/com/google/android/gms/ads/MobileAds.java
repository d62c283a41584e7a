// Stand-in for the ads SDK's MobileAds (no ads SDK is served here): initialization completes at
// once, and nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    /** Told when initialization is complete. */
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
