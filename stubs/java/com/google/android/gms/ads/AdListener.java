/*
 * Stand-in for Google Mobile Ads, which is not served to this build: only the members the app
 * calls. It never serves an ad; a load reports failure to the listener where there is one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}
}
