/*
 * Drives one AdMob interstitial ad unit as a provider inside the interstitial mediation and
 * reports its results to the LocationInternalDelegate it is given. The constructor posts creation
 * of the InterstitialAd and its listener to the UI thread. cacheAd then issues a load request
 * unless an ad is already loaded, and the listener keeps mAdReady and mAdWasClicked in step with
 * the ad's events. stopAds detaches the listener and drops the ad, after which cacheAd returns
 * false.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;

public class AdMobInterstitialsAdsService extends InterstitialsAdsService {
    /**
     * True from onAdLoaded until the next close or load failure; while it is true, cacheAd sends
     * no new request.
     */
    private boolean mAdReady;
    private InterstitialAd mInterstitial;
    /**
     * Cleared when an ad opens and set when it sends the user out of the app, so at close it tells
     * whether that showing was clicked.
     */
    private boolean mAdWasClicked;

    public AdMobInterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] connectivity, ConfigurationFetcherHelper configurationFetcher, String adKey, String name, LocationInternalDelegate delegate) {
        super(appInfo, connectivity, configurationFetcher, adKey, name, delegate);
        Log.v(this.TAG, "interstitial create AdMobInterstitialsAdsService: " + adKey);
        this.mAdReady = false;
        this.initializeAd();
    }

    private AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        String childDirectedTreatment = this.mConfigurationFetcher.getString("adsForChildDirectedTreatment");
        // Child-directed treatment is on unless explicitly configured as "no"
        if(childDirectedTreatment != null && childDirectedTreatment.compareTo("no") == 0) {
            builder.tagForChildDirectedTreatment(false);
        } else {
            builder.tagForChildDirectedTreatment(true);
        }

        return builder.build();
    }

    private void initializeAd() {
        this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AdMobInterstitialsAdsService.this.initializeAdOnUiThread();
            }
        });
    }

    private void initializeAdOnUiThread() {
        if(this.mInterstitial != null) {
            // Detaching the listener from the replaced ad keeps its late callbacks from reaching
            // the delegate.
            this.mInterstitial.setAdListener(null);
        }

        this.mInterstitial = new InterstitialAd(this.mAppInfo.getActivity());
        this.mInterstitial.setAdUnitId(this.mAdKey);
        AdListener adListener = new AdListener() {
            public void onAdClosed() {
                Log.v(AdMobInterstitialsAdsService.this.TAG, "interstitial onAdClosed");
                AdMobInterstitialsAdsService.this.mAdReady = false;
                Log.v(AdMobInterstitialsAdsService.this.TAG, "interstitial close mAdWasClicked: " + AdMobInterstitialsAdsService.this.mAdWasClicked);
                // The caller argument carries the click flag: this service is passed only if the
                // ad was clicked and null otherwise, which InterstitialsImpl.onClosed reads to log
                // a click.
                AdMobInterstitialsAdsService.this.mDelegate.onClosed(null, AdMobInterstitialsAdsService.this.mAdWasClicked?AdMobInterstitialsAdsService.this:null);
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.v(AdMobInterstitialsAdsService.this.TAG, "interstitial onAdFailedToLoad with error: " + errorCode);
                AdMobInterstitialsAdsService.this.mAdReady = false;
                // Reporting the failure lets the mediator move on to its next provider.
                AdMobInterstitialsAdsService.this.mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, AdMobInterstitialsAdsService.this);
            }

            public void onAdLeftApplication() {
                Log.v(AdMobInterstitialsAdsService.this.TAG, "interstitial onAdLeftApplication");
                AdMobInterstitialsAdsService.this.mAdWasClicked = true;
            }

            public void onAdLoaded() {
                Log.v(AdMobInterstitialsAdsService.this.TAG, "interstitial onAdLoaded");
                AdMobInterstitialsAdsService.this.mAdReady = true;
                AdMobInterstitialsAdsService.this.mDelegate.onLocationLoaded(null, AdMobInterstitialsAdsService.this);
            }

            public void onAdOpened() {
                Log.v(AdMobInterstitialsAdsService.this.TAG, "interstitial onAdOpened");
                AdMobInterstitialsAdsService.this.mDelegate.onShown(null, AdMobInterstitialsAdsService.this);
                AdMobInterstitialsAdsService.this.mAdWasClicked = false;
            }
        };
        this.mInterstitial.setAdListener(adListener);
    }

    public boolean cacheAd() {
        Log.v(this.TAG, "interstitial cacheAd");
        boolean initializationResult = true;
        // mInterstitial is set later on the UI thread, so a call before that runnable runs, or
        // after stopAds, returns false and the mediator tries the next provider.
        if(this.mInterstitial == null) {
            initializationResult = false;
        } else {
            AdRequest adRequest;
            // With an ad already loaded, no request is sent, yet the method still returns true.
            if(!this.mAdReady) {
                Log.v(this.TAG, "interstitial createAdRequest");
                adRequest = this.createAdRequest();
                this.mInterstitial.loadAd(adRequest);
            }
        }

        return initializationResult;
    }

    public void stopAds() {
        if(this.mInterstitial != null) {
            this.mInterstitial.setAdListener(null);
            this.mInterstitial = null;
        }

    }

    public void show() {
        this.mInterstitial.show();
    }
}
