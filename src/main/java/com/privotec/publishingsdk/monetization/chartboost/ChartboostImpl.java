/*
 * Wraps the Chartboost interstitial SDK as one ad source that reports load, show, close and
 * failure events to a LocationInternalDelegate. Credentials come from the configuration fetcher.
 * When onConfigurationFetched finds both a non-empty id and a non-empty signature, it posts a
 * message to mInitializeAdHandler, whose handleMessage calls initializeAd to start the SDK,
 * install the callback delegate and set mInit. The lifecycle forwards, cacheAd, show and
 * onBackPressed all check mInit first, so until that startup has run they do nothing or return
 * false. Pause, resume and caching are posted to the activity's UI thread, while start, stop,
 * destroy and show call the SDK directly.
 */
package com.privotec.publishingsdk.monetization.chartboost;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

public class ChartboostImpl extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate {
    private static final String TAG = ChartboostImpl.class.getSimpleName();
    private static final String CONFIG_KEY_CHARTBOOST_ID = "chartboostId";
    private static final String CONFIG_KEY_CHARTBOOST_SIGNATURE = "chartboostSignature";
    private static final String LOCATION_CHARTBOOST_LOCATIONS = "chartboostLocations";
    private PublishingSDKAppInfo mAppInfo;
    private LocationInternalDelegate mDelegate;
    private String mChartboostId;
    private String mChartboostSignature;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * this object, so initializeAd runs on that thread rather than on the thread that delivered
     * the configuration.
     */
    public Handler mInitializeAdHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.v(TAG, "InitializeAd handler");
            initializeAd();
        }
    };
    /**
     * Set once by initializeAd and never cleared in this class; it gates every call into
     * Chartboost except isLocationReady.
     */
    private boolean mInit = false;
    private ConfigurationFetcherHelper mConfigurationFetcher;

    public ChartboostImpl(PublishingSDKAppInfo appInfo, Map<String, String> configurationMap, LocationInternalDelegate delegate) {
        this.mDelegate = delegate;
        this.mAppInfo = appInfo;
        // The fetcher is built over the given map with the "chartboost" name; its getString
        // supplies the id, the signature and the locations string.
        this.mConfigurationFetcher = new ConfigurationFetcherHelper(configurationMap, "chartboost", null);
    }

    private void initializeAd() {
        Log.v(TAG, "InitializeAd mInit: " + this.mInit);
        // A second configuration fetch posts another message, but this check turns the repeat into
        // a no-op, so credentials that arrive later are not applied.
        if(!this.mInit) {
            Chartboost.startWithAppId(this.mAppInfo.getActivity(), this.mChartboostId, this.mChartboostSignature);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate((new ChartboostDelegate() {
                public boolean shouldRequestInterstitial(String location) {
                    // The base implementation is called only to log its default; the result is
                    // always true, so every interstitial request goes ahead.
                    Log.v(TAG, "shouldRequestInterstitial, location:" + location + ", default: " + super.shouldRequestInterstitial(location));
                    return true;
                }

                public void didCacheInterstitial(String location) {
                    Log.v(TAG, "didCacheInterstitial, location:" + location);
                    // The cached ad is reported under its Chartboost location name, with this
                    // instance as the caller.
                    ChartboostImpl.this.mDelegate.onLocationLoaded(location, ChartboostImpl.this);
                }

                public void didClickInterstitial(String location) {
                    Log.v(TAG, "didClickInterstitial, location:" + location);
                    super.didClickInterstitial(location);
                }

                // Only logged; the delegate hears about the close from didDismissInterstitial.
                public void didCloseInterstitial(String location) {
                    Log.v(TAG, "didCloseInterstitial, location:" + location);
                }

                public void didDismissInterstitial(String location) {
                    Log.v(TAG, "didDismissInterstitial, location:" + location);
                    ChartboostImpl.this.mDelegate.onClosed(location, ChartboostImpl.this);
                }

                public void didDisplayInterstitial(String location) {
                    Log.v(TAG, "didDisplayInterstitial, location:" + location);
                    ChartboostImpl.this.mDelegate.onShown(location, ChartboostImpl.this);
                    super.didDisplayInterstitial(location);
                }

                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    Log.v(TAG, "didFailToLoadInterstitial, location:" + location + ", error: " + error);
                    // Every load failure maps to the generic PSDK_CORE_BASE_ERROR; the Chartboost
                    // error only reaches the log.
                    ChartboostImpl.this.mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, ChartboostImpl.this);
                }

                // Always allows display.
                public boolean shouldDisplayInterstitial(String location) {
                    Log.v(TAG, "shouldDisplayInterstitial, location:" + location);
                    return true;
                }
            }));
            // The activity's create and start are forwarded right after startup, because the
            // overrides below only forward events that arrive while mInit is true.
            Chartboost.onCreate(this.mAppInfo.getActivity());
            Chartboost.onStart(this.mAppInfo.getActivity());
            // Set only after all setup calls, which opens the mInit gate for the methods below.
            this.mInit = true;
        }
    }

    public void onConfigurationFetched(boolean success) {
        this.mChartboostId = this.mConfigurationFetcher.getString(CONFIG_KEY_CHARTBOOST_ID);
        this.mChartboostSignature = this.mConfigurationFetcher.getString(CONFIG_KEY_CHARTBOOST_SIGNATURE);
        // Chartboost is started only once both credentials are configured
        if(this.mChartboostId != null && !this.mChartboostId.isEmpty() && this.mChartboostSignature != null && !this.mChartboostSignature.isEmpty()) {
            // The handler does not inspect the message code; the message only moves initializeAd
            // onto the handler's thread.
            this.mInitializeAdHandler.obtainMessage(1).sendToTarget();
        }

    }

    public void onResume(AppLifeCycleResumeState appLifeCycleResumeState) {
        if(this.mInit) {
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Chartboost.onResume(ChartboostImpl.this.mAppInfo.getActivity());
                }
            });
        }

    }

    public void onStart() {
        if(this.mInit) {
            Chartboost.onStart(this.mAppInfo.getActivity());
        }

    }

    public void onPaused() {
        if(this.mInit) {
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Chartboost.onPause(ChartboostImpl.this.mAppInfo.getActivity());
                }
            });
        }

    }

    public void onStop() {
        if(this.mInit) {
            Chartboost.onStop(this.mAppInfo.getActivity());
        }

    }

    public void onDestroy() {
        if(this.mInit) {
            Chartboost.onDestroy(this.mAppInfo.getActivity());
        }

    }

    public boolean onBackPressed() {
        // Before startup this short-circuits to false and leaves the back press to the host; after
        // startup Chartboost decides whether it consumed it.
        return this.mInit && Chartboost.onBackPressed();
    }

    /**
     * Returns true once the request is queued on the UI thread, not once the ad is cached; success
     * arrives later through didCacheInterstitial.
     */
    public boolean cacheAd(final String location) {
        Log.v(TAG, "cacheAd, location:" + location + ", mInit: " + this.mInit);
        boolean isCacheActionPerformed = false;
        if(this.mInit) {
            isCacheActionPerformed = true;
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.v(TAG, "cacheAd on ui thread, location:" + location);
                    Chartboost.cacheInterstitial(location);
                }
            });
        }

        return isCacheActionPerformed;
    }

    /**
     * Unlike cacheAd, this calls the SDK on the caller's thread; true only means the SDK was
     * started.
     */
    public boolean show(String location) {
        boolean isShowActionPerformed = false;
        if(this.mInit) {
            isShowActionPerformed = true;
            Chartboost.showInterstitial(location);
        }

        return isShowActionPerformed;
    }

    public String getLocationConfiguration() {
        return this.mConfigurationFetcher.getString(LOCATION_CHARTBOOST_LOCATIONS);
    }

    public boolean isLocationReady(String location) {
        // Queries the SDK without the mInit check.
        return Chartboost.hasInterstitial(location);
    }
}
