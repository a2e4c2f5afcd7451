package com.privotec.publishingsdk.adsproviders.inmobi;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.commons.AnimationType;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner provider for InMobi. createAdView returns an empty container, and each loaded banner is
 * swapped into it.
 */
public class InMobiAdsProviders implements AdsProviders {
	
    private static final String TAG = InMobiAdsProviders.class.getSimpleName();
	private RelativeLayout mRelativeLayout;
	private AdsProvidersDelegate mDelegate;
	private Activity mActivity;
	private int mAdSize;
	private String mAdKey;
  
	public InMobiAdsProviders(Activity activity, String adKey) {
        super();

		mActivity = activity;
		// setAdKey also initializes the InMobi SDK with the key, so constructing this provider
		// initializes it too.
		setAdKey(adKey);
	}
	
	@Override
	public View createAdView(AdsProvidersDelegate delegate) {

		mDelegate = delegate;
		mRelativeLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mRelativeLayout.setLayoutParams(rlp);

		// we want to adjust the banner to the device screen size and dpi.
		// this code does the math part
		// get screen width and dpi to make an educated decision about what banner size should be presented
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int size;
		if (displayMetrics.widthPixels > displayMetrics.heightPixels)
			size = displayMetrics.widthPixels;
		else
			size = displayMetrics.heightPixels;

        // 15: 320x50 ad unit
        mAdSize = 15;
		// The codes are picked from 70% of the longer side in DIPs. For example, 1280x800 px at
		// density 1.0 gives 1280 dp, and 70% of that is 896. That exceeds 728, so code 11 is used.
		if (728 < (size / displayMetrics.density) * 0.7f) {
            // 11: 728x90 ad unit
            mAdSize = 11;
        }
		else if (468 <  (size / displayMetrics.density) * 0.7f) {
            // 12: 468x60 ad unit
            mAdSize = 12;
        }

		// The container is returned before any ad exists; requestAd fills it later.
		return mRelativeLayout;

	}

	@Override
	public void requestAd() {
		
		// A new IMBanner is built on every request with the size code chosen in createAdView.
		// createAdView must run first, since mRelativeLayout and mDelegate are also set there.
		IMBanner adView = new IMBanner(mActivity, mAdKey, mAdSize);
		adView.setRefreshInterval(-1);
		adView.setAnimationType(AnimationType.ANIMATION_OFF);
		adView.setRefreshInterval(-1);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("tp", "c_admob_ce");
        paramMap.put("tp-ver", "0.0.0");
		adView.setRequestParams(paramMap);
		adView.setIMBannerListener(new IMBannerListener() {
			@Override
			public void onShowBannerScreen(IMBanner banner) {
	             Log.d(TAG, "onShowBannerScreen");
                // that method will be called whenever an ad has been clicked and an overlay comes up

			}

			@Override
			public void onLeaveApplication(IMBanner banner) {
	             Log.d(TAG, "onLeaveApplication");
                // that method will be called in case ad redirects to application store

			}

			@Override
			public void onDismissBannerScreen(IMBanner banner) {
	             Log.d(TAG, "onDismissBannerScreen");
                // that method will be called whenever ad overlay has been minimized

			}

			@Override
			public void onBannerRequestSucceeded(IMBanner banner) {
	             Log.d(TAG, "onBannerRequestSucceeded");
                Log.v(TAG, "banners: InMobiAdsService onBannerShown");
				// Remove the previous banner so the container only ever holds the latest one.
				mRelativeLayout.removeAllViews();
				mRelativeLayout.addView(banner);
                mDelegate.requestCompleted();

				// that method will be called whenever new ad has been received successfully

			}

			@Override
			public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
	             Log.d(TAG, "onBannerRequestFailed");
                Log.v(TAG, "banners: InMobiAdsService onBannerFailed");
                mDelegate.requestFailed();

				// that method will be called when no ad has been received

			}

			@Override
			public void onBannerInteraction(IMBanner banner, Map<String, String> map) {
	             Log.d(TAG, "onBannerInteraction");
				mDelegate.bannerTapped();

				// that method will be called when used interracts with an ad without redirection to any external source

			}

		});
		// Call load ad method
		adView.loadBanner();


	}

	@Override
	public void setAdKey(String adKey) {
		// Each key change re-initializes the SDK. The new key applies from the next requestAd.
		mAdKey = adKey;
		InMobi.initialize(mActivity, adKey);
	}

	@Override
	public int getWidth() {
		// Maps the size code chosen in createAdView to its width. Before createAdView runs,
		// mAdSize is 0 and falls to the 320 default.
		switch (mAdSize) {
		case 11:
			return 728;
		case 12:
			return 468;
		default:
			return 320;
		}
	}

	@Override
	public int getHeight() {
		switch (mAdSize) {
		case 11:
			return 90;
		case 12:
			return 60;
		default:
			return 50;
		}
	}

}
