// Stand-in for the ads SDK's LoadAdError: the error every load reports here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The code for a request that no ad filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
