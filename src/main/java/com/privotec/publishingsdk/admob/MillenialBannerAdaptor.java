/*
 * Adapts a Millennial Media banner to the AdMob custom-event banner interface. requestBannerAd
 * builds an ad view for the placement id passed as site. It picks the largest of three fixed
 * banner sizes that suits the device's longer screen side, then sizes and positions the view. It
 * wires the SDK request listener to the AdMob listener and only then starts the request. The view
 * reaches AdMob only when a request completes. canFit compares a dp size against the current
 * screen width.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class MillenialBannerAdaptor implements CustomEventBanner {
	           
    private static final String TAG = MillenialBannerAdaptor.class.getSimpleName();
    /**
     * Banner sizes in dp, given as width then height pairs; 320x50 is the fallback when neither
     * larger size passes the checks below.
     */
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT  = 50;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    
	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,Activity activity, String label, String site,AdSize adSize, MediationAdRequest adrequest, Object customExtra) {
	 	Log.d(TAG, "requestBannerAd");
        
        // Create the ad.        
        final  MMAdView adView = new MMAdView(activity);
        adView.setApid(site);
        MMRequest request = new MMRequest();
        adView.setMMRequest(request);
        adView.setId(MMSDK.getDefaultAdId());
        
		int placementWidth = BANNER_AD_WIDTH;
		int placementHeight = BANNER_AD_HEIGHT;

		final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		int screenSize;
		// Uses the longer side in pixels, so the choice is the same in portrait and landscape.
		if (metrics.widthPixels > metrics.heightPixels) {
			screenSize = metrics.widthPixels;
		} else {
			screenSize = metrics.heightPixels;
		}
		
		float density = metrics.density;    
		// Converts to dp; for example, 1920 pixels at density 3 gives 640 dp.
		float dScreenSize = (float)screenSize / density;
		                 
		// Requires the banner to take under 70% of the longer side. A 2560-pixel side at density 2
		// is 1280 dp, and 1280 * 0.7 = 896 exceeds 728, so the leaderboard is chosen. A 640 dp
		// side gives 448, which fails both tests and keeps 320x50.
		if (IAB_LEADERBOARD_WIDTH < dScreenSize*0.7f) {
			placementWidth = IAB_LEADERBOARD_WIDTH;
			placementHeight = IAB_LEADERBOARD_HEIGHT;
			
		}
		else if (dScreenSize*0.7f > 468.0f){
			placementWidth = MED_BANNER_WIDTH;
			placementHeight = MED_BANNER_HEIGHT;
			
		}

		// The ad view receives the size in dp, while the layout params below receive pixels.
		adView.setWidth(placementWidth);
		
		adView.setHeight(placementHeight);
		
		Log.d(TAG, "placementWidth: "+placementWidth+", placementHeight: "+placementHeight);
	
		// The cast truncates to whole pixels; 728 dp at density 2 becomes 1456 pixels.
		final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, activity.getResources().getDisplayMetrics());
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, activity.getResources().getDisplayMetrics());
        
        final RelativeLayout.LayoutParams adLayout =
                new RelativeLayout.LayoutParams(width,
                        height);
        adLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        adView.setLayoutParams(adLayout);
        
        adView.setListener(new RequestListener() {
            @Override
            public void requestFailed(MMAd ad, MMException error) {
            	Log.d(TAG, "requestFailed");
            	listener.onFailedToReceiveAd();
            }

            @Override
            public void requestCompleted(MMAd ad) {
            	Log.d(TAG, "requestCompleted");
            	Log.d(TAG, "requestCompleted ad: "+ad+", listener is "+ (listener == null ? "NULL" : "NOT NULL"));
            	Log.d(TAG, "requestCompleted adView: "+ adView);
                // Passes back the same view built above, so AdMob can place it once the request
                // completes.
                listener.onReceivedAd(adView);
            }

            @Override
            public void onSingleTap(MMAd ad) {
             	Log.d(TAG, "onSingleTap");
            	listener.onClick();
            }

            @Override
            public void MMAdRequestIsCaching(MMAd ad) {
            	Log.d(TAG, "MMAdOverlayLaunched");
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

        // Issued last, after size, layout and listener are set, so this request's callbacks reach
        // the listener above.
        adView.getAd();
	}
	
	
	
	
	@Override
	public void destroy() {

	}
	
	/**
	 * Converts the dp size to pixels and checks it against the display width in the current
	 * orientation, not the longer side that requestBannerAd uses.
	 */
	protected boolean canFit(int desiredSizeDp, Activity activity){
        int desiredSizePixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, desiredSizeDp, activity.getResources().getDisplayMetrics());

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels >= desiredSizePixels;
    }

}
