/*
 * Reports app launches and purchases to the AppsFlyer SDK. The constructor registers for lifecycle
 * callbacks and builds a configuration fetcher under "appsflyer", seeded with the given key when
 * there is one. Each fetched configuration supplies the key. The first fetch with a non-empty key
 * sets it and sends launch tracking, and mReported blocks repeats until onResume sees a new
 * session or app restart. All AppsFlyer calls are posted to the activity's UI thread.
 */
package com.privotec.publishingsdk.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerImpl extends AppLifeCycleDelegate implements AppsFlyer, ConfigurationFetcherDelegate {
    private static final String TAG = AppsFlyerImpl.class.getSimpleName();
    private static final String APPSFLYER_KEY = "appsFlyerKey";

    private PublishingSDKAppInfo mAppInfo;
    private ConfigurationFetcherHelper mConfigurationFetcher;
    /**
     * True once launch tracking has been posted; only onResume clears it, for a new session or a
     * restart.
     */
    private boolean mReported;

    public AppsFlyerImpl(PublishingSDKAppInfo appInfo, String key, AppLifeCycleMgr appLifeCycleMgr){

        appLifeCycleMgr.register(this);

        mAppInfo = appInfo;
        Map<String, String> keys = new HashMap<String, String>();
        if (key != null) {
            keys.put(APPSFLYER_KEY, key);
        }
        mConfigurationFetcher = new ConfigurationFetcherHelper(keys, "appsflyer", this);
        mReported = false;
    }

    @Override
    public void reportPurchase(final String price, final String currency) {
        // A purchase with a null or empty currency is logged and dropped, and nothing is sent.
        if(currency == null || currency.isEmpty()) {
            ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called without currency", 1);
        } else {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AppsFlyerLib.setCurrencyCode(currency);
                    AppsFlyerLib.sendTrackingWithEvent(mAppInfo.getActivity().getApplicationContext(), "purchase", price);
                    Log.d(TAG, "PSDKAppsFlyer Reported trackAppLaunch");
                }
            });
        }
    }

    @Override
    public void onConfigurationFetched(boolean succeed) {

        // The succeed flag is ignored, and the key is read from the helper either way.
        final String appsflyerkey = mConfigurationFetcher.getString(APPSFLYER_KEY);

        if(!mReported && appsflyerkey != null && appsflyerkey.length() != 0) {
            // Set before posting, so a second fetch arriving before the runnable runs does not
            // report twice.
            mReported = true;
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AppsFlyerLib.setAppsFlyerKey(appsflyerkey);
                    AppsFlyerLib.sendTracking(mAppInfo.getActivity());
                    Log.d(TAG, "PSDKAppsFlyer Reported trackAppLaunch");
                }
            });
        }
    }

    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
        if(resumeState == AppLifeCycleResumeState.NEW_SESSION ||
                resumeState == AppLifeCycleResumeState.RESTART_APP) {
            // Other resume states keep mReported set, so launch tracking goes out at most once per
            // session.
            mReported = false;
        }
    }

}
