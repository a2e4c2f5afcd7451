/*
 * Supplies a banner view backed by the AppLovin SDK and reports load results and taps to an
 * AdsProvidersDelegate. createAdView must run first: it stores the delegate, gets the shared SDK
 * instance, builds the AppLovinAdView on the UI thread and picks the width and height to report
 * from the screen size. requestAd then loads a banner through that same SDK instance and renders
 * it into that view, so it depends on both fields that createAdView sets.
 */
package com.privotec.publishingsdk.adsproviders.applovin;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;

public class AppLovinAdsProviders implements AdsProviders {

    private Activity mActivity;
    private int mWidth, mHeight;
    private AdsProvidersDelegate mDelegate;
    private AppLovinAdView mAdView;
    private AppLovinSdk mAppLovinSdk;

    public AppLovinAdsProviders(Activity activity, String adKey) {
        super();
        mActivity = activity;
        AppLovinSdk.initializeSdk(activity);
    }

    @Override
    public View createAdView(AdsProvidersDelegate delegate) {

        mDelegate = delegate;

        mAppLovinSdk = AppLovinSdk.getInstance(mActivity);
        mAppLovinSdk.getSettings().setBannerAdRefreshSeconds(0);
        // When already on the UI thread the view is built directly, because waiting here would
        // block the thread that the posted task needs to run on.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            createAppLovinAdViewOnUiThread();
        } else {
            // the ad view has to be created on the UI thread; block until it exists. The task is
            // posted under the monitor, so its notify can only come once this thread waits.
            synchronized (this) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createAppLovinAdViewOnUiThread();
                        synchronized (AppLovinAdsProviders.this) {
                            AppLovinAdsProviders.this.notify();
                        }
                    }
                });
                try {
                    // wait releases the monitor, which lets the posted task enter its own
                    // synchronized block and call notify; the task assigns mAdView before it
                    // notifies.
                    this.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The longer screen side in pixels is used, so the choice is the same in either
        // orientation. Example: 1920 px at density 2.0 is 960 dp, and 70% of that is 672, which
        // passes 468 but not 728, giving 480x60; 1280 px at density 1.0 gives 896 and so 728x90.
        int size;
        if (metrics.widthPixels > metrics.heightPixels)
            size = metrics.widthPixels;
        else
            size = metrics.heightPixels;
        if (728 < (size / metrics.density) * 0.7f) {
            mWidth = 728;
            mHeight = 90;

        }
        // else if 468 < 70% of the longer screen side (in DIPs)
        else if (468 <  (size / metrics.density) * 0.7f) {
            mWidth = 480;
            mHeight = 60;
        }
        else {
            mWidth = 320;
            mHeight = 50;
        }

        // The size fields only feed getWidth and getHeight; the AppLovinAdView itself is created
        // with AppLovinAdSize.BANNER in every case.
        return mAdView;
    }

    private void createAppLovinAdViewOnUiThread() {
        mAdView = new AppLovinAdView(mAppLovinSdk, AppLovinAdSize.BANNER, mActivity);
        mAdView.setAdClickListener( new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                mDelegate.bannerTapped();
            }
        } );
    }

    @Override
    public void setAdKey(String adKey) {
        return;
    }

    @Override
    public void requestAd() {

        mAppLovinSdk.getAdService().loadNextAd( AppLovinAdSize.BANNER, new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int i) {
                mDelegate.requestFailed();
            }

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The ad is rendered into the view built by createAdView before the delegate is
                // told the request completed.
                mAdView.renderAd( appLovinAd );
                mDelegate.requestCompleted();
            }
        } );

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
