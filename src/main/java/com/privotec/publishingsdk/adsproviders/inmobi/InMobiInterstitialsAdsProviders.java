/*
 * Wraps an InMobi interstitial: cacheAd builds and loads a new IMInterstitial, show displays it
 * once InMobi reports it ready, and stopAds detaches its listener. Load success or failure,
 * display and close all reach a LocationInternalDelegate through the one listener attached in
 * cacheAd. A click flag is cleared when the screen shows, set on any interaction, and read on
 * dismissal to decide what onClosed receives.
 */
package com.privotec.publishingsdk.adsproviders.inmobi;

import android.app.Activity;
import android.util.Log;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitialsAdsProviders implements InterstitialsAdsProviders {


    private static final String TAG = InMobiInterstitialsAdsProviders.class.getSimpleName();
    private LocationInternalDelegate mDelegate;
    private Activity mActivity;
    private String mAdKey;
    private IMInterstitial mInterstitial;
    private boolean mAdWasClicked;

    private InMobiInterstitialsAdsProviders(Activity activity, String adKey, LocationInternalDelegate internalDelegate) {
        super();

        Log.v(TAG, "interstitial create InMobiInterstitialsAdsProviders: " + adKey);

        mDelegate = internalDelegate;
        mActivity = activity;
        mAdKey = adKey;
        // The SDK is initialised with the ad key here, before any cacheAd builds an interstitial
        // with that same key.
        InMobi.initialize(activity, adKey);
    }


    @Override
    public boolean cacheAd()
    {
        Log.v(TAG, "interstitial cacheAd");
        // Each call replaces the previous interstitial, so show and stopAds act only on the newest
        // one.
        mInterstitial = new IMInterstitial(mActivity, mAdKey);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("tp", "c_admob_ce");
        paramMap.put("tp-ver", "0.0.0");
        mInterstitial.setRequestParams(paramMap);
        mInterstitial.setIMInterstitialListener(new IMInterstitialListener() {
            @Override
            public void onShowInterstitialScreen(IMInterstitial iMInterstitial) {
                Log.v(TAG, "interstitial onShowInterstitialScreen");
                // Reset on every showing so that an interaction from an earlier showing does not
                // carry over to this close.
                mAdWasClicked = false;
                mDelegate.onShown(null, InMobiInterstitialsAdsProviders.this);
            }

            @Override
            public void onLeaveApplication(IMInterstitial iMInterstitial) {
                Log.v(TAG, "interstitial onLeaveApplication");
            }

            @Override
            public void onInterstitialLoaded(IMInterstitial iMInterstitial) {
                Log.v(TAG, "interstitial complete");
                mDelegate.onLocationLoaded(null, InMobiInterstitialsAdsProviders.this);
            }

            @Override
            public void onInterstitialInteraction(IMInterstitial iMInterstitial, Map<String, String> map) {
                Log.v(TAG, "interstitial onInterstitialInteraction");
                mAdWasClicked = true;
            }

            @Override
            public void onInterstitialFailed(IMInterstitial iMInterstitial, IMErrorCode iMErrorCode) {
                Log.v(TAG, "interstitial failed: " + iMErrorCode);
                mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, InMobiInterstitialsAdsProviders.this);
            }

            @Override
            public void onDismissInterstitialScreen(IMInterstitial iMInterstitial) {
                Log.v(TAG, "interstitial close mAdWasClicked: "+mAdWasClicked);
                // Passes this provider as the second argument only when an interaction happened
                // during this showing; otherwise it passes null.
                mDelegate.onClosed(null, mAdWasClicked ? InMobiInterstitialsAdsProviders.this : null);
            }
        });

        mInterstitial.loadInterstitial();
        // The return value does not reflect the outcome, which is reported later through
        // onLocationLoaded or onLocationFailed.
        return true;
    }

    @Override
    public void show() {
        // show requires a prior cacheAd; if the interstitial is not READY, nothing is shown and
        // only an error is logged, with no delegate callback.
        if (mInterstitial.getState() == IMInterstitial.State.READY) {
            Log.v(TAG, "interstitial showInterstitial");
            mInterstitial.show();
        } else {
            Log.e(TAG, "interstitial showInterstitial ad not ready state: " + mInterstitial.getState());
        }
    }

    @Override
    public void stopAds() {

        // Detaching the listener stops all further delegate callbacks from this interstitial,
        // including load results and close. There is none before the first cacheAd.
        if (mInterstitial != null) {
            mInterstitial.setIMInterstitialListener(null);
        }
    }

}
