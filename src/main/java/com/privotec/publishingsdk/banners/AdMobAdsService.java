/*
 * Shows AdMob banner ads for the banner mediation layer. After the base initialize stores the
 * delegate, configuration and container, reloadConfiguration reads the child-directed flag. It
 * then builds, on the UI thread, a fresh AdView sized to the screen, with a listener that records
 * readiness and reports to the delegate. loadAd and requestNewAd send requests built by
 * createAdRequest, while show and hide add and remove the view through the base layout helpers.
 * The unity variants run show or hide on the UI thread and block the caller until it finishes.
 */
package com.privotec.publishingsdk.banners;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdMobAdsService extends AdsService {

    private AdView mAdView;
    /**
     * Read from configuration on each reload, default true, and applied to every request.
     */
    private boolean mAdsForChildDirectedTreatment;
    /**
     * Lets the delegate hear at most one ready or failed result per request cycle; only the
     * constructor and requestNewAd clear it, so a loadAd after the first response triggers no
     * further delegate callback.
     */
    private boolean mResponseSent;
    private AdSize mAdSize;

    public AdMobAdsService(boolean[] connectivity, String adkey, String nameForAnalytics) {
        mAdReady = false;
        mAdkey = adkey;
        mResponseSent = false;
        // Only the array reference is stored, so index 0 reflects connectivity values the caller
        // writes later; loadAd reads it.
        mConnectivity = connectivity;
        // The analytics name also serves as log tag and as the result of getName.
        TAG = nameForAnalytics;
    }

    @Override
    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config,
                           PublishingSDKAppInfo appInfo, BlockingView blockingView, ViewGroup adContainerLayout) {
        super.initialize(delegate, config, appInfo, blockingView, adContainerLayout);
    }

    @Override
    public void reloadConfiguration() {
        mAdsForChildDirectedTreatment = mConfig.getBool("adsForChildDirectedTreatment", true);
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                initBannerAds();
            }
        });
    }

    @Override
    protected void initBannerAds() {
        super.initBannerAds();

        DisplayMetrics metrics = new DisplayMetrics();
        mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float maxPixDim;

        // The longer screen side is used, so the size choice is the same in portrait and
        // landscape.
        if(metrics.widthPixels > metrics.heightPixels)
            maxPixDim = metrics.widthPixels;
        else
            maxPixDim = metrics.heightPixels;

        mAdView = new AdView(mAppInfo.getActivity());
        mAdView.setAdUnitId(mAdkey);
        //set the ad size
        if(728 < (maxPixDim/metrics.density)*0.7f)
            mAdSize = AdSize.LEADERBOARD;
        else if(468 < (maxPixDim/metrics.density)*0.7f)
            mAdSize = AdSize.FULL_BANNER;
        else
            mAdSize = AdSize.BANNER;
        // The size is the widest of 728, 468 or 320 dp that fits in 70% of the longer side in dp;
        // for example 1920 px at density 2.0 is 960 dp, and 70% of that is 672, which is under 728
        // but over 468, so FULL_BANNER is chosen.
        mAdView.setAdSize(mAdSize);
        // Stays disabled until loadAd enables it.
        mAdView.setEnabled(false);
        mAdView.setAdListener(new AdListener() {

            public void onAdFailedToLoad(int i) {
                Log.v(TAG, "banners: AdMobAdsService onBannerFailed");
                // A failure also clears mAdReady, so isReady reports false after a later failed
                // refresh.
                mAdReady = false;
                if (!mResponseSent) {
                    mResponseSent = true;
                    mDelegate.onBannerFailed(AdMobAdsService.this);
                }
            }

            public void onAdLoaded() {
                logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_RECEIVED);
                Log.v(TAG, "banners: AdMobAdsService onBannerReady");
                mAdReady = true;
                if (!mResponseSent) {
                    mResponseSent = true;
                    mDelegate.onBannerReady(AdMobAdsService.this);
                }
            }

            public void onAdOpened() {
                logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_CLICK);
            }

        });
    }

    @Override
    public boolean loadAd() {

        boolean retVal = false;
        Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".loadAd");

        // A missing view (initBannerAds not yet run) or no connectivity returns false and sends no
        // request.
        if (mAdView != null && mConnectivity[0]) {
            retVal = true;
            mAdView.setEnabled(true);
            AdRequest adRequest = createAdRequest();

            mAdView.loadAd(adRequest);
            Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".loadAd return true");
        } else {
            Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".loadAd return false (not initialized)");
        }

        return retVal;
    }

    @Override
    public boolean show() {

        boolean retVal = false;
        // A second show does not add the view again and returns true at once.
        if (mShown) {
            retVal = true;
            Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".show already shown");
        } else {
            // Needs mAdSize from initBannerAds; off the UI thread the base helper posts the add
            // and returns true before it has happened.
            mShown = addAdViewToLayout(mAdView, mAdSize.getWidth(), mAdSize.getHeight());
            retVal = mShown;
            Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".show return: " + mShown);
        }
        return retVal;
    }

    public boolean unityShow() {

        // A one-element list holds the result because the anonymous Runnable can capture only
        // final locals.
        final ArrayList<Boolean> retVal = new ArrayList<Boolean>();
        retVal.add(false);
        final Runnable unityShowOnUiThread = new Runnable() {
            public void run() {
                // Here this is the Runnable itself, the monitor the caller holds; the caller's
                // wait releases it, so the UI thread enters only after the caller is waiting, and
                // notify then wakes it.
                synchronized (this) {
                    retVal.set(0, Boolean.valueOf(show()));
                    notify();
                }
            }
        };

        synchronized (unityShowOnUiThread) {
            mAppInfo.getActivity().runOnUiThread(unityShowOnUiThread);
            try {
                unityShowOnUiThread.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait returns false even if show later succeeds on the UI thread.
                retVal.set(0, Boolean.valueOf(false));
            }
        }

        Log.d(TAG, "unityShow return with " + retVal.get(0).toString());
        return retVal.get(0).booleanValue();
    }


    private AdRequest createAdRequest() {

        AdRequest.Builder builder = new AdRequest.Builder();
        Log.v(TAG, "AdmobAdsProvider addExtrasToRequest tagForChildDirectedTreatment - " + (mAdsForChildDirectedTreatment ? "YES" : "NO"));
        builder.tagForChildDirectedTreatment(mAdsForChildDirectedTreatment);

        return builder.build();
    }

    @Override
    public void hide() {
        Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".hide");
        if (mAdView != null) {
            Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".hide mWebView != null");
            mAdView.setEnabled(false);

            if (mAdContainerLayout != null) {
                mAdContainerLayout.removeView(mAdView);

                // The blocking view is removed only when it sits in this same container.
                if(mBlockingView.getParent() == mAdContainerLayout) {
                    Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".hide remove mBlockingView from layout");
                    mAdContainerLayout.removeView(mBlockingView);
                }
            }
        }
        // Cleared even when there is no view, so a later show tries to add it again.
        mShown = false;
    }

    public void unityHide() {

        final Runnable unityHideOnUiThread = new Runnable() {
            public void run() {
                synchronized (this) {
                    hide();
                    notify();
                }
            }
        };

        synchronized (unityHideOnUiThread) {
            mAppInfo.getActivity().runOnUiThread(unityHideOnUiThread);
            try {
                // Same handshake as unityShow: the caller waits on the Runnable's monitor until
                // the UI thread has run hide and called notify.
                unityHideOnUiThread.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void requestNewAd() {
        if (mAdView != null) {
            logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST);
            // Reopens the one-response gate so this request's ready or failed callback reaches the
            // delegate.
            mResponseSent = false;
            Log.v(TAG, "banners: " + this.getClass().getSimpleName() + ".requestNewAd");
            AdRequest adRequest = createAdRequest();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void logAnalytics(String eventName) {
        // Unlike the base version, this override has no HouseAdsService check; each event is sent
        // with the event name as key and TAG as value.
        if (eventName != null && TAG != null) {
            Map<String, String> params = new HashMap<String, String>(1);
            params.put(eventName, TAG);
            ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION, params, false);
        }
    }
}
