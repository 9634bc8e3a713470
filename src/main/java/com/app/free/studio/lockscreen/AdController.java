/*
 * Holds at most one interstitial ad and one banner view for the caller. loadInterstitial starts a
 * load only when no interstitial is held. A failed load or a close clears that field so a later
 * load can start again, and reloadInterstitial retries only after a reported failure.
 * showInterstitial shows a loaded ad once and then drops it. A close listener set beforehand fires
 * once when the ad closes, and the banner goes into a given layout and is then controlled by
 * numeric codes.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdController {
		 protected InterstitialAd interstitialAd;
		 private AdView bannerView;

		 /**
		  * The failure callback sets retryOnFail and each new load clears it, so
		  * reloadInterstitial loads again only after a failure. logEnabled gates every Log call in
		  * the listener.
		  */
		 private boolean retryOnFail=false,logEnabled=true;
	private AdCloseListener closeListener;

		 /**
		  * The listener is one-shot: onAdClosed calls it and then clears it, so it must be set
		  * again before each show that needs it.
		  */
		 public void setCloseListener(AdCloseListener listener) {
			 closeListener = listener;
		 }

		 public void loadInterstitial(Context context, String id) { // load ad for later use
	        // A held ad, whether loading or loaded, blocks a new load, so repeated calls don't
	        // stack requests.
	        if (interstitialAd == null) {
				retryOnFail =false;
	            interstitialAd = new InterstitialAd(context); 
	            // Kept so the close callback can tell whether the field still points at this ad. A
	            // newer ad loaded since then must not be cleared by an older ad's close.
	            final InterstitialAd ad = interstitialAd;
	            interstitialAd.setAdUnitId(id);
	            AdRequest adRequest = new AdRequest.Builder()
	            .addTestDevice("97144C79A3033550AD2B84304CFA8400")
	            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		        .build();

				interstitialAd.setAdListener(new AdListener(){
	                @Override
	                public void onAdLoaded() {
	                    if(logEnabled)Log.i("ad", " onAdLoaded");
	                }

					@Override
					public void onAdFailedToLoad(int errcode) {
						super.onAdFailedToLoad(errcode);
						if(logEnabled) Log.i("ad", " onAdFailedToLoad");
						// Clearing the field lets the next loadInterstitial call build a fresh ad.
						interstitialAd = null;
						retryOnFail = true;
					}

					@Override
	                public void onAdClosed() {
						if(closeListener != null){
							closeListener.onClosed();
							closeListener = null;
						}
	                    if(logEnabled)Log.i("ad", " onAdClosed");
	                    super.onAdClosed();
	                    if (interstitialAd == ad) interstitialAd=null;
	                }
	                @Override 
	                public void onAdOpened() {
	                    if(logEnabled)Log.i("ad", " onAdOpened");
	                    super.onAdOpened();
	                }
	                @Override
	                public void onAdLeftApplication() {
	                    super.onAdLeftApplication();
	                }
	            });
	            try {
		            interstitialAd.loadAd(adRequest);
	            } catch (Exception e) {
	            	// A load that throws leaves no ad held, so the next call tries again.
	            	interstitialAd = null;
	                e.printStackTrace();
	            }
	        }
	    }
		 public void reloadInterstitial(Context context, String id) { // reload only after a failed load
			 if(retryOnFail) {
				 loadInterstitial(context, id);
			 }
		 }

		 public void showInterstitial() {
	        try {
	            if (interstitialAd != null && interstitialAd.isLoaded()) {
	                interstitialAd.show();
					// The shown ad is dropped at once, so a second call can't show it again and
					// isInterstitialLoaded turns false.
					interstitialAd=null;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        	interstitialAd = null;
	        }
	    }
		 public boolean isInterstitialLoaded() {
	    	return  (interstitialAd != null && interstitialAd.isLoaded());
	    }
	    
	    public  void showBanner(Context context, String adUnitId,LinearLayout container) {
	    	 // Each call adds a new view to the container without removing any earlier one, and
	    	 // only the latest view is kept for controlBanner.
	    	 bannerView = new AdView(context);
	         bannerView.setAdUnitId(adUnitId);
	         bannerView.setAdSize(AdSize.BANNER);
	         LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	         container.addView(bannerView, lpp);
	         bannerView.loadAd(new AdRequest.Builder().build());
	    }

		/**
		 * Code 0 does nothing, 1 pauses, 2 resumes, and 3 destroys the banner and drops both it
		 * and any held interstitial. Other codes, or any call with no banner, do nothing.
		 */
		public void controlBanner(int type) {
			if(bannerView != null){
				switch (type) {
					case 0:
						break;
					case 1:bannerView.pause();
						break;
					case 2:bannerView.resume();
						break;
					case 3:bannerView.destroy();
						bannerView = null;
						interstitialAd = null;
						break;
										
				}
			}
		}
	 public interface AdCloseListener{
		 void onClosed();
	 }

	}
