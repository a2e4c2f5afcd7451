/*
 * Supplies Millennial Media banner ads through the shared AdsProviders interface. The constructor
 * initializes the Millennial SDK. createAdView builds an MMAdView bound to the current key and
 * sizes it from the screen with the same three-tier rule as the other banner providers. It also
 * attaches a listener that forwards completed, failed and tapped requests to the delegate passed
 * in. requestAd only asks that view for an ad, so createAdView has to come first.
 */
package com.privotec.publishingsdk.adsproviders.millennial;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class MillennialAdsProviders implements AdsProviders {
	
	private static final String TAG = MillennialAdsProviders.class.getSimpleName();
	
	private MMAdView mAdView;
	private String mAdKey = "";
	private Activity mActivity;
	private int mPlacementWidth;
	private int mPlacementHeight;
	
	private final static int  BANNER_AD_WIDTH = 320;
	private final static int  BANNER_AD_HEIGHT = 50;
	private final static int  MED_BANNER_WIDTH = 480;
	private final static int  MED_BANNER_HEIGHT = 60;
	private final static int  IAB_LEADERBOARD_WIDTH = 728;
	private final static int  IAB_LEADERBOARD_HEIGHT = 90;	
	
	public MillennialAdsProviders(Activity activity, String adKey) {
		mAdKey = adKey;
		mActivity = activity;
		MMSDK.initialize(activity);
	}
	
	@Override
	public void setAdKey(String adKey) {
		// The key is applied to a view only in createAdView, so changing it here does not affect a
		// view that already exists.
		mAdKey = adKey;	    
	}

	@Override
	public View createAdView(final AdsProvidersDelegate delegate) {
		mAdView = new MMAdView(mActivity);
		mAdView.setApid(mAdKey);
		MMRequest request = new MMRequest();
		mAdView.setMMRequest(request);
		mAdView.setId(MMSDK.getDefaultAdId());

		
		mPlacementWidth = BANNER_AD_WIDTH;
		mPlacementHeight = BANNER_AD_HEIGHT;
		
		DisplayMetrics metrics = new DisplayMetrics();
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	    int maxPixDim;
	    if (metrics.widthPixels > metrics.heightPixels) {
	         maxPixDim = metrics.widthPixels;
	    } else {
	         maxPixDim = metrics.heightPixels;
	    }
		    
	    // Uses the same dp-times-0.7 thresholds: a 1920 px long side at density 3 gives 640 * 0.7
	    // = 448, which is below 468, so the 320x50 banner is used.
	    if (IAB_LEADERBOARD_WIDTH < maxPixDim/metrics.density * .7f) {
			mPlacementWidth = IAB_LEADERBOARD_WIDTH;
			mPlacementHeight = IAB_LEADERBOARD_HEIGHT;
		}
		else if (468 < maxPixDim/metrics.density * .7f) {
			mPlacementWidth = MED_BANNER_WIDTH;
			mPlacementHeight = MED_BANNER_HEIGHT;
		}
		else {
			mPlacementWidth = BANNER_AD_WIDTH;
			mPlacementHeight = BANNER_AD_HEIGHT;
		}		
		
		mAdView.setWidth(mPlacementWidth);			
		mAdView.setHeight(mPlacementHeight);
		
		// The listener captures the delegate argument instead of storing it, so each created view
		// reports to the delegate it was built with. Overlay and caching events are only logged.
		mAdView.setListener(new RequestListener() {

			@Override
			public void MMAdOverlayClosed(MMAd ad) {
				Log.d(TAG, "MMAdOverlayClosed");
			}

			@Override
			public void MMAdOverlayLaunched(MMAd ad) {
				Log.d(TAG, "MMAdOverlayLaunched");
			}

			@Override
			public void MMAdRequestIsCaching(MMAd ad) {
				Log.d(TAG, "MMAdOverlayLaunched");
			}

			@Override
			public void onSingleTap(MMAd ad) {
				Log.d(TAG, "onSingleTap");
			    delegate.bannerTapped();
			}

			@Override
			public void requestCompleted(MMAd ad) {
				Log.d(TAG, "requestCompleted");
			    delegate.requestCompleted();
			}

			@Override
			public void requestFailed(MMAd ad, MMException ex) {
				Log.d(TAG, "requestFailed");
			    delegate.requestFailed();
			}
			
		});
		return mAdView;
	}

	@Override
	public void requestAd() {
		// Throws NullPointerException if createAdView has not run, because mAdView is still null.
		mAdView.getAd();
	}

	@Override
	public int getWidth() {
		return mPlacementWidth;
	}

	@Override
	public int getHeight() {
		return mPlacementHeight;
	}

}
