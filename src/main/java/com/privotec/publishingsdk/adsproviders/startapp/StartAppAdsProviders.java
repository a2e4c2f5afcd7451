/*
 * Supplies StartApp banners through the shared AdsProviders interface. The constructor initializes
 * the StartApp SDK from a two-part key and creates a StartAppNativeAd. createAdView builds a
 * BannerStandard whose clicks go to the delegate and picks one of three sizes from the screen.
 * requestAd loads the native ad rather than the banner and reports success or failure to the
 * delegate. A pending flag keeps at most one load in flight.
 */
package com.privotec.publishingsdk.adsproviders.startapp;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class StartAppAdsProviders implements AdsProviders {
	
	private BannerStandard mAdView= null;
	private RelativeLayout mLayout= null;
	private AdsProvidersDelegate mDelegate= null;
	private Activity mActivity;
	private int mWidth;
	private int mHeight;
	
	private StartAppNativeAd mStartAppNativeAd;
	/**
	 * True from the start of a load until one of its callbacks has informed the delegate;
	 * requestAd calls made in between are ignored.
	 */
	private boolean mWaitForResponse;

	
	public StartAppAdsProviders(Activity activity, String adKey) {
	    mActivity = activity;
	    // mActivity must be assigned first, because setAdKey passes it to StartAppSDK.init.
	    setAdKey(adKey);
	    
	    mStartAppNativeAd = new StartAppNativeAd(mActivity);
	}
	
	@Override
	public View createAdView(AdsProvidersDelegate delegate) {
		mDelegate = delegate;
		
		View retView = null;
		mAdView = new BannerStandard(mActivity, true);
		
		mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mDelegate.bannerTapped();
            }
        });
	   
		DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int maxPixDim;
        if (metrics.widthPixels > metrics.heightPixels) {
             maxPixDim = metrics.widthPixels;
        } else {
             maxPixDim = metrics.heightPixels;
        }
	    
        // Only the 728x90 case fixes the banner's layout size, in pixels, and wraps it in a
        // RelativeLayout of the same size. The smaller sizes return the banner unwrapped and
        // without explicit layout params.
        if (728 < maxPixDim/metrics.density * .7f) {
			mWidth = 728;
			mHeight = 90;                                
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
			mAdView.setLayoutParams(params);
			
			mLayout = new RelativeLayout(mActivity);			
			mLayout.setLayoutParams(params);
			mLayout.addView(mAdView);
			retView = mLayout;
		}
		else if (468 < maxPixDim/metrics.density * .7f) {
			mWidth = 480;
			mHeight = 60;		
			retView = mAdView;
		}
		else {
			mWidth = 320;
			mHeight = 50;					
			retView = mAdView;
		}		

		return retView;
	}

	@Override
	public void requestAd() {
	    if (!mWaitForResponse) {
	        mWaitForResponse = true;
	        
	        mStartAppNativeAd.loadAd(new AdEventListener() {
	            
                @Override
                public void onReceiveAd(Ad ad) {
                    mDelegate.requestCompleted();
                    mWaitForResponse = false;
                }
                
                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    mDelegate.requestFailed();
                    mWaitForResponse = false;
                }
            });
	    }
	}
	
	@Override
	public void setAdKey(String adKey) {
	    // adKey holds two ids separated by ';'
	    String ids[] = adKey.split(";");
		// The second id is passed before the first. A key without ';' throws
		// ArrayIndexOutOfBoundsException at ids[1], and each call runs init again.
		StartAppSDK.init(mActivity, ids[1], ids[0], false);
	}
	
	@Override
	public int getWidth() {
		return mWidth;
	}
	
	@Override
	public int getHeight() {
		return mHeight;
	}
}
