// Stand-in for the ads SDK's AdSize: an anchored adaptive banner of the given width in dp, with
// the height a phone banner gets (50 dp, 90 dp on screens 720 dp wide or more).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 720 ? 90 : 50);
    }

    @Override
    public String toString() {
        return width + "x" + height + " dp";
    }
}
