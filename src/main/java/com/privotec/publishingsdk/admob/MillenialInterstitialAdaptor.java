/*
 * Adapts a Millennial Media interstitial to the AdMob custom-event interface.
 * requestInterstitialAd creates an interstitial for the placement id given as site and starts a
 * fetch. It attaches a listener that reports load results, and overlay open and close, to the
 * AdMob listener. showInterstitial displays the fetched ad. destroy drops the reference, so
 * showInterstitial must not be called after destroy.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class MillenialInterstitialAdaptor implements CustomEventInterstitial {

	private static final String TAG = MillenialInterstitialAdaptor.class.getSimpleName();
    /**
     * Holds the only reference to the interstitial across request, show and destroy; each new
     * request replaces it.
     */
    private MMInterstitial interstitial;

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener listener, Activity activity, String label, String site, MediationAdRequest request, Object customExtra) {
		Log.d(TAG, "requestInterstitialAd site: "+site);
		interstitial = new MMInterstitial(activity);
    	interstitial.setMMRequest(new MMRequest());
		interstitial.setApid(site);
    	interstitial.fetch();
    	interstitial.setListener(new RequestListener() {

    		@Override
        	public void requestFailed(MMAd ad, MMException error) {
    			Log.d(TAG, "requestFailed");
    			listener.onFailedToReceiveAd();
    		}
		
    		@Override
        	public void requestCompleted(MMAd ad) {
    			Log.d(TAG, "requestCompleted");
    			listener.onReceivedAd();
    		}
		
        
    		@Override
        	public void onSingleTap(MMAd ad) {
    			// Taps are only logged; no click callback is forwarded for interstitials.
    			Log.d(TAG, "onSingleTap");
    		}
		
    		@Override
        	public void MMAdRequestIsCaching(MMAd ad) {
    			Log.d(TAG, "MMAdRequestIsCaching");
    		}
		
    		@Override
        	public void MMAdOverlayLaunched(MMAd ad) {
    			Log.d(TAG, "MMAdOverlayLaunched");
    			listener.onPresentScreen();
    		}
		
    		@Override
        	public void MMAdOverlayClosed(MMAd ad) {
    			Log.d(TAG, "MMAdOverlayClosed");
    			listener.onDismissScreen();
    		}
    	});
	}

	@Override
	public void showInterstitial() {
		Log.d(TAG, "showInterstitial");
		// Displays the interstitial created by the most recent requestInterstitialAd call.
		interstitial.display();
	}

	@Override
	public void destroy() {
		Log.d(TAG, "destroy");
		interstitial = null;
	}
	
	
	
}
