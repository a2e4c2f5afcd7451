/*
 * Forwards session start, session end and event logging to an AnalyticsDelegate given at
 * construction, or writes an error to the Android log when that delegate is null. The class also
 * holds string constants, grouped by feature and named with EVENT or PARAM, for use as event names
 * and parameter keys. The Analytics object keeps no state of its own beyond the delegate
 * reference, so each call passes straight through.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    // analytics
    public static final String ANALYTICS_OS = "OS";
    public static final String ANALYTICS_DEVICE_MODEL = "Device model";

    // rtc
    public static final String ANALYTICS_RTC_EVENT_RUNTIME_CONFIG = "runtimeconfig";
    /**
     * The four RTC PARAM constants name the possible outcomes of a runtime config run: up to date,
     * success, failure and abort.
     */
    public static final String ANALYTICS_RTC_PARAM_UPTODATE = "UpToDate";
    public static final String ANALYTICS_RTC_PARAM_SUCCESS = "Success";
    public static final String ANALYTICS_RTC_PARAM_FAILED = "Failed";
    public static final String ANALYTICS_RTC_PARAM_ABORT = "Abort";

    // app shelf
    public static final String ANALYTICS_APPSHELF_EVENT_USAGE = "Application Shelf Usage / Duration";
    public static final String ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE = "App Shelf Skin Type";
    public static final String ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL = "Scroll";

    public static final String ANALYTICS_APPSHELF_EVENT_CLOSED = "AppShelf Closed";
    public static final String ANALYTICS_APPSHELF_EVENT_INSTALLED_APPS_NUM= "Number Of Installed Apps";
    public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_APPS_NUM= "Apps Num";
    public static final String ANALYTICS_APPSHELF_PARAM_INSTALLED_LOCATION = "Location";

    public static final String ANALYTICS_APPSHELF_EVENT_OPEN = "Application Shelf - Open App";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME = "App Name";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_TOTAL_APPS_COUNT = "Total Apps Count";
    public static final String ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER = "App Number";
    public static final String  ANALYTICS_APPSHELF_PARAM_OPEN_PROMO_BOX_TYPE = "Promo Box Type";

    // rewarded ads
    public static final String ANALYTICS_REWARDEDADS_EVENT_REWARD = "Rewarded Ads Reward Achieved";
    public static final String ANALYTICS_REWARDEDADS_PARAM_PROVIDER = "Ad Provider";
    public static final String ANALYTICS_REWARDEDADS_PARAM_COUNTER = "Times Per Session";

    public static final String ANALYTICS_REWARDEDADS_EVENT_VIEW = "Rewarded Ads View";

    // house ads
    public static final String ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS = "House ads";
    public static final String ANALYTICS_HOUSEADS_EVENT_HOUSE_ADS_VIEW = "House ads View";
    public static final String ANALYTICS_HOUSEADS_PARAM_BUNDLE_ID = "Bundle Id";

    // Mediation interstitial
    public static final String ANALYTICS_MEDIATION_INTERSTITIAL_EVENT_TT_MEDIATION = "TT Mediation Interstitial Ad";

    // Mediation banner
    public static final String ANALYTICS_MEDIATION_BANNER_EVENT_TT_MEDIATION = "TT Mediation Banner Ads";

    // Mediation common
    public static final String ANALYTICS_MEDIATION_PARAM_AD_REQUEST = "Ad Request";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_RECEIVED = "Ad Received";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_CLICK = "Ad Click";
    public static final String ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION = "Ad Impression";

    // Configuration Fetcher
    public static final String ANALYTICS_CONFIGURATION_FETCHER_REPORT = "ConfigurationFetcher time to report";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_CONNECTION = "Connection";
    public static final String ANALYTICS_CONFIGURATION_FETCHER_TIME = "Time";

    /**
     * Set only in the constructor and never replaced. If it is null, every method below only logs
     * an error and makes no delegate call, so a null delegate never throws here.
     */
    private AnalyticsDelegate mDelegate;

    public Analytics(AnalyticsDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * The tracking id goes to the delegate's init, and it is also printed in the error log when
     * there is no delegate.
     */
    public void startSession(String trackingId) {
        if(null == this.mDelegate) {
            Log.e(TAG, "startSession key: " + trackingId + ", mDelegate not initialized");
        } else {
            this.mDelegate.init(trackingId);
        }
    }

    public void endSession() {
        if(null == this.mDelegate) {
            Log.e(TAG, "endSession, mDelegate not initialized");
        } else {
            this.mDelegate.endSession();
        }
    }

    /**
     * The params map and timedEvent flag go to the delegate unchanged, and this class does no
     * checking or copying of the map.
     */
    public void logEvent(String event, Map<String, String> params, boolean timedEvent) {
        if(null == this.mDelegate) {
            Log.e(TAG, "logEvent log: " + event + ", mDelegate not initialized");
        } else {
            this.mDelegate.logEvent(event, params, timedEvent);
        }
    }

    /**
     * Mirrors logEvent with the same null-delegate handling, passing only the event name and
     * params on to the delegate's endLogEvent.
     */
    public void endLogEvent(String event, Map<String, String> params){
        if(null == this.mDelegate){
            Log.e(TAG, "endLogEvent log: " + event + ", mDelegate not initialized");
        } else {
            this.mDelegate.endLogEvent(event, params);
        }
    }
}
