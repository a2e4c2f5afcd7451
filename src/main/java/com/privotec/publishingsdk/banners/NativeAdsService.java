/*
 * Wraps one banner provider, built by class name through createAdsProvider, behind the AdsService
 * interface. reloadConfiguration builds the provider and its view on the UI thread, and loadAd and
 * requestNewAd then ask that provider for an ad. The provider's callbacks (requestCompleted,
 * requestFailed, bannerTapped) set mAdReady, log analytics and tell mDelegate. show and hide add
 * and remove the view built at init, and only element 0 of the connectivity array is read.
 */
package com.privotec.publishingsdk.banners;

import android.util.Log;
import android.view.View;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

/**
 * Hosts a banner provider whose class is chosen by name, and passes its results on to mDelegate
 * with this service as the one that reports.
 */
public class NativeAdsService extends AdsService implements AdsProvidersDelegate {

    /**
     * Fully qualified class name passed to createAdsProvider. It is read at each initBannerAds
     * call until a provider has been built.
     */
    private String mImplClassName;
    private AdsProviders mAdsProviders;
    private View mAdView;

    /**
     * Only stores its arguments. No provider exists until reloadConfiguration runs.
     */
    public NativeAdsService(boolean[] connectivity, String adkey, String implClassName, String nameForAnalytics) {
        mAdReady = false;
        mAdkey = adkey;
        mImplClassName = implClassName;
        mConnectivity = connectivity;
        TAG = nameForAnalytics;
    }

    /**
     * The provider and its view are built once, on the UI thread. A provider that can't be built
     * leaves the service unable to load.
     */
    @Override
    public void reloadConfiguration() {
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                initBannerAds();
            }
        });
    }

    @Override
    protected void initBannerAds() {
        // With this null check, a second reload keeps the existing provider and view. A provider
        // that failed to build stays null, so the next reload tries again.
        if (mAdsProviders == null) {
            mAdsProviders = createAdsProvider(mImplClassName, mAppInfo.getActivity(), mAdkey);
            if (mAdsProviders != null) {
                // The view is created with this service as the provider's delegate, so the
                // callbacks below receive its results.
                mAdView = mAdsProviders.createAdView(this);
            }
        }
    }

    @Override
    public boolean loadAd() {
        boolean retVal = false;
        // Returns false without a request when there is no provider or element 0 of the
        // connectivity array is false. True means a request was sent, not that an ad arrived.
        if (mAdsProviders != null && mConnectivity[0]) {
            retVal = true;
            mAdsProviders.requestAd();
        }
        Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".loadAd return " + retVal);
        return retVal;
    }

    @Override
    public void requestNewAd() {
        if (mAdsProviders != null) {
            // Unlike loadAd, this path logs an ad request and doesn't check connectivity.
            logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST);
            mAdsProviders.requestAd();
        }
    }

    @Override
    public boolean show() {
        // mShown stops the same view from being added twice. It stays false when addAdViewToLayout
        // fails, so a later show tries again.
        if (!mShown) {
            mShown = addAdViewToLayout(mAdView, mAdsProviders.getWidth(), mAdsProviders.getHeight());
        }
        return mShown;
    }

    @Override
    public void hide() {
        removeAdViewFromLayout(mAdView);
    }

    @Override
    public void requestCompleted() {
        // mAdReady follows the latest result: true here, false in requestFailed.
        mAdReady = true;
        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_RECEIVED);
        mDelegate.onBannerReady(this);
    }

    @Override
    public void requestFailed() {
        mAdReady = false;
        mDelegate.onBannerFailed(this);
    }

    @Override
    public void bannerTapped() {
        logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_CLICK);
    }
}
