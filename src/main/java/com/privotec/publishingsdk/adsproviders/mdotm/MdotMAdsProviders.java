/*
 * Supplies MdotM banner ads through the shared AdsProviders interface. createAdView stores the
 * delegate, builds an empty RelativeLayout container and picks one of three banner sizes from the
 * screen, which getWidth and getHeight then report. Each requestAd swaps a fresh MdotMAdView into
 * the container and loads a banner of the chosen size. The SDK's banner received, failed and
 * clicked callbacks are routed to the delegate. createAdView must run before requestAd, because
 * requestAd reads the container, size and delegate that it sets.
 */
package com.privotec.publishingsdk.adsproviders.mdotm;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class MdotMAdsProviders implements AdsProviders{

	private RelativeLayout mView;
	private AdsProvidersDelegate mDelegate;
	/**
	 * Read only when requestAd builds a request, so a key set through setAdKey applies from the
	 * next request on.
	 */
	private String mAdKey = "";
	private Activity mActivity;
	private String mBannerSize;
	private int mWidth;
	private int mHeight;
	
	private static final String TAG = MdotMAdsProviders.class.getSimpleName();
	
	public MdotMAdsProviders (Activity activity, String adKey) {
		mAdKey = adKey;
		mActivity = activity;
	}
	
	@Override
	public View createAdView(final AdsProvidersDelegate  delegate) {
		mDelegate = delegate;
		mView = new RelativeLayout(mActivity);
		
		// Banner_320_50 is the default size
		mWidth = 320;
		mHeight = 50;
		mBannerSize = MdotMAdSize.BANNER_320_50;
		
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        
		// The longer screen side in pixels is divided by density to get dp, then scaled by 0.7.
		// For example, 2048 px at density 2 gives 716.8 and picks the middle size, 2560 px gives
		// 896 and picks 728x90, and 1280 px gives 448 and keeps 320x50.
		int maxPixDim;
		if (metrics.widthPixels > metrics.heightPixels) {
		     maxPixDim = metrics.widthPixels;
		} else {
		     maxPixDim = metrics.heightPixels;
		}
		
		if (728 < maxPixDim/metrics.density * .7f) {
			mWidth = 728;
			mHeight = 90;
			mBannerSize = MdotMAdSize.BANNER_728_90;			
		} else if (468 < maxPixDim/metrics.density * .7f) {
			// The reported width is 480, while the size requested from the SDK is the 468x60
			// banner.
			mWidth = 480;
			mHeight = 60;
			mBannerSize = MdotMAdSize.BANNER_468_60;
		} else {
			mWidth = 320;
			mHeight = 50;
			mBannerSize = MdotMAdSize.BANNER_320_50;								
		}
		
		return mView;
	}
	
	@Override
	public int getWidth() {
		return mWidth;
	}
	
	@Override
	public int getHeight() {
		return mHeight;
	}
	
	@Override
	public void requestAd() {
		
		// Earlier ad views are dropped so the container holds only the view created for this
		// request.
		mView.removeAllViews();
		final MdotMAdView mdotmAd = new MdotMAdView(mActivity);
		mView.addView(mdotmAd);
		
		MdotMAdRequest request = new MdotMAdRequest();
		request.setAppKey(mAdKey);
		request.setAdSize(mBannerSize);
		request.setEnableCaching(true);
		request.setAdRefreshInterval(0);
		
		//set to receive ad events
		mdotmAd.loadBannerAd(new MdotMAdEventListener() {
			
			// Only the banner callbacks are forwarded; the interstitial, leave and dismiss
			// callbacks are left empty.
			@Override
			public void onReceiveInterstitialAd() {}
			
			@Override
			public void onReceiveBannerAd() {
				Log.d(TAG, "onReceiveBannerAd");
			    mDelegate.requestCompleted();
			}
			
			@Override
			public void onLeaveApplicationFromInterstitial() {}
			
			@Override
			public void onLeaveApplicationFromBanner() {}						
			
			@Override
			public void onInterstitialDismiss() {}
			
			@Override
			public void onFailedToReceiveInterstitialAd() {}
			
			@Override
			public void onFailedToReceiveBannerAd() {
				Log.d(TAG, "requestFailed");
			    mDelegate.requestFailed();
			}
			
			@Override
			public void onDismissScreen() {}					
			
			@Override
			public void onBannerAdClick() {
				Log.v(TAG, "onBannerAdClick");
			    mDelegate.bannerTapped();
			}
			
			@Override
			public void onInterstitialAdClick() {}
			@Override
			public void didShowInterstitial() {}
			@Override
			public void willShowInterstitial() {}
		}, request);
		
	}


	@Override
	public void setAdKey(String adKey) {
		mAdKey = adKey;
	}

}
