package com.privotec.publishingsdk.adsproviders.mdotm;

import android.app.Activity;
import android.util.Log;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.view.MdotMInterstitial;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

/**
 * Interstitial provider over MdotM. cacheAd loads an interstitial with the ad key as the app key,
 * and show displays it.
 */
public class MdotMInterstitialsAdsProviders implements InterstitialsAdsProviders {

    private static final String TAG = MdotMInterstitialsAdsProviders.class.getSimpleName();
    private LocationInternalDelegate mDelegate;
    private Activity mActivity;
    private String mAdKey = "";
    private MdotMInterstitial mInterstitial;
    /**
     * Reset when the interstitial shows and set on a click. On dismiss it decides whether the
     * delegate gets this provider or null.
     */
    private boolean mAdWasClicked;

    private MdotMInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate internalDelegate) {
        super();

        Log.v(TAG, "interstitial create MdotMInterstitialsAdsProviders: " + adKey);

        mDelegate = internalDelegate;
        mActivity = activity;
        mAdKey = adKey;
    }

    @Override
    public boolean cacheAd() {
        Log.v(TAG, "interstitial cacheAd");
        // Each call builds a new interstitial and replaces the previous one, so show and stopAds
        // act on the most recent load.
        mInterstitial = new MdotMInterstitial(mActivity);

        MdotMAdRequest request = new MdotMAdRequest();
        request.setAppKey(mAdKey);
        request.setEnableCaching(true);

        mInterstitial.loadInterstitialAd(new MdotMAdEventListener() {

            @Override
            public void onReceiveInterstitialAd() {
                Log.v(TAG, "interstitial complete");
                mDelegate.onLocationLoaded(null, MdotMInterstitialsAdsProviders.this);
            }

            @Override
            public void onFailedToReceiveInterstitialAd() {
                Log.v(TAG, "interstitial failed");
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, MdotMInterstitialsAdsProviders.this);
            }

            @Override
            public void willShowInterstitial() {
                Log.v(TAG, "interstitial willShowInterstitial");
                mAdWasClicked = false;
            }

            @Override
            public void didShowInterstitial() {
                Log.v(TAG, "interstitial didShowInterstitial");
                mAdWasClicked = false;
                mDelegate.onShown(null, MdotMInterstitialsAdsProviders.this);
            }

            @Override
            public void onInterstitialAdClick() {
                Log.v(TAG, "interstitial onInterstitialAdClick");
                mAdWasClicked = true;
            }

            @Override
            public void onInterstitialDismiss() {
                Log.v(TAG, "interstitial close mAdWasClicked: " + mAdWasClicked);
                // A non-null provider tells the delegate the ad was clicked before it closed.
                mDelegate.onClosed(null, mAdWasClicked ? MdotMInterstitialsAdsProviders.this : null);
            }

            @Override
            public void onLeaveApplicationFromInterstitial() {
                Log.v(TAG, "interstitial onLeaveApplicationFromInterstitial");
            }

            // Banner events never come from an interstitial.
            @Override
            public void onReceiveBannerAd() {}

            @Override
            public void onFailedToReceiveBannerAd() {}

            @Override
            public void onBannerAdClick() {}

            @Override
            public void onLeaveApplicationFromBanner() {}

            @Override
            public void onDismissScreen() {}
        }, request);
        // Returns true as soon as loading starts. The result arrives through onLocationLoaded or
        // onLocationFailed.
        return true;
    }

    @Override
    public void show() {
        Log.v(TAG, "interstitial show");
        // Without an earlier cacheAd there is nothing to show.
        if (mInterstitial != null) {
            mInterstitial.showInterstitial();
        }
    }

    @Override
    public void stopAds() {
        Log.v(TAG, "interstitial stopAds");
        // Removing the listener stops further delegate callbacks from this interstitial.
        if (mInterstitial != null) {
            mInterstitial.setAdEventListener(null);
        }
    }

}
