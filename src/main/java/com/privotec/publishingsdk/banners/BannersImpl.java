/*
 * Builds banner services from a JSON providers list and runs one load at a time across them. The
 * services do not exist until the configuration fetch calls back: onConfigurationFetched posts
 * reloadProviders, which rebuilds mAdsServices when the list text changed. A show request that
 * came earlier waits in mShowRequested until then. mLoadingService names the only service whose
 * callbacks count, and mShownService names the one whose view is in the layout. mIndex walks the
 * list within a round. The connectivity flag array is shared with every native and AdMob service.
 * The AppLifeCycleMgr registration is what delivers onDestroy, which undoes the receiver
 * registration.
 */
package com.privotec.publishingsdk.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediates banners over the providers that bannersProviders lists, in order: show() loads from
 * the first one, a failure hands on to the next, and the first banner that loads is shown in the
 * host's layout. Everything after the constructor runs on the UI thread.
 */
public class BannersImpl extends AppLifeCycleDelegate implements Banners, Language, BannersInternalDelegate, ConfigurationFetcherDelegate {
    private static final String TAG = BannersImpl.class.getSimpleName();
    /**
     * The configuration value under this key is a JSON array of objects with "provider" and
     * optional "adKey".
     */
    private static final String CONFIG_KEY_BANNERS_PROVIDERS = "bannersProviders";

    private PublishingSDKAppInfo mAppInfo;
    private ViewGroup mLayout;
    private String mLanguage;
    private String mStore;
    private BannersDelegate mDelegate;
    private BannersConfiguration mConfig;
    private BlockingView mBlockingView;
    /**
     * Shared with the services, which read element 0 as the current connectivity.
     */
    private boolean[] mConnectivity = new boolean[]{false};

    /**
     * The providers text last applied. It is null until the first fetch, so the first
     * reloadProviders always builds the services.
     */
    private String mProvidersConfig;
    private List<AdsService> mAdsServices;
    /**
     * Services that got their first loadAd; later requests to them go through requestNewAd.
     */
    private List<AdsService> mLoadedServices = new ArrayList<AdsService>();
    /**
     * Index of the next service to try in the current round.
     */
    private int mIndex = 0;
    /**
     * Null when no load is in flight. A callback from any other service is ignored, which also
     * discards late replies from services replaced by a reload.
     */
    private AdsService mLoadingService;
    /**
     * The service whose banner is currently in the layout, or null.
     */
    private AdsService mShownService;
    /**
     * Set by show and cleared by hide, or when a round ends with no provider that could load.
     */
    private boolean mShowRequested = false;
    private BroadcastReceiver mConnectivityReceiver;

    public BannersImpl(PublishingSDKAppInfo appInfo, Map<String, String> config, AppLifeCycleMgr appLifeCycleMgr,
                       ViewGroup layout, String language, String orientation, String store, BannersDelegate delegate) {
        mAppInfo = appInfo;
        mLayout = layout;
        mLanguage = language;
        mStore = store;
        mDelegate = delegate;
        // The configuration is created before BlockingView, which keeps it and reads its flags.
        mConfig = new BannersConfiguration(config, this);
        mBlockingView = new BlockingView(appInfo.getActivity(), mConfig, layout);
        initConnectivityManager();
        // Registration is what makes onDestroy below get called.
        appLifeCycleMgr.register(this);
    }

    private void initConnectivityManager() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mAppInfo.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Seeds the flag from the active network; the receiver then keeps it current.
        mConnectivity[0] = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        mAppInfo.getActivity().registerReceiver(mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as connected, because the default false is
                // negated.
                mConnectivity[0] = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        mAppInfo.getActivity().unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public void onConfigurationFetched(boolean succeed) {
        // The fetch callback is posted to the UI thread, where all the other mediation state is
        // read and written.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                reloadProviders();
            }
        });
    }

    /**
     * Builds the services again only when the providers list changed. A show that waited for the
     * configuration, or whose banner went with the old list, starts now.
     */
    private void reloadProviders() {
        String providersConfig = mConfig.getString(CONFIG_KEY_BANNERS_PROVIDERS);
        if (providersConfig == null) {
            Log.w(TAG, "no banners provider is configured");
            // An empty array builds no services, so a later show ends its round at once with
            // onBannerFailed.
            providersConfig = "[]";
        }
        // An unchanged list keeps the existing services, along with their loaded and shown state.
        if (!providersConfig.equals(mProvidersConfig)) {
            mProvidersConfig = providersConfig;
            if (mShownService != null) {
                mShownService.hide();
                mShownService = null;
            }
            // Clearing these before the rebuild makes any callback from an old service fail the
            // identity check in onBannerReady and onBannerFailed.
            mLoadingService = null;
            mLoadedServices.clear();
            mAdsServices = createAdsServices(providersConfig);
            for (AdsService adsService : mAdsServices) {
                // Each service gets its delegate, configuration and layout before
                // reloadConfiguration, which in HouseAdsService needs mAppInfo.
                adsService.initialize(this, mConfig, mAppInfo, mBlockingView, mLayout);
                adsService.reloadConfiguration();
            }
        }
        // Example: show arrives before the fetch, so mShowRequested is true with mAdsServices null
        // and nothing loads; here the round finally starts at index 0.
        if (mShowRequested && mLoadingService == null) {
            mIndex = 0;
            loadNextAd();
        }
    }

    private List<AdsService> createAdsServices(String providersConfig) {
        List<AdsService> adsServices = new ArrayList<AdsService>();
        try {
            // A parse error stops the loop but keeps the services built before it.
            JSONArray providers = new JSONArray(providersConfig);
            for (int i = 0; i < providers.length(); i++) {
                JSONObject providerInfo = providers.getJSONObject(i);
                // An entry without "provider" is skipped and the remaining entries are still read.
                if (!providerInfo.has("provider")) {
                    Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    continue;
                }
                String provider = providerInfo.getString("provider");
                String adKey = providerInfo.has("adKey") ? providerInfo.getString("adKey") : "";
                AdsService adsService = createAdsService(provider, adKey);
                if (adsService != null) {
                    adsServices.add(adsService);
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "failed to parse banners providers, exception: " + ex.getMessage());
        }
        return adsServices;
    }

    /**
     * Matching ignores case. admob and houseads are built directly, and the other known names
     * become a NativeAdsService with a class name. An unknown name returns null and is left out of
     * the list.
     */
    private AdsService createAdsService(String provider, String adKey) {
        String providerClass = null;
        if (provider.equalsIgnoreCase("admob")) {
            return new AdMobAdsService(mConnectivity, adKey, provider);
        } else if (provider.equalsIgnoreCase("houseads")) {
            return new HouseAdsService(adKey, mStore, provider);
        } else if (provider.equalsIgnoreCase("inmobi")) {
            providerClass = "com.privotec.publishingsdk.adsproviders.inmobi.InMobiAdsProviders";
        } else if (provider.equalsIgnoreCase("millennial")) {
            providerClass = "com.privotec.publishingsdk.adsproviders.millennial.MillennialAdsProviders";
        } else if (provider.equalsIgnoreCase("applovin")) {
            providerClass = "com.privotec.publishingsdk.adsproviders.applovin.AppLovinAdsProviders";
        } else if (provider.equalsIgnoreCase("startapp")) {
            providerClass = "com.privotec.publishingsdk.adsproviders.startapp.StartAppAdsProviders";
        } else if (provider.equalsIgnoreCase("mdotm")) {
            providerClass = "com.privotec.publishingsdk.adsproviders.mdotm.MdotMAdsProviders";
        } else {
            Log.e(TAG, "provider: " + provider + " is unknown");
            return null;
        }
        return new NativeAdsService(mConnectivity, adKey, providerClass, provider);
    }

    /**
     * With a banner shown, asks its service for a new ad; otherwise starts a round over the
     * providers, or waits for the configuration when it isn't there yet.
     */
    @Override
    public void show() {
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mShowRequested = true;
                // With a banner on screen, its service refreshes it in place instead of starting a
                // new round.
                if (mShownService != null) {
                    mShownService.requestNewAd();
                } else if (mAdsServices != null && mLoadingService == null) {
                    mIndex = 0;
                    loadNextAd();
                }
            }
        });
    }

    @Override
    public void hide() {
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mShowRequested = false;
                if (mShownService != null) {
                    mShownService.hide();
                    mShownService = null;
                }
            }
        });
    }

    private void loadNextAd() {
        // mIndex moves past every service that declines. Example: three services, the first
        // declines and the second accepts, so mIndex is 2 and the second is loading; if it later
        // fails, onBannerFailed resumes here with the third.
        while (mIndex < mAdsServices.size()) {
            AdsService adsService = mAdsServices.get(mIndex++);
            if (requestAd(adsService)) {
                mLoadingService = adsService;
                return;
            }
        }
        // Every service declined or failed, so the delegate hears onBannerFailed once, and a new
        // show is needed to try again.
        mIndex = 0;
        mShowRequested = false;
        Log.v(TAG, "banners: no provider could load a banner");
        mDelegate.onBannerFailed();
    }

    private boolean requestAd(AdsService adsService) {
        // A service loaded before is asked for a fresh ad and counts as accepted; its result still
        // arrives through the callbacks.
        if (mLoadedServices.contains(adsService)) {
            adsService.requestNewAd();
            return true;
        }
        // The request analytics are logged only on a service's first successful loadAd.
        if (adsService.loadAd()) {
            adsService.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST);
            mLoadedServices.add(adsService);
            return true;
        }
        return false;
    }

    @Override
    public void onBannerReady(AdsService adsService) {
        if (adsService != mLoadingService) {
            return;
        }
        mLoadingService = null;
        // If hide came while loading, the ready banner is not shown and mShownService stays null.
        if (mShowRequested && adsService.show()) {
            mShownService = adsService;
            mDelegate.onBannerShown();
        }
    }

    @Override
    public void onBannerFailed(AdsService adsService) {
        if (adsService != mLoadingService) {
            return;
        }
        mLoadingService = null;
        // After a hide, a failure ends the round without trying the remaining services.
        if (mShowRequested) {
            loadNextAd();
        }
    }
}
