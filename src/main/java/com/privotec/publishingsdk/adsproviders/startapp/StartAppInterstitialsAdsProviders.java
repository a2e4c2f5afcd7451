/*
 * Supplies StartApp interstitials and reports their life cycle to a LocationInternalDelegate. The
 * constructor initializes the StartApp SDK from a two-part key and prepares one StartAppAd and a
 * load listener. cacheAd loads into that same ad and reports onLocationLoaded or onLocationFailed.
 * show displays the ad with a display listener that reports onShown and onClosed. The display
 * callbacks share a click flag, so onClosed passes this provider only when the shown ad was
 * clicked.
 */
package com.privotec.publishingsdk.adsproviders.startapp;

import android.app.Activity;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class StartAppInterstitialsAdsProviders implements InterstitialsAdsProviders {
	
	private LocationInternalDelegate mDelegate;
	private Activity mActivity;
	private boolean mAdWasClicked;

	// The StartAppAd
    private StartAppAd mStartAppAd;
    
    // Listeners
    private AdEventListener mAdEventListener;
    
    /**
     * Created in a field initializer, before the constructor body runs. It reads mActivity and
     * mDelegate only when its callbacks fire, and by then the constructor has set them.
     */
    AdDisplayListener mAdDisplayListener = new AdDisplayListener() {

        @Override
        public void adHidden(Ad ad) {
            Log.v(TAG, "interstitial adHidden");
            // onClosed is posted to the UI thread, while adDisplayed and adClicked act on whatever
            // thread the SDK calls them on.
            mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "interstitial close mAdWasClicked: " + mAdWasClicked);
                mDelegate.onClosed(null, mAdWasClicked ? StartAppInterstitialsAdsProviders.this : null);
            }});
        }

        @Override
        public void adDisplayed(Ad ad) {
            Log.v(TAG, "interstitial adDisplayed");
            mAdWasClicked = false;
            mDelegate.onShown(null, StartAppInterstitialsAdsProviders.this);
        }

        @Override
        public void adClicked(Ad ad) {
            Log.v(TAG, "interstitial adClicked");
            mAdWasClicked = true;            
        }
    };
	
	private static final String TAG = StartAppInterstitialsAdsProviders.class.getSimpleName();
	
	private StartAppInterstitialsAdsProviders(Activity context, String adKey, LocationInternalDelegate internalDelegate) {
		Log.v(TAG, "interstitial create StartAppInterstitialsAdsProviders: " + adKey);
		mDelegate = internalDelegate;
		mActivity = context;
		// adKey must hold two ids separated by ';', which are passed to init in reverse order.
		// Without ';', ids[1] throws ArrayIndexOutOfBoundsException.
		String ids[] = adKey.split(";");

		StartAppSDK.init(mActivity, ids[1], ids[0], false);
		mStartAppAd =  new StartAppAd(context);
		mAdEventListener = new AdEventListener() {

            @Override
            public void onReceiveAd(Ad ad) {
                Log.v(TAG, "interstitial complete ad: " + ad);
                mDelegate.onLocationLoaded(null, StartAppInterstitialsAdsProviders.this);
            }
            
            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.v(TAG, "interstitial failed");
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, StartAppInterstitialsAdsProviders.this);
            }
        };
	}
	
	@Override
	public void show() {
	    mStartAppAd.showAd(mAdDisplayListener);
	}
	
	@Override
	public void stopAds() {
	}

    @Override
    public boolean cacheAd() {
        Log.v(TAG, "interstitial cacheAd");
        // The same StartAppAd is reused for every load; the method returns true as soon as loading
        // starts.
        mStartAppAd.loadAd(mAdEventListener);
        return true;
    }
	
}
