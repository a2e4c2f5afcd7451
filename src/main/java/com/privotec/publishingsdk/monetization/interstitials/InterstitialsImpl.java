/*
 * Mediates interstitial ads across an ordered list of providers built from the
 * "interstitialsProviders" JSON configuration and presents them to its own delegate as a single
 * location named "interstitial". onConfigurationFetched parses that list into
 * InterstitialsAdsService objects, reusing matching ones and stopping dropped ones, and cacheAd
 * walks the list from mIndex until one provider accepts a request. Provider callbacks come back
 * through the LocationInternalDelegate methods: a load stores the provider in mCachedAd, and a
 * failure retries cacheAd with the next provider. show hands the cached provider to the UI thread
 * and resets mIndex. A connectivity receiver, registered in the constructor and unregistered in
 * onDestroy, requests an ad when the network returns and nothing is cached.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.Interstitials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialsImpl extends AppLifeCycleDelegate implements LocationInternalDelegate, ConfigurationFetcherDelegate, Interstitials {
    protected static final String TAG = InterstitialsImpl.class.getSimpleName();
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDERS = "interstitialsProviders";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB = "admob";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_MILLENNIAL = "millennial";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_INMOBI = "inmobi";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_APPLOVIN = "applovin";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_STARTAPP = "startapp";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER_MDOTM = "mdotm";
    private static final String CONFIG_KEY_INTERSTITIAL_AD_KEY = "adKey";
    private static final String CONFIG_KEY_INTERSTITIAL_PROVIDER = "provider";
    private PublishingSDKAppInfo mAppInfo;
    private LocationInternalDelegate mDelegate;
    private ConfigurationFetcherHelper mConfigurationFetcher;
    /**
     * Providers in configured order; null until a configuration with a providers entry is fetched.
     */
    protected List<InterstitialsAdsService> mAdsServices;
    /**
     * The provider whose ad has finished loading; non-null means an ad is ready, and show clears
     * it.
     */
    protected InterstitialsAdsService mCachedAd;
    /**
     * A one-element array, so the same flag object is shared by reference with every provider
     * service; the connectivity receiver writes it.
     */
    protected boolean[] mConnectivity = new boolean[]{false};
    /**
     * Position of the next provider to try; it moves forward across failed loads and returns to 0
     * after a show or when no provider accepts.
     */
    private int mIndex = 0;
    /**
     * Fallback ad unit key for admob entries that have no adKey.
     */
    private String mLocalAdMobKey;
    private BroadcastReceiver mConnectivityReceiver;

    public InterstitialsImpl(PublishingSDKAppInfo appInfo, Map<String, String> configurationMap, AppLifeCycleMgr appLifeCycleMgr, String language, LocationInternalDelegate delegate) {
        this.mDelegate = delegate;
        this.mAppInfo = appInfo;
        this.mConfigurationFetcher = new ConfigurationFetcherHelper(configurationMap, "interstitials", null);
        // Must run before any configuration fetch, because addProvider substitutes this key for
        // empty admob keys.
        this.initLocalAdMobKey(configurationMap);
        this.initConnectivityManager();
        // Registration is what brings onDestroy here, where the receiver is unregistered.
        appLifeCycleMgr.register(this);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.mAppInfo.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    protected void initConnectivityManager() {
        // Re-requests an ad when connectivity comes back and nothing is cached
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The no-connectivity extra, defaulting to false, is inverted, so a broadcast
                // without the extra counts as connected.
                InterstitialsImpl.this.mConnectivity[0] = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if(InterstitialsImpl.this.mConnectivity[0] && InterstitialsImpl.this.mCachedAd == null) {
                    InterstitialsImpl.this.cacheAd("interstitial");
                }

            }
        };
        this.mAppInfo.getActivity().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.mConnectivityReceiver = receiver;
    }

    @Override
    public void onDestroy() {
        this.mAppInfo.getActivity().unregisterReceiver(this.mConnectivityReceiver);
    }

    public boolean show(String location) {
        boolean adShown = false;
        // Checks the live network state rather than mConnectivity.
        if(this.isNetworkAvailable() && this.mCachedAd != null) {
            adShown = true;
            // Taken at once, so a second show before the UI thread runs this one finds no ad.
            final InterstitialsAdsService cachedAd = this.mCachedAd;
            this.mCachedAd = null;
            this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    cachedAd.show();
                    InterstitialsImpl.this.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_IMPRESSION, cachedAd.getName());
                    // The next cacheAd starts again from the first provider.
                    InterstitialsImpl.this.mIndex = 0;
                }
            });
        }

        return adShown;
    }

    public boolean cacheAd(String location) {
        boolean adRequested = false;
        // Without a network nothing is tried and false is returned; with an ad already cached it
        // returns true without a new request.
        if(this.isNetworkAvailable()) {
            if(this.mCachedAd == null) {
                // Try the providers in order, continuing from the last one that was requested
                while(this.mAdsServices != null && this.mIndex < this.mAdsServices.size()) {
                    // mIndex is advanced before the call, so afterwards it points past the
                    // provider just tried. For example, with three providers where the first
                    // refuses and the second accepts, mIndex ends at 2, and a later load failure
                    // from the second resumes at the third.
                    ++this.mIndex;
                    InterstitialsAdsService adsService = this.mAdsServices.get(this.mIndex - 1);
                    if(adsService.cacheAd()) {
                        this.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_REQUEST, adsService.getName());
                        adRequested = true;
                        break;
                    }
                }

                if(!adRequested) {
                    // Every remaining provider refused, so the next call starts again from the
                    // first.
                    this.mIndex = 0;
                }
            } else {
                adRequested = true;
            }
        }

        return adRequested;
    }

    public boolean isLocationReady(String location) {
        // The location is ignored; this only reports whether some provider has a loaded ad.
        return this.mCachedAd != null;
    }

    public void onConfigurationFetched(boolean success) {
        ArrayList<InterstitialsAdsService> subsServices = new ArrayList<InterstitialsAdsService>();
        String providersArray = this.mConfigurationFetcher.getString(CONFIG_KEY_INTERSTITIAL_PROVIDERS);
        // With no providers entry, the current list is kept unchanged.
        if(providersArray == null) {
            Log.w(TAG, "no interstitial ads provider is configured");
        } else {
            try {
                JSONArray providers = this.createJSONArray(providersArray);

                for(int i = 0; i < providers.length(); ++i) {
                    JSONObject providerInfo = providers.getJSONObject(i);
                    if(!providerInfo.has(CONFIG_KEY_INTERSTITIAL_PROVIDER)) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    } else {
                        // A missing adKey is passed on as an empty string; admob then uses the local key.
                        String adKey = "";
                        if(providerInfo.has(CONFIG_KEY_INTERSTITIAL_AD_KEY)) {
                            adKey = providerInfo.getString(CONFIG_KEY_INTERSTITIAL_AD_KEY);
                        }

                        this.addProvider(subsServices, providerInfo.getString(CONFIG_KEY_INTERSTITIAL_PROVIDER), adKey);
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, "failed to parse banners providers, exception: " + ex.getMessage());
            }

            // Stop services that are no longer part of the new configuration
            List<InterstitialsAdsService> prevAdsServices = this.mAdsServices;
            // This also runs after a parse error, so the new list holds only the entries read
            // before the error.
            this.mAdsServices = subsServices;
            if(prevAdsServices != null) {
                Iterator<InterstitialsAdsService> prevIterator = prevAdsServices.iterator();

                while(prevIterator.hasNext()) {
                    InterstitialsAdsService prevAdsService = prevIterator.next();
                    // Reused services were put into the new list by reuseObjectIfExist and are
                    // kept; only services no longer listed are stopped.
                    if(!this.mAdsServices.contains(prevAdsService)) {
                        prevAdsService.stopAds();
                    }
                }
            }
        }

    }

    /**
     * Read from the raw map at construction. It takes the adKey of the first admob entry that has
     * an adKey.
     */
    private void initLocalAdMobKey(Map<String, String> configurationMap) {
        // Only this method sets mLocalAdMobKey, so a later configuration fetch does not change it.
        String providersArray = configurationMap.get(CONFIG_KEY_INTERSTITIAL_PROVIDERS);
        if(providersArray != null) {
            try {
                JSONArray providers = this.createJSONArray(providersArray);

                for(int i = 0; i < providers.length(); ++i) {
                    JSONObject providerInfo = providers.getJSONObject(i);
                    if(!providerInfo.has(CONFIG_KEY_INTERSTITIAL_PROVIDER)) {
                        Log.e(TAG, "the provider at index: " + i + " is missing the key: provider");
                    } else if(providerInfo.getString(CONFIG_KEY_INTERSTITIAL_PROVIDER).equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB) && providerInfo.has(CONFIG_KEY_INTERSTITIAL_AD_KEY)) {
                        this.mLocalAdMobKey = providerInfo.getString(CONFIG_KEY_INTERSTITIAL_AD_KEY);
                        break;
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, "failed to parse banners providers, exception: " + ex.getMessage());
            }
        }

    }

    /**
     * Protected, so a subclass can override how the providers string is parsed.
     */
    protected JSONArray createJSONArray(String providersArray) throws JSONException {
        return new JSONArray(providersArray);
    }

    public void logAnalytics(String event, String adKey) {
        if(event != null && adKey != null) {
            // The event name is the single key, and the provider name is its value.
            HashMap<String, String> eventsParams = new HashMap<String, String>(1);
            eventsParams.put(event, adKey);
            ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_MEDIATION_INTERSTITIAL_EVENT_TT_MEDIATION, eventsParams, false);
        }
    }

    protected void addProvider(List<InterstitialsAdsService> subsServices, String provider, String adKey) {
        // An empty or missing admob key falls back to the key read at construction.
        if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB) && (adKey == null || adKey.isEmpty())) {
            adKey = this.mLocalAdMobKey;
        }

        if(!this.reuseObjectIfExist(subsServices, provider, adKey)) {
            if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_ADMOB)) {
                subsServices.add(new AdMobInterstitialsAdsService(this.mAppInfo, this.mConnectivity, this.mConfigurationFetcher, adKey, provider, this));
            } else if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_MILLENNIAL)) {
                subsServices.add(new NativeInterstitialsAdsService(this.mAppInfo, this.mConnectivity, this.mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.millennial.MillennialInterstitialsAdsProviders", provider, this));
            } else if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_INMOBI)) {
                subsServices.add(new NativeInterstitialsAdsService(this.mAppInfo, this.mConnectivity, this.mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.inmobi.InMobiInterstitialsAdsProviders", provider, this));
            } else if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_APPLOVIN)) {
                subsServices.add(new NativeInterstitialsAdsService(this.mAppInfo, this.mConnectivity, this.mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.applovin.AppLovinInterstitialsAdsProviders", provider, this));
            } else if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_STARTAPP)) {
                // StartApp expects its key as two non-empty ids separated by ';'
                if(adKey != null && !adKey.isEmpty()) {
                    // For "111;222", split gives two non-empty ids and the service is added;
                    // "111", "111;222;333" or ";222" is skipped without a log.
                    String[] ids = adKey.split(";");
                    System.out.println(ids.length);
                    if(ids.length != 2 || ids[0].length() <= 0 || ids[1].length() <= 0) {
                        return;
                    }

                    // The whole adKey, not the split ids, is handed to the service.
                    subsServices.add(new NativeInterstitialsAdsService(this.mAppInfo, this.mConnectivity, this.mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.startapp.StartAppInterstitialsAdsProviders", provider, this));
                }
            } else if(provider.equalsIgnoreCase(CONFIG_KEY_INTERSTITIAL_PROVIDER_MDOTM)) {
                subsServices.add(new NativeInterstitialsAdsService(this.mAppInfo, this.mConnectivity, this.mConfigurationFetcher, adKey, "com.privotec.publishingsdk.adsproviders.mdotm.MdotMInterstitialsAdsProviders", provider, this));
            } else {
                // Unknown provider names are logged and skipped.
                Log.e(TAG, "provider: " + provider + " is unknown");
            }
        }

    }

    protected boolean reuseObjectIfExist(List<InterstitialsAdsService> subsServices, String provider, String adKey) {
        boolean reuseExisted = false;
        if(this.mAdsServices != null) {
            Iterator<InterstitialsAdsService> iterator = this.mAdsServices.iterator();

            while(iterator.hasNext()) {
                InterstitialsAdsService subsService = iterator.next();
                // provider.equals is case-sensitive, unlike the equalsIgnoreCase checks in
                // addProvider, and the adKey must match exactly.
                if(provider.equals(subsService.getName()) && adKey.equals(subsService.getAdKey())) {
                    // The reused object goes into the new list, which also keeps it from being
                    // stopped in onConfigurationFetched.
                    subsServices.add(subsService);
                    reuseExisted = true;
                    break;
                }
            }
        }

        return reuseExisted;
    }

    public void onLocationLoaded(String location, Object caller) {
        // The caller is the provider itself; the provider's location argument is not used, and the
        // outer delegate always sees "interstitial".
        this.mCachedAd = (InterstitialsAdsService)caller;
        this.mDelegate.onLocationLoaded("interstitial", this);
        this.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_RECEIVED, this.mCachedAd.getName());
    }

    public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
        // Fall back to the next provider; report failure only when none is left
        this.mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean success = InterstitialsImpl.this.cacheAd(location);
                if(!success) {
                    InterstitialsImpl.this.mDelegate.onLocationFailed("interstitial", PublishingSDKErrors.PSDK_CORE_BASE_ERROR, InterstitialsImpl.this);
                }

            }
        });
    }

    public void onShown(String location, Object caller) {
        this.mDelegate.onShown("interstitial", this);
    }

    public void onClosed(String location, Object caller) {
        // A non-null caller means the closed ad was clicked, as AdMobInterstitialsAdsService
        // passes it.
        if(caller != null) {
            this.logAnalytics(Analytics.ANALYTICS_MEDIATION_PARAM_AD_CLICK, ((InterstitialsAdsService)caller).getName());
        }

        this.mDelegate.onClosed("interstitial", this);
    }
}
