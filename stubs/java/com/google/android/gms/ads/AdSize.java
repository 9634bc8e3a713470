/*
 * Stand-in for Google Mobile Ads, which is not served to this build: only the members the app
 * calls. It never serves an ad; a load reports failure to the listener where there is one.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * The width and height are ignored.
     */
    public AdSize(int width, int height) {}
}
