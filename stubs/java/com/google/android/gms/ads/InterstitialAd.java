/*
 * Stand-in for Google Mobile Ads, which is not served to this build: only the members the app
 * calls. It never serves an ad; a load reports failure to the listener where there is one.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /**
     * Always false; the library's is true after loading.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
