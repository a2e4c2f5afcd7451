/*
 * Base for banner ad services in the mediation layer. initialize stores the delegate,
 * configuration, app info, blocking view and container that subclasses use. Subclasses set mAdkey,
 * TAG and mConnectivity themselves and implement loading, showing and hiding. The shared helpers
 * place an ad view, optionally with a blocking view under it, in the container at a size converted
 * from dp, and take them out again. Other helpers log mediation analytics and build an ad provider
 * by reflection from a class name.
 */
package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.AdsProviders;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class AdsService {

    protected BannersConfiguration mConfig;
    /**
     * Set by subclasses from their ad callbacks; isReady returns it unchanged.
     */
    protected boolean mAdReady;
    protected String mAdkey;
    /**
     * Whether the ad view is placed in the container; initialize and removeAdViewFromLayout clear
     * it.
     */
    protected boolean mShown;
    /**
     * Set by the subclass to its analytics name; used as log tag, as the analytics value and as
     * the result of getName.
     */
    protected String TAG;
    protected BannersInternalDelegate mDelegate;
    protected PublishingSDKAppInfo mAppInfo;
    protected BlockingView mBlockingView;
    /**
     * Connectivity flag array, read by subclasses at index 0.
     */
    protected boolean[] mConnectivity;
    protected ViewGroup mAdContainerLayout;

    public void initialize(BannersInternalDelegate delegate, BannersConfiguration config,
                           PublishingSDKAppInfo appInfo, BlockingView blockingView, ViewGroup adContainerLayout) {
        // mShown starts false on every initialize.
        mShown = false;
        mDelegate = delegate;
        mConfig = config;
        mAppInfo = appInfo;
        mBlockingView = blockingView;
        mAdContainerLayout = adContainerLayout;
    }

    public BlockingView getBlockingView() {
        return mBlockingView;
    }

    /**
     * Empty hook; subclasses that build their view here call super first.
     */
    protected void initBannerAds() {

    }

    public boolean isReady() {
        return mAdReady;
    }

    public String getName() {
        return TAG;
    }

    public abstract void reloadConfiguration();

    public abstract boolean show();

    public abstract void hide();

    public abstract boolean loadAd();

    public abstract void requestNewAd();

    public void logAnalytics(String eventName) {
        // Events from HouseAdsService instances are never logged; others send one map whose key is
        // the event name and whose value is TAG.
        if (eventName != null && TAG != null && !(this instanceof HouseAdsService)) {
            Map<String, String> params = new HashMap<String, String>(1);
            params.put(eventName, TAG);
            ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION, params, false);
        }
    }

    protected boolean addAdViewToLayout(final View adView, final int adWidth, final int adHeight) {

        boolean retVal;
        // On the UI thread the add happens now and its real result is returned.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            retVal = addAdViewToLayoutOnUiThread(adView, adWidth, adHeight);
        } else {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    addAdViewToLayoutOnUiThread(adView, adWidth, adHeight);
                }
            });
            // The posted add has not run yet, so true is returned even if the container later
            // proves to be null.
            retVal = true;
        }
        return retVal;
    }

    protected boolean addAdViewToLayoutOnUiThread(View adView, int adWidth, int adHeight) {

        // Converts dp to pixels with the display density; for example a 50 dp height at density
        // 2.0 gives 100 px, and the cast truncates any fraction.
        int adHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adHeight, mAppInfo.getActivity().getResources().getDisplayMetrics());
        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adWidth, mAppInfo.getActivity().getResources().getDisplayMetrics());

        boolean retVal = false;
        if (mAdContainerLayout != null) {

            ViewGroup.MarginLayoutParams mlParams = null;
            // RelativeLayout and FrameLayout containers get params that pin the ad to the top or
            // bottom by the showAdsAtTop flag (default bottom) and center it horizontally.
            if (mAdContainerLayout instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(adWidthPx, adHeightPx);
                mlParams = rlParams;
                if (mConfig.getBool("showAdsAtTop", false)) {
                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (mAdContainerLayout instanceof FrameLayout) {
                FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(adWidthPx, adHeightPx);
                mlParams = flParams;
                if (mConfig.getBool("showAdsAtTop", false)) {
                    flParams.gravity = Gravity.TOP;
                } else {
                    flParams.gravity = Gravity.BOTTOM;
                }
                // CENTER is OR-ed into the chosen TOP or BOTTOM gravity.
                flParams.gravity |= Gravity.CENTER;
            }
            // Any other container type gets full width and wrap-content height, ignoring the ad
            // size.
            if (mlParams == null) {
                mlParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The blocking view is added before the ad view, so the ad view, as the later child,
            // draws above it.
            if (mBlockingView.showBlockingAdsView()) {
                DisplayMetrics metrics = new DisplayMetrics();
                mAppInfo.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup.MarginLayoutParams bvmlParams = mBlockingView.getLayoutParams(metrics, true);

                // Skipping a view that already has a parent avoids the exception ViewGroup.addView
                // throws for it and makes repeated calls harmless.
                if (mBlockingView.getParent() == null) {
                    mAdContainerLayout.addView(mBlockingView, bvmlParams);
                }
            }

            if (adView.getParent() == null) {
                mAdContainerLayout.addView(adView, mlParams);
            }
            // True means the views are in place or were already there; only a null container gives
            // false.
            retVal = true;

        }

        return retVal;
    }

    /**
     * Takes the ad view, and the blocking view with it, out of the container.
     */
    protected void removeAdViewFromLayout(View adView) {
        if (adView != null && mAdContainerLayout != null) {
            mAdContainerLayout.removeView(adView);
            // The blocking view is removed only if this container is its parent.
            if (mBlockingView.getParent() == mAdContainerLayout) {
                mAdContainerLayout.removeView(mBlockingView);
            }
        }
        // Cleared even when nothing was removed.
        mShown = false;
    }

    protected AdsProviders createAdsProvider(String className, Activity activity, String adKey) {

        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage());
            return null;
        }

        Constructor<?> ctor = null;
        try {
            // The provider class must declare a constructor taking an Activity and a String;
            // setAccessible lets a non-public one be used.
            ctor = cls.getDeclaredConstructor(Activity.class, String.class);
            ctor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
            return null;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
            return null;
        }

        Object o = null;
        try {
            // Each reflection failure is logged and yields null, so callers must handle a null
            // provider.
            o = ctor.newInstance(activity, adKey);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
            return null;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
            return null;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
            return null;
        }

        // A loaded class that is not an AdsProviders throws ClassCastException here instead of
        // returning null.
        return ((AdsProviders) o);
    }

}
