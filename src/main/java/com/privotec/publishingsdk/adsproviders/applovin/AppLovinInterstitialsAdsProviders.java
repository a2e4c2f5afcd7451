/*
 * Loads one AppLovin interstitial ahead of time and later shows it in a dialog, reporting load,
 * display and close to a LocationInternalDelegate. cacheAd gets the SDK instance and stores the
 * received ad, and show uses both, so a successful cacheAd has to come before show. A click flag
 * is set by the click listener and read when the dialog is hidden, so the close callback can tell
 * whether the user interacted with the ad.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

public class AppLovinInterstitialsAdsProviders implements InterstitialsAdsProviders {


    private static final String TAG = AppLovinInterstitialsAdsProviders.class.getSimpleName();
    private LocationInternalDelegate mDelegate;
    private Activity mActivity;
    private AppLovinAd mCachedAd;
    AppLovinSdk mSdk;
    /**
     * Cleared each time an ad is displayed and set on a click, so it only reflects the current
     * showing.
     */
    private boolean mAdWasClicked;

    private AppLovinInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate internalDelegate) {
        super();

        Log.v(TAG, "interstitial create AppLovinInterstitialsAdsProviders");

        mDelegate = internalDelegate;
        mActivity = activity;
        AppLovinSdk.initializeSdk(activity);
    }


    @Override
    public boolean cacheAd()
    {
        mSdk = AppLovinSdk.getInstance(mActivity);
        mSdk.getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.v(TAG, "interstitial complete");
                mCachedAd = appLovinAd;
                mDelegate.onLocationLoaded(null, AppLovinInterstitialsAdsProviders.this);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.v(TAG, "interstitial failed: " + errorCode);
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, AppLovinInterstitialsAdsProviders.this);
            }
        });
        // Returns before the load finishes; success or failure arrives later through
        // onLocationLoaded or onLocationFailed.
        return true;
    }

    @Override
    public void show() {

        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create( mSdk, mActivity );

        dialog.setAdClickListener( new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Log.v(TAG, "interstitial adClicked");
                mAdWasClicked = true;
            }
        } );

        dialog.setAdDisplayListener( new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.v(TAG, "interstitial adDisplayed");

                mAdWasClicked = false;
                mDelegate.onShown(null, AppLovinInterstitialsAdsProviders.this);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.v(TAG, "interstitial close mAdWasClicked: "+mAdWasClicked);
                // The second argument carries this provider only when the ad was clicked during
                // this showing; otherwise it is null.
                mDelegate.onClosed(null, mAdWasClicked ? AppLovinInterstitialsAdsProviders.this : null);
            }
        } );
        // Renders the ad stored by the last successful cacheAd; each call to show builds a new
        // dialog with fresh listeners.
        dialog.showAndRender(mCachedAd);
    }

    @Override
    public void stopAds() {
    }

}
