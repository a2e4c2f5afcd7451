/*
 * Serves the house banner: a TextView built on the UI thread that shows the bundle id and opens
 * that app when tapped. loadAd declines until the view exists. Otherwise it goes through
 * requestNewAd, which posts its verdict to the main looper instead of reporting inline.
 * BannersImpl sets mLoadingService only after loadAd returns true, so an immediate callback would
 * fail its identity check. show and hide add and remove the view through the AdsService base.
 */
package com.privotec.publishingsdk.banners;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner for one of the publisher's own apps; adKey is its bundle id. A tap opens the app (or
 * its store page) through AppLauncher.
 */
public class HouseAdsService extends AdsService {

    /**
     * Fixed size handed to addAdViewToLayout, matching the smallest of BlockingView's banner
     * sizes.
     */
    private static final int HOUSE_AD_WIDTH = 320;
    private static final int HOUSE_AD_HEIGHT = 50;

    private String mStore;
    private TextView mAdView;

    public HouseAdsService(String bundleId, String store, String nameForAnalytics) {
        mAdReady = false;
        mAdkey = bundleId;
        mStore = store;
        // The provider name is kept in TAG and is used for analytics.
        TAG = nameForAnalytics;
    }

    @Override
    public void reloadConfiguration() {
        // Until this posted run builds the view, mAdView is null and loadAd declines, so
        // BannersImpl moves on to the next provider.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                initBannerAds();
            }
        });
    }

    @Override
    protected void initBannerAds() {
        mAdView = new TextView(mAppInfo.getActivity());
        mAdView.setText(mAdkey);
        mAdView.setGravity(Gravity.CENTER);
        mAdView.setTextColor(Color.WHITE);
        mAdView.setBackgroundColor(Color.rgb(0, 102, 204));
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app for this bundle id in the configured store, then logs the tap with
                // the bundle id.
                new AppLauncher().OpenAppImpl(mStore, mAdkey, null, mAppInfo.getActivity());
                logHouseAdsEvent(Analytics.ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS);
            }
        });
    }

    private void logHouseAdsEvent(String eventName) {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(Analytics.ANALYTICS_HOUSEADS_PARAM_BUNDLE_ID, mAdkey);
        ServiceManager.instance().getAnalytics().logEvent(eventName, params, false);
    }

    /**
     * The banner is there once its view is built and a bundle id is given; the outcome is posted,
     * like a network's.
     */
    @Override
    public boolean loadAd() {
        if (mAdView == null) {
            return false;
        }
        requestNewAd();
        return true;
    }

    @Override
    public void requestNewAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The ad is ready only when the bundle id is non-null and non-empty; an empty
                // adKey, the default in BannersImpl, always fails.
                mAdReady = mAdkey != null && !mAdkey.isEmpty();
                if (mAdReady) {
                    mDelegate.onBannerReady(HouseAdsService.this);
                } else {
                    mDelegate.onBannerFailed(HouseAdsService.this);
                }
            }
        });
    }

    @Override
    public boolean show() {
        // The view is added once, and the view event is logged only when adding succeeds; later
        // calls return the stored result without adding again.
        if (!mShown) {
            mShown = addAdViewToLayout(mAdView, HOUSE_AD_WIDTH, HOUSE_AD_HEIGHT);
            if (mShown) {
                logHouseAdsEvent(Analytics.ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS_VIEW);
            }
        }
        return mShown;
    }

    @Override
    public void hide() {
        removeAdViewFromLayout(mAdView);
    }
}
