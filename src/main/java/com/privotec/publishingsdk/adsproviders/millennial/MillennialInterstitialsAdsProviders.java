/*
 * Supplies Millennial Media interstitials and reports their life cycle to a
 * LocationInternalDelegate. cacheAd builds a new MMInterstitial for the stored key, attaches a
 * listener and fetches. The listener turns load success or failure into onLocationLoaded or
 * onLocationFailed, and overlay launch and close into onShown and onClosed. A click flag shared by
 * the callbacks lets onClosed pass this provider only when the shown ad was tapped. stopAds
 * detaches the listener so that later events are not forwarded.
 */
package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.util.Log;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

/**
 * Implement an interstitials provider of Millennial.
 */
public class MillennialInterstitialsAdsProviders implements InterstitialsAdsProviders {

	MMInterstitial mInterstitial;
	LocationInternalDelegate mDelegate;
	private Activity mActivity;
	private String mAdKey = "";
	/**
	 * Set by a tap and cleared when an overlay launches, so it covers only the ad currently on
	 * screen.
	 */
	private boolean mAdWasClicked;

	private final static String TAG = MillennialInterstitialsAdsProviders.class.getSimpleName(); 

	private MillennialInterstitialsAdsProviders(Activity context, String adKey, LocationInternalDelegate internalDelegate) {
		Log.v(TAG, "interstitial create MillennialInterstitialsAdsProviders: " + adKey);
		mDelegate = internalDelegate;
		mActivity = context;
		mAdKey = adKey;
		//TODO - check if possible to call initialize multiple times
		MMSDK.initialize(context);
	}

	@Override
	public void show() {
		Log.v(TAG, "interstitial show");
		// show uses mInterstitial, which exists only after cacheAd; stopAds skips it until then.
		mInterstitial.display();
	}

	@Override
	public void stopAds() {
		Log.v(TAG, "interstitial stopAds");
		if (mInterstitial != null) {
			mInterstitial.setListener(null);
		}
	}

	/**
	 * Returns true as soon as the fetch is started; the outcome arrives later through
	 * requestCompleted or requestFailed.
	 */
	@Override
	public boolean cacheAd() {
		Log.v(TAG, "interstitial fetch");
		mInterstitial = new MMInterstitial(mActivity);
		mInterstitial.setApid(mAdKey);

		MMRequest request = new MMRequest();
		mInterstitial.setMMRequest(request);
		
		mInterstitial.setListener(new RequestListener() {		

			@Override
			public void MMAdOverlayClosed(MMAd ad) {
				Log.v(TAG, "interstitial close mAdWasClicked: " + mAdWasClicked);
				// Passes this provider when a tap happened since the overlay launched, otherwise
				// null.
				mDelegate.onClosed(null, mAdWasClicked ? MillennialInterstitialsAdsProviders.this : null);
			}

			@Override
			public void MMAdOverlayLaunched(MMAd ad) {
				Log.v(TAG, "interstitial MMAdOverlayLaunched");
				mAdWasClicked = false;
				mDelegate.onShown(null, MillennialInterstitialsAdsProviders.this);
			}

			@Override
			public void MMAdRequestIsCaching(MMAd ad) {
				Log.v(TAG, "interstitial MMAdRequestIsCaching");
			}

			@Override
			public void onSingleTap(MMAd ad) {
				Log.v(TAG, "interstitial onSingleTap");
				mAdWasClicked = true;
			}

			@Override
			public void requestCompleted(MMAd ad) {
				Log.v(TAG, "interstitial complete");
				mDelegate.onLocationLoaded(null, MillennialInterstitialsAdsProviders.this);
			}

			@Override
			public void requestFailed(MMAd ad, MMException ex) {
				Log.v(TAG, "interstitial failed: " + ex.getMessage());
				// The SDK exception is only logged; every failure is reported with the same base
				// error code.
				mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, MillennialInterstitialsAdsProviders.this);
			}

		});
		// Fetched once the request and the listener are attached.
		mInterstitial.fetch();
		return true;
	}

}
