/*
 * Adapts a StartApp interstitial to the AdMob custom-event interface. requestInterstitialAd fails
 * at once on a null or empty server parameter. Otherwise it initializes the SDK from the ids the
 * parameter contains and loads an ad, relaying the result to the listener it stores.
 * showInterstitial displays that ad and forwards display and hide events, so it needs a prior
 * request. destroy clears the ad.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class StartAppInterstitialAdaptor implements CustomEventInterstitial{	
	private static final String TAG = StartAppInterstitialAdaptor.class.getSimpleName();
    private CustomEventInterstitialListener mListener;
    private StartAppAd mStartAppAd;

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener listener,final Activity activity, String label, final String serverParameter, MediationAdRequest mediationAdRequest, Object customEvent) {
		if (serverParameter != null && !serverParameter.isEmpty()) {
		    // Server parameter is "<first id>;<second id>"; passed to init in reverse order
		    String[] ids = serverParameter.split(";");
		    // Init runs only for exactly two non-empty ids; otherwise it is skipped, but the ad is
		    // still loaded below. For example, "a;b" calls init with b then a, while "a;" splits
		    // into a single element because split drops trailing empty strings.
		    if (ids.length == 2) {
		    	if (ids[0].length() > 0 && ids[1].length() > 0) {
		    		StartAppSDK.init(activity, ids[1], ids[0], false);
		    	}	
		    }
			mListener = listener;
    		mStartAppAd = new StartAppAd(activity);
    		mStartAppAd.loadAd(new AdEventListener() {

    			@Override
    			public void onReceiveAd(Ad ad) {
    				Log.v(TAG, "interstitial complete ad");
    				mListener.onReceivedAd();
    			}

    			@Override
    			public void onFailedToReceiveAd(Ad ad) {
    				Log.v(TAG, "interstitial failed");
    				mListener.onFailedToReceiveAd();
    			}
    		});
		} else {
			// Reports failure on the caller's listener directly, because mListener is not set on
			// this path.
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void showInterstitial() {
		mStartAppAd.showAd(new AdDisplayListener() {

			@Override
			public void adHidden (Ad ad) {
				Log.v(TAG, "interstitial adHidden");
				mListener.onDismissScreen();
			}

			@Override
			public void adDisplayed (Ad ad) {
				Log.v(TAG, "interstitial adDisplayed");
				mListener.onPresentScreen();
			}

			@Override
			public void adClicked (Ad ad) {
				// Clicks are only logged; no callback is forwarded.
				Log.v(TAG, "interstitial adClicked");
			}
		});
	}

	@Override
	public void destroy() {
		mStartAppAd = null;
	}
}
