/*
 * Stand-in for Google Mobile Ads, which is not served to this build: only the members the app
 * calls. It never serves an ad; a load reports failure to the listener where there is one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain View that shows no ad and takes no room. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    /**
     * Does nothing; the library requests an ad.
     */
    public void loadAd(AdRequest request) {}

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
