/*
 * Starts a group of optional SDK services from a JSON configuration and keeps them in one
 * process-wide ServiceManager. A start call gets the text, either from the psdk.json asset or from
 * a caller string. createServiceManager builds the singleton from the "global" section, and each
 * setup method copies an enabled section into a small params holder. The configuration fetcher is
 * read first because several other sections refuse to load without it. wire then builds the
 * lifecycle manager and logger, and creates each service whose holder exists by loading its
 * implementation class by name through reflection. The static delegate setters must be called
 * before start, since several setups skip their service while the delegate is null.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.GameLevelData;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;
import com.privotec.publishingsdk.services.Splash;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance lives in the static mServiceManager and is reached through instance(); the
 * constructor is protected, so outside callers get the object only from start or unityStart.
 * Per-service settings sit in private inner params classes, and whether each holder is null or not
 * decides, in wire, which services are built.
 */
public class ServiceManager {

	private final static String TAG = ServiceManager.class.getSimpleName();
	
	/**
	 * Set on the first wire call; every later wire call returns true at once, so one instance
	 * never builds its services twice.
	 */
	private boolean mWired = false;
	/**
	 * Static so the game can set it before the instance exists; setupBanners skips the banners
	 * section while this or mBannersLayout is null.
	 */
	private static BannersDelegate mBannersDelegate;
	private static AppshelfDelegate mAppshelfDelegate;
	/**
	 * The view group handed to the banners implementation; unityStart fills it with the activity's
	 * content view when a delegate was set without a layout.
	 */
	private static ViewGroup mBannersLayout;
	/**
	 * Filled by the six-argument setup on the first createServiceManager that succeeds, and never
	 * replaced afterwards.
	 */
	protected static ServiceManager mServiceManager;
	
	/**
	 * Starts with a null delegate so getAnalytics returns an object even before
	 * initializeAnalyticsWithDelegate replaces it.
	 */
	private Analytics mAnalytics = new Analytics(null);
	
	/**
	 * Each service field stays null until wire creates the matching implementation, so its getter
	 * returns null for a service that is disabled, not configured, or failed to load.
	 */
	private Splash mSplash;
	private LocationMgr mLocationMgr;
	private AppShelfService mAppShelfService; 
	private RuntimeConfig mRuntimeConfig;
	private GameLevelData mGameLevelData;
	private RewardedAdsService mRewardedAdsService;
	private SocialGameService mSocialGameService;
	private YouTubeWebView mYouTubeService;
	private Banners mBanners;
	private AppsFlyer mAppsFlyer;
	/**
	 * Protected, like mLogger and mGlobalParams, so package code and subclasses can read it
	 * directly as well as through its getter.
	 */
	protected ConfigurationFetcher mConfigurationFetcher;
	private AppLifeCycleMgr mAppLifeCycleMgr;
	protected PublishingSDKAppLogger mLogger;
	
	/**
	 * Params holders stay null until their setup method finds the section enabled; wire builds a
	 * service only for a holder that is non-null.
	 */
	private ReferralsParams mReferralsParams;
	private AppsFlyerParams mAppsFlyerParams;
	private BannersParams mBannersParams;
	private static RewardedAdsDelegate mRewardedAdsDelegate;
	private static SocialGameDelegate mSocialGameDelegate;
	/**
	 * Top-level keys of the configuration file. The appShelf, interstitial and chartboost keys are
	 * looked up inside the locationMgr section instead, by setupLocationMgrService.
	 */
	private static final String PSDK_SERVICE_PARAM_BANNERS = "banners";
	private static final String PSDK_SERVICE_PARAM_APPSFLYER = "appsFlyer";
	private static final String PSDK_SERVICE_PARAM_REFERRALS = "referrals";
	private static final String PSDK_SERVICE_PARAM_CHARTBOOST = "chartboost";
	private static final String PSDK_SERVICE_PARAM_APP_SHELF = "appShelf";
	private static final String PSDK_SERVICE_PARAM_LOCATION_MGR = "locationMgr";
	private static final String PSDK_SERVICE_PARAM_INTERSTITIAL = "interstitial";
	private static final String PSDK_SERVICE_PARAM_GLOBAL = "global";
	private static final String PSDK_SERVICE_PARAM_RUNTIME_CONFIG = "runtimeConfig";
	private static final String PSDK_SERVICE_PARAM_GAME_LEVEL_DATA = "gameLevelData";
	private static final String PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER = "configurationFetcher";
	private static final String PSDK_SERVICE_PARAM_REWARDEDADS = "rewardedAds";
	private static final String PSDK_SERVICE_PARAM_SOCIALGAME = "socialGame";

	public static final String PSDK_VERSION_VALUE = "1.7.1";
	public static final String PSDK_VERSION_KEY = "psdk_version";
	private static final String PSDK_SERVICE_PARAM_SPLASH = "splash";

	/**
	 * Values from the "global" section plus the launch activity; they are shared by every service
	 * created in wire.
	 */
	protected class GlobalParams {
		private String store;
		private String language;
		private Activity activity;
		private String orientation;
		private long sessionTime;
		private long restartTime;
		public PublishingSDKAppInfo appInfo;

		public GlobalParams(String store, String language, String orientation, Activity activity, long sessionTime,
							long restartTime) {
			this.store = store;
			this.language = language;
			this.activity = activity;
			this.orientation = orientation;
			this.sessionTime = sessionTime;
			this.restartTime = restartTime;
			
			// Built from the activity once here; wire and the create methods pass this same object
			// to the logger and to most services.
			appInfo = new PublishingSDKAppInfo(activity);
		}
	}
	
	protected GlobalParams mGlobalParams;
	
	/**
	 * Reached only through the six-argument setup, which keeps the single instance.
	 */
	protected ServiceManager(String store, String language, String orientation, Activity activity, long sessionTime,
							 long restartTime) {
		mGlobalParams = new GlobalParams(store, language, orientation, activity, sessionTime, restartTime);
	}

	/**
	 * Returns the existing instance when there is one, so values passed on a later call are
	 * dropped: a second start that names another store keeps the first store.
	 */
	private static ServiceManager setup(String store, String language,
			String orientation, Activity activity, long sessionTime,
			long restartTime) {
		if (mServiceManager == null) {
			mServiceManager = new ServiceManager(store, language, orientation,
					activity, sessionTime, restartTime);
		}
		return mServiceManager;
	}

	/**
	 * Throws junit's AssertionFailedError if neither start nor unityStart has created the instance
	 * yet.
	 */
	public static ServiceManager instance() {
		Assert.assertNotNull(mServiceManager);
		return mServiceManager;
	}
	
	/**
	 * Holds the trackingId of the referrals section; it stays null when the key is absent.
	 */
	private class ReferralsParams {
		String trackingId;
	}
	
	/**
	 * Holds the devKey of the appsFlyer section; it stays null when the key is absent.
	 */
	private class AppsFlyerParams {
		String key;
	}
	
	/**
	 * Reads the appsFlyer section. The holder is made only once, so a later start keeps the first
	 * key, and a missing section is only logged.
	 */
	private void setupAppsFlayer(JSONObject param) throws JSONException {
		if(param.has(PSDK_SERVICE_PARAM_APPSFLYER)==false) {
			Log.d(TAG, "do not setup AppsFlyer, psdk do not contain the key " + PSDK_SERVICE_PARAM_APPSFLYER);
			return;
		}
		JSONObject afParams = param.getJSONObject(PSDK_SERVICE_PARAM_APPSFLYER);
		if (isServiceEnabled(afParams)==false) {
			Log.d(TAG, "AppsFlyer is disabled");
			return;
		}
		// Depends on setupConfigurationFetcher running first. This RuntimeException is not a
		// JSONException, so setup does not catch it: it reaches the caller of start instead of
		// turning into a null return.
		if (mConfigurationFetcherParams == null) {
			throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and AppsFlyer is depended on it");
		}
		if (mAppsFlyerParams == null) {
			mAppsFlyerParams = new AppsFlyerParams();
			if (afParams.has("devKey")) {
				mAppsFlyerParams.key = afParams.getString("devKey");
			} else {
				mAppsFlyerParams.key = null;
			}
		}
	}
	
	/**
	 * Same pattern as the appsFlyer section but without the configuration fetcher check; a missing
	 * section returns without a log line.
	 */
	private void setupReferrals(JSONObject param) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_REFERRALS) == false) {
			return;
		}
		JSONObject refParam = param.getJSONObject(PSDK_SERVICE_PARAM_REFERRALS);
		if (isServiceEnabled(refParam)==false) {
			Log.d(TAG, "Referrals is disabled");
			return;
		}
		if (mReferralsParams == null) {
			mReferralsParams = new ReferralsParams();
			if (refParam.has("trackingId")) {
				mReferralsParams.trackingId = refParam.getString("trackingId");
			} else {
				mReferralsParams.trackingId = null;
			}
		}
	}
	
	/**
	 * Extends RuntimeConfigParams so wire can pass it to createRuntimeConfig, and the
	 * gameLevelData domain and timeout then serve the runtime config too.
	 */
	private class GameLevelDataParams extends RuntimeConfigParams {
		private String localBaseDir;
	}
	
	/**
	 * domain feeds the HttpConnector built in createRuntimeConfig, and timeout is passed to the
	 * implementation's initialize method.
	 */
	private class RuntimeConfigParams {
		protected String domain;
		protected long timeout;
	}
	
	/**
	 * When this section is enabled, wire uses its domain and timeout for RuntimeConfig and ignores
	 * the runtimeConfig section entirely.
	 */
	private void setupGameLevelData(JSONObject param) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_GAME_LEVEL_DATA) == false) {
			return;
		}
		JSONObject gldParam = param.getJSONObject(PSDK_SERVICE_PARAM_GAME_LEVEL_DATA);
		if (isServiceEnabled(gldParam)==false) {
			Log.d(TAG, "GameLevelData is disabled");
			return;
		}
		if (mGameLevelDataParams == null) {
			mGameLevelDataParams = new GameLevelDataParams();
			if (gldParam.has("domain")) {
				mGameLevelDataParams.domain = gldParam.getString("domain");
			} else {
				mGameLevelDataParams.domain = null;
			}
			
			if (gldParam.has("timeout")) {
				// The timeout is read as text and parsed, so "5000" gives 5000. A non-numeric
				// value throws NumberFormatException, which setup does not catch; a missing key
				// gives -1.
				mGameLevelDataParams.timeout = Long.parseLong(gldParam.getString("timeout"));
			} else {
				mGameLevelDataParams.timeout = -1;
			}
			
			// localBaseDir is later passed to the implementation's init method with the language,
			// and it may be null.
			if (gldParam.has("localBaseDir")) {
				mGameLevelDataParams.localBaseDir = gldParam.getString("localBaseDir");
			} else {
				mGameLevelDataParams.localBaseDir = null;
			}
		}
	}
	
	/**
	 * These params are used only when gameLevelData is not enabled, because wire checks
	 * mGameLevelDataParams first.
	 */
	private void setupRuntimeConfig(JSONObject param) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_RUNTIME_CONFIG) == false) {
			return;
		}
		JSONObject rcParam = param.getJSONObject(PSDK_SERVICE_PARAM_RUNTIME_CONFIG);
		if (isServiceEnabled(rcParam)==false) {
			Log.d(TAG, "Runtime Config is disabled");
			return;
		}
		if (mRuntimeConfigParams == null) {
			mRuntimeConfigParams = new RuntimeConfigParams();
			if (rcParam.has("domain")) {
				mRuntimeConfigParams.domain = rcParam.getString("domain");
			} else {
				mRuntimeConfigParams.domain = null;
			}
			
			if (rcParam.has("timeout")) {
				// Parsed the same way as the gameLevelData timeout: numeric text such as "3000"
				// gives 3000, other text throws NumberFormatException, and a missing key gives -1.
				mRuntimeConfigParams.timeout = Long.parseLong(rcParam.getString("timeout"));
			} else {
				mRuntimeConfigParams.timeout = -1;
			}
			
		}
	}
	
	private RuntimeConfigParams mRuntimeConfigParams;
	private GameLevelDataParams mGameLevelDataParams;
	
	/**
	 * keys holds the file's keys plus store and appVersion; it is null when the section has no
	 * keys object.
	 */
	private class RewardedAdsParams {
		private Map<String,String> keys;
	}
	
	/**
	 * Leaderboard and achievement id maps, each null when its key is absent from the section.
	 */
	private class SocialGameParams {
		private Map<String, String> mAchievement;
		private Map<String, String> mLeaderboard;
	}
	
	private RewardedAdsParams mRewardedAdsParams;
	private SocialGameParams mSocialGameParams;

    /**
     * Does nothing unless setRewardedAdsDelegate was called before start. A missing section
     * returns silently; a disabled one is logged.
     */
    private void setupRewardedAdsDelegate(JSONObject param) throws JSONException {
    	if (mRewardedAdsDelegate != null) {
	    	if (param.has(PSDK_SERVICE_PARAM_REWARDEDADS)) {
	    		JSONObject raParam = param.getJSONObject(PSDK_SERVICE_PARAM_REWARDEDADS);
	    		if (isServiceEnabled(raParam)==false) {
	    			Log.d(TAG, "RewardedAds is disabled");
	    			return;
	    		}
	    		if (mConfigurationFetcherParams == null) {
	    			throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and RewardedAds is depended on it");
	    		}
	    		// When "keys" is absent the holder is still made with null keys, so wire still
	    		// builds the service and hands it a null map.
	    		if (mRewardedAdsParams == null) {
	    			mRewardedAdsParams = new RewardedAdsParams();
	    			//add keys
	    			if (raParam.has("keys")) {
	    				Map<String,String> keys = new HashMap<String,String>();
	    				JSONObject keysObj = raParam.getJSONObject("keys");
	    				Iterator< String > keyIterator = keysObj.keys();
	    				while ( keyIterator.hasNext() ) {
	    					String key = keyIterator.next();
	    					String value = keysObj.getString(key);
	    					keys.put(key, value);
	    					Log.d(TAG, "rewardedAds key: " + key);
	    				}
	    				// Added after the file's entries, so a "store" or "appVersion" key in the
	    				// file is overwritten by the global store and by the app version from
	    				// appInfo.
	    				keys.put("store", mGlobalParams.store);
	    				keys.put("appVersion", mGlobalParams.appInfo.getAppVer());
	    				mRewardedAdsParams.keys = keys;
	    			}
	    		}
	    	}
	    }
    }
    
    /**
     * Read only by setupRewardedAdsDelegate and createRewardedAdsService, so it must be set before
     * the first start; wire runs once, so setting it later builds nothing.
     */
    public static void setRewardedAdsDelegate(RewardedAdsDelegate rewardedAdsDelegate) {
    	mRewardedAdsDelegate = rewardedAdsDelegate;
    	return;
    }
    
    /**
     * Like rewarded ads, this skips everything while no SocialGameDelegate is set. Each id map is
     * left null when its key is absent, and both maps go to the implementation's constructor as
     * they are.
     */
    private void setupSocialGameService(JSONObject param) throws JSONException {
        if (mSocialGameDelegate != null) {
            if (param.has(PSDK_SERVICE_PARAM_SOCIALGAME)) {
                JSONObject sgParam = param.getJSONObject(PSDK_SERVICE_PARAM_SOCIALGAME);
                if (isServiceEnabled(sgParam)==false) {
                    Log.d(TAG, "SocialGame is disabled");
                    return;
                }
                if (mConfigurationFetcherParams == null) {
                    throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and SocialGame is depended on it");
                }
                if (mSocialGameParams == null) {
                    mSocialGameParams = new SocialGameParams();
                    //add leaderboards id's
                    if (sgParam.has("leaderboardsIds")) {
                        Map<String,String> keys = new HashMap<String,String>();
                        JSONObject keysObj = sgParam.getJSONObject("leaderboardsIds");
                        Iterator< String > keyIterator = keysObj.keys();
                        while ( keyIterator.hasNext() ) {
                            String key = keyIterator.next();
                            String value = keysObj.getString(key);
                            keys.put(key, value);
                            Log.d(TAG, "leaderboards key: " + key + ", value: " + value);
                        }
                        mSocialGameParams.mLeaderboard = keys;
                    }
                    //add achievements id's
                    if (sgParam.has("achievementsIds")) {
                        Map<String,String> keys = new HashMap<String,String>();
                        JSONObject keysObj = sgParam.getJSONObject("achievementsIds");
                        Iterator< String > keyIterator = keysObj.keys();
                        while ( keyIterator.hasNext() ) {
                            String key = keyIterator.next();
                            String value = keysObj.getString(key);
                            keys.put(key, value);
                            Log.d(TAG, "achievements key: " + key + ", value: " + value);
                        }
                        mSocialGameParams.mAchievement = keys;
                    }
                }
            }
        }
    }

    /**
     * Must be set before the first start, for the same reason as the rewarded ads delegate.
     */
    public static void setSocialGameDelegate(SocialGameDelegate socialGameDelegate) {
        mSocialGameDelegate = socialGameDelegate;
        return;
    }
    
    /**
     * Builds the list of splash images with their minimum times, in array order, once per
     * instance.
     */
    private void setupSplash(JSONObject param) throws JSONException {
    	if (param.has(PSDK_SERVICE_PARAM_SPLASH) == false) {
    		return;
    	}
    	JSONObject splParam = param.getJSONObject(PSDK_SERVICE_PARAM_SPLASH);
    	if (isServiceEnabled(splParam)==false) {
    		Log.d(TAG, "Splash is disabled");
    		return;
    	}
    	if (mSplashParams == null) {
    		mSplashParams = new SplashParams();
    		//add splash screens
    		List<Pair<String, Long>> splashScreens = new ArrayList<Pair<String,Long>>();
    		if (splParam.has("images")) {
    			JSONArray images = splParam.getJSONArray("images");
    			for (int i=0; i<images.length(); i++) {
    				JSONObject imageInfo = images.getJSONObject(i);
    				// Entries missing either key are skipped without error. mintime is parsed from
    				// text, so {"imagepath":"a.png","mintime":"2000"} adds ("a.png", 2000), and a
    				// non-numeric mintime throws NumberFormatException.
    				if (imageInfo.has("imagepath") && imageInfo.has("mintime")) {
    					splashScreens.add(new Pair<String, Long>(imageInfo.getString("imagepath"), 
    															Long.parseLong(imageInfo.getString("mintime"))));
    				}
    			}
    		}
    		// With no usable entry, including a missing images array, one screen of "Default.png"
    		// for 1000 is used, so the list handed to the implementation is never empty.
    		if (splashScreens.isEmpty()) {
    			splashScreens.add(new Pair<String, Long>("Default.png", Long.valueOf(1000)));
    		}
    		mSplashParams.splashScreens = splashScreens;
    	}
    }
    
	/**
	 * Both must be set before start for banners to be configured; setupBanners returns early while
	 * either one is null.
	 */
	public static void setBannersDelegateAndLayout(ViewGroup mainLayout, BannersDelegate delegate) {
		mBannersLayout = mainLayout;
		mBannersDelegate = delegate;
	}

	/**
	 * Read only when createAppShelfService runs and passed on as it is, so null is handed over if
	 * it was never set.
	 */
	public static void setAppshelfDelegate(AppshelfDelegate delegate) {
		mAppshelfDelegate = delegate;
	}

    /**
     * Runs first in setup. Its non-null holder is the signal that the location manager, rewarded
     * ads, social game, banners and appsFlyer setups check before they accept their own sections.
     */
    private void setupConfigurationFetcher(JSONObject param) throws JSONException {
    	if (param.has(PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER) == false) {
    		return;
    	}
    	JSONObject cfParam = param.getJSONObject(PSDK_SERVICE_PARAM_CONFIGURATION_FETCHER);
    	if (isServiceEnabled(cfParam)==false) {
    		Log.d(TAG, "Configuration Fetcher is disabled");
    		return;
    	}
    	if (mConfigurationFetcherParams == null) {
    		mConfigurationFetcherParams = new ConfigurationFetcherParams();
    		// Values are copied as strings by jsonKeyValueToMap; without a config object the
    		// fetcher receives a null map.
    		if (cfParam.has("config")) {
    			mConfigurationFetcherParams.config = jsonKeyValueToMap(cfParam.getJSONObject("config"));
    		} else {
    			mConfigurationFetcherParams.config = null;
    		}
    	}
    }
  
    /**
     * Returns silently when the layout, the delegate or the section is missing, so banners are
     * simply not built; only a disabled section is logged.
     */
    private void setupBanners(JSONObject param) throws JSONException {
    	if (mBannersLayout == null) {
    		return;
    	}
    	if (mBannersDelegate == null) {
    		return;
    	}
    	if (param.has(PSDK_SERVICE_PARAM_BANNERS) == false) {
    		return;
    	}
    	JSONObject banParam = param.getJSONObject(PSDK_SERVICE_PARAM_BANNERS);
    	if (isServiceEnabled(banParam)==false) {
    		Log.d(TAG, "Banners is disabled");
    		return;
    	}
    	if (mConfigurationFetcherParams == null) {
    		throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and Banners is depended on it");
    	}
    	if (mBannersParams == null) {
    		mBannersParams = new BannersParams();
    		if (banParam.has("config")) {
    			mBannersParams.config = jsonKeyValueToMap(banParam.getJSONObject("config"));
    		} else {
    			mBannersParams.config = null;
    		}
    	}
    }
    
    /**
     * config is the banners config object as a string map, or null.
     */
    private class BannersParams {
    	Map<String,String> config;
    }
    
    private class ConfigurationFetcherParams {
    	Map<String,String> config;
    }
    
    private ConfigurationFetcherParams mConfigurationFetcherParams;
    
    /**
     * Filled by setupSplash with at least one entry.
     */
    private class SplashParams {
    	List<Pair<String, Long>> splashScreens;
    }
    
    /**
     * Replaces the held Analytics object; a reference obtained earlier from getAnalytics still
     * points to the old one with its old delegate.
     */
    public void initializeAnalyticsWithDelegate(AnalyticsDelegate delegate) {
    	mAnalytics = new Analytics(delegate);
    }
    
    /**
     * Forwards the language only to services already created. Each of the four must implement
     * Language or the cast throws ClassCastException; mGlobalParams.language is not changed.
     */
    public void setLanguage(String language)
    {
    	Language lang;
    	
    	if(mAppShelfService != null) {
    		lang = (Language)mAppShelfService;
    		lang.setLanguage(language);
    	}
    	
    	if(mGameLevelData != null) {
    		lang = (Language)mGameLevelData;
    		lang.setLanguage(language);
    	}
    	
    	if(mConfigurationFetcher != null) {
    		lang = (Language)mConfigurationFetcher;
    		lang.setLanguage(language);
    	}
    	
    	if(mBanners != null) {
    		lang = (Language)mBanners;
    		lang.setLanguage(language);
    	}
    }
    
    /**
     * Has no effect before wire, since mLogger is created there. Levels 0 to 3 are kept; any other
     * value, such as 7 or -1, resets the level to 1, which is the level wire starts with.
     */
    public void setLogLevel(int logLevel)
    {
    	if (mLogger != null){
    		if(logLevel >= 0 && logLevel <= 3){
    			mLogger.mLogLevel = logLevel;
    		}
    		else{
    			mLogger.mLogLevel = 1;
    		}
    	}
    }
    
    /**
     * Same as the four-argument form with a null language, so the language comes from the file's
     * global section.
     */
    @Deprecated
	public static ServiceManager unityStart(final String config, 
    		final Activity activity,final StartupDelegate delegate) {
    	return unityStart(config, activity, null, delegate);
    }
    
	/**
	 * Runs setup with the given config text on the activity's UI thread and blocks the calling
	 * thread until it finishes, returning the instance or null. A null activity returns null at
	 * once.
	 */
	public static ServiceManager unityStart(final String config, 
			final Activity activity, final String language, final StartupDelegate delegate) {
		
		ServiceManager returnedValue = null;
		if (activity == null) {
			Log.e(TAG, "unityStart:: null activity !!");
			return returnedValue;
		}
		
		// Uses the activity's content view as the banner host when the game gave a delegate but no
		// layout.
		if (mBannersDelegate != null && mBannersLayout == null) {
			mBannersLayout = (ViewGroup) activity.getWindow().getDecorView()
					.findViewById(android.R.id.content);
		}
		
		// A one-element list is the mutable slot the anonymous Runnable writes its result into,
		// since it can only capture final locals. It holds the ServiceManager or null.
		final ArrayList<ServiceManager> resultHolder = new ArrayList<ServiceManager>();
		resultHolder.add(null);
		// Inside run, this is the Runnable itself, the same object the caller synchronizes and
		// waits on below.
		Runnable startOnUiThread = new Runnable() {
			public void run() {
				synchronized (this) {
					// instantiate an AsyncTask on the UI thread before running the setup
					new AsyncTask<Void, Void, Void>() {
	
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}
	
					};
					// Calls the four-argument setup with the caller's config string rather than
					// the asset file.
					resultHolder.set(0,
							ServiceManager.setup(config, activity, delegate, language));
					notify();// notify calling thread that this task is done
				}
			}
		};
		// The caller holds the monitor while it posts the task, so run cannot enter its
		// synchronized block until wait releases the monitor; notify therefore cannot fire before
		// wait starts.
		synchronized (startOnUiThread) {
			activity.runOnUiThread(startOnUiThread);
			try {
				startOnUiThread.wait();// wait until task is done
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interruption the result is forced to null, even though setup may still finish
				// on the UI thread.
				resultHolder.set(0, null);
			}
		}
		Log.d(TAG, "unityStart return with " + String.valueOf(resultHolder.get(0)));
		return resultHolder.get(0);
	}

	/**
	 * Same as the three-argument form with a null language.
	 */
	@Deprecated
    public static ServiceManager start(Activity activity,
            final StartupDelegate delegate) {
    	return start(activity, delegate, null);
    }
	
    /**
     * Reads the bundled psdk.json asset as text and passes it to setup. Returns null when the
     * asset cannot be opened or setup fails; RuntimeExceptions from configuration checks still
     * propagate.
     */
    public static ServiceManager start(Activity activity,
            final StartupDelegate delegate, final String language) {
        // load configuration from asset folder
        AssetManager am = activity.getAssets();
        InputStream is;
        try {
            is = am.open("psdk.json");
            PublishingSDKFileUtils utils = new PublishingSDKFileUtils();
            String config = utils.convertStreamToString(is);
            return setup(config, activity, delegate, language);
        } catch (IOException e) {
            Log.e(TAG,
                    "start: failed to get InputStrem for psdk.json (is the file missing from assets?), exception: "
                            + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * Parses the text, creates or reuses the instance from the global section, runs each section
     * setup, then wires the services. Returns null on a JSON error, on missing global values, or
     * when wire fails; dependency and location checks throw RuntimeException instead.
     */
    private static ServiceManager setup(final String config, 
    		Activity activity, final StartupDelegate delegate, final String language) {
		// create the JSON object, if the file is corrupted an exception will be thrown
		try {
			JSONObject obj = new JSONObject(config);
			// get the global param from the JSON 
			if (createServiceManager(obj, activity, language) == false) {
				return null;
			}
			// configuration fetcher must be first, other services may depend on it
			mServiceManager.setupConfigurationFetcher(obj);
			// Also reads the appShelf, interstitial and chartboost sections nested inside
			// locationMgr and validates their locations.
			mServiceManager.setupLocationMgrService(obj);
			mServiceManager.setupRewardedAdsDelegate(obj);
			mServiceManager.setupSocialGameService(obj);
			mServiceManager.setupSplash(obj);
			// Runs before setupGameLevelData; both holders may be filled, and wire decides which
			// one the runtime config uses.
			mServiceManager.setupRuntimeConfig(obj);
			mServiceManager.setupGameLevelData(obj);
			mServiceManager.setupBanners(obj);
			mServiceManager.setupAppsFlayer(obj);
			mServiceManager.setupReferrals(obj);
		} catch (JSONException e) {
			Log.e(TAG,
					"failed to parse the file psdk.json, exception: "
							+ e.getMessage());
			return null;
		}
		
    	// wire returns true without work once it has run, so a repeated start returns the same
    	// instance.
    	if (mServiceManager.wire(delegate)==true) {
    		return mServiceManager;
    	}
    	return null;
    }
    
    /**
     * Checks AppShelf location names and Chartboost locations against fixed lists and throws
     * RuntimeException on the first bad name. AppShelf accepts the listed names plus moreApps and
     * moreAppsInThisSeries; Chartboost accepts only the listed names, and no name may appear in
     * both.
     */
    private static void validateConfiguration() {
    	List<String> psdkLocations = Arrays.asList("sessionStart",  "sceneTransitions", "xmlMarketingHook1",
                "xmlMarketingHook2","xmlMarketingHook3","xmlMarketingHook4","xmlMarketingHook5",
                "preLevel", "postLevel", "replayLevel");
    	List<String> appShelfLocations = Arrays.asList("moreApps", "moreAppsInThisSeries");
    	// Collects the AppShelf names that passed, so the Chartboost loop can catch a name used by
    	// both.
    	Set<String> appshelfLocations = new HashSet<String>();
        if (mServiceManager.mAppShelfParams != null && mServiceManager.mAppShelfParams.locations != null) {
        	Set<Map.Entry<String,String>> params = mServiceManager.mAppShelfParams.locations.entrySet();
        	for (Map.Entry<String,String> i: params) {
        		if (!(appShelfLocations.contains(i.getKey())) && !(psdkLocations.contains(i.getKey()))) {
        			throw new RuntimeException("Invalid AppShelf location name: " + i.getKey());
        		} else {
        			appshelfLocations.add(i.getKey());
        		}
        	}
        }

    	// config here is the whole chartboost section, so chartboostLocations sits beside enabled
    	// in the file.
    	if (mServiceManager.mChartboostParams != null && mServiceManager.mChartboostParams.config.get("chartboostLocations") != null) {
    		// Split on commas without trimming: "preLevel,postLevel" passes, but "preLevel,
    		// postLevel" gives " postLevel", which is not listed and throws. If AppShelf already
    		// maps "preLevel", the first string throws as a duplicate.
    		String locations[] = mServiceManager.mChartboostParams.config.get("chartboostLocations").split(",");
    		for (String l:locations) {
    			if (!(psdkLocations.contains(l))) {
            		throw new RuntimeException("Invalid Chartboost location name: " + l);
                } else if (appshelfLocations.contains(l)) {
                	throw new RuntimeException("Invalid configuration, location '" + l + "' exist in both AppShelf and Chartboost");
                }
    		}
    	}
    }
    
    /**
     * Called with the locationMgr section, so appShelf is nested inside it. Both domains default
     * to null, and openOnNewActivity is false unless its value reads yes.
     */
    private void setupAppShelfService(JSONObject param) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_APP_SHELF) == false) {
			return;
		}
		JSONObject appShelfParam = param.getJSONObject(PSDK_SERVICE_PARAM_APP_SHELF);
		if (isServiceEnabled(appShelfParam)==false) {
			Log.d(TAG, "appShelf is disabled");
			return;
		}
		if (mAppShelfParams == null) {
			mAppShelfParams = new AppShelfParams();
			if (appShelfParam.has("serverDomain")) {
				mAppShelfParams.serverDomain = appShelfParam
						.getString("serverDomain");
			} else {
				mAppShelfParams.serverDomain = null;
			}

			if (appShelfParam.has("fallbackDomain")) {
				mAppShelfParams.fallbackDomain = appShelfParam
						.getString("fallbackDomain");
			} else {
				mAppShelfParams.fallbackDomain = null;
			}
			mAppShelfParams.openOnNewActivity = getBoolParam(appShelfParam, "openOnNewActivity", false);
			// add locations
			
			if (appShelfParam.has("locations")) {
				// Each entry maps a location name to an AppShelf id; validateConfiguration checks
				// the names afterwards, and initLocations receives the map.
				Map<String, String> locations = new HashMap<String, String>();
				JSONObject locationsObj = appShelfParam
						.getJSONObject("locations");
				Iterator<String> keyIterator = locationsObj.keys();
				while (keyIterator.hasNext()) {
					String locationName = keyIterator.next();
					String appShelfId = locationsObj.getString(locationName);
					locations.put(locationName, appShelfId);
				}
				mAppShelfParams.locations = locations;
			} else {
				mAppShelfParams.locations = null;
			}
		}
    }
    
    /**
     * Reads the interstitial section nested in locationMgr; its config map goes to the location
     * manager's createInterstitialService.
     */
    private void setupInterstitialService(JSONObject param) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_INTERSTITIAL) == false) {
			return;
		}
		JSONObject inParam = param.getJSONObject(PSDK_SERVICE_PARAM_INTERSTITIAL);
		if (isServiceEnabled(inParam)==false) {
			Log.d(TAG, "interstitial is disabled");
			return;
		}
    	if (mInterstitialParams == null) {
    		mInterstitialParams = new InterstitialParams();
    		if (inParam.has("config")) {
    			mInterstitialParams.config = jsonKeyValueToMap(inParam.getJSONObject("config"));
    		} else {
    			mInterstitialParams.config = null;
    		}
    	}
    }

    /**
     * Copies every top-level key, with its value read through getString, into a new HashMap; an
     * empty object gives an empty map.
     */
    private Map<String,String> jsonKeyValueToMap(JSONObject configObj) throws JSONException {
    	Map<String,String> config = new HashMap<String, String>();
    	Iterator<String> keyIterator = configObj.keys();
    	while (keyIterator.hasNext()) {
    		String key = keyIterator.next();
    		config.put(key, configObj.getString(key));
    	}
    	return config;
    }
    
    /**
     * Unlike the other sections, the whole chartboost object, its enabled entry included, becomes
     * the config map.
     */
    private void setupChartboostService(JSONObject param) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_CHARTBOOST) == false) {
			return;
		}
		JSONObject chParam = param.getJSONObject(PSDK_SERVICE_PARAM_CHARTBOOST);
		if (isServiceEnabled(chParam)==false) {
			Log.d(TAG, "chartboost is disabled");
			return;
		}
		if (mChartboostParams == null) {
			mChartboostParams = new ChartboostParams();
			mChartboostParams.config = jsonKeyValueToMap(chParam); 
		}
    }
    
    /**
     * Static so it can be set before start; setupLocationMgrService skips the whole location group
     * while it is null.
     */
    private static LocationMgrDelegate mLocationMgrDelegate;
    
    public static void setLocationMgrDelegate(LocationMgrDelegate locationMgrDelegate) {
    	mLocationMgrDelegate = locationMgrDelegate;
    }
    
    /**
     * Handles the locationMgr section and the appShelf, interstitial and chartboost sections
     * nested in it, then validates their location names. A missing delegate or section skips all
     * four.
     */
    private void setupLocationMgrService(JSONObject param) throws JSONException {
    	if (mLocationMgrDelegate == null) {
    		return;
    	}
    	if (param.has(PSDK_SERVICE_PARAM_LOCATION_MGR) == false) {
    		return;
    	}
		JSONObject lmParam = param.getJSONObject(PSDK_SERVICE_PARAM_LOCATION_MGR);
		if (isServiceEnabled(lmParam)==false) {
			Log.d(TAG, "LocationMgr is disabled");
			return;
		}
    	// The nested setups below run only after this check passes, so they share the
    	// configuration fetcher dependency.
    	if (mConfigurationFetcherParams == null) {
    		throw new RuntimeException("Invalid configuration, ConfigurationFetcher is disabled and LocationMgr is depended on it");
    	}
    	if (mLocationMgrParams == null) {
    		mLocationMgrParams = new LocationMgrParams();
    		if (lmParam.has("config")) {
    			mLocationMgrParams.config = jsonKeyValueToMap(lmParam.getJSONObject("config"));
    		} else {
    			mLocationMgrParams.config = null;
    		}
    	}
    	// These run on every call even when mLocationMgrParams was already set, but each keeps its
    	// first params through its own null check.
    	mServiceManager.setupAppShelfService(lmParam);
    	mServiceManager.setupInterstitialService(lmParam); 
    	mServiceManager.setupChartboostService(lmParam);
    	validateConfiguration();
    }
    
    /**
     * config is the locationMgr config object as a string map, or null; it goes to the location
     * manager's constructor.
     */
    private class LocationMgrParams {
    	Map<String,String> config;
    }

    private class ChartboostParams {
    	Map<String,String> config;
    }
    
    private LocationMgrParams mLocationMgrParams;
    private ChartboostParams mChartboostParams;
    
    /**
     * A section is enabled only when "enabled" is present and reads yes in any case; a missing
     * key, "no" or "true" leaves it disabled.
     */
    private boolean isServiceEnabled(JSONObject param) throws JSONException {
		return getBoolParam(param, "enabled", false);
	}
    
	/**
	 * Example: {"x":"YES"} with paramName x gives true; {"x":"no"} gives defaultValue rather than
	 * false, because only a yes match changes res.
	 */
	private boolean getBoolParam(JSONObject param, String paramName, boolean defaultValue)
			throws JSONException {
		boolean res = defaultValue;
		if (param.has(paramName)) {
			String value = param.getString(paramName);
			if (value.compareToIgnoreCase("yes") == 0)
				res = true;
		}
		return res;
	}

    /**
     * Reads the global section and creates the singleton. Returns false, with a log line, when
     * global, store or orientation is missing, or language when no caller language was given. A
     * non-null, non-empty language argument overrides the file's value.
     */
    private static boolean createServiceManager(JSONObject param, Activity activity, 
    		String language) throws JSONException {
		if (param.has(PSDK_SERVICE_PARAM_GLOBAL) == false) {
			Log.e(TAG,
					"failed to get global paramters from psdk.json, can't create ServiceManager");
			return false;
		}
		JSONObject global = param.getJSONObject(PSDK_SERVICE_PARAM_GLOBAL);
		if (global.has("store") == false) {
			Log.e(TAG,
					"'store' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
			return false;
		}
		String store = global.getString("store");
		if (language == null || language.isEmpty()) {
			if (global.has("language") == false) {
				Log.e(TAG,
						"'language' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
				return false;
			}
			language = global.getString("language");
		}
		if (global.has("orientation") == false) {
			Log.e(TAG,
					"'orientation' is missing from the gloabl data at the file psdk.json, can't create ServiceManager");
			return false;
		}
		String orientation = global.getString("orientation");
		// Defaults when the file omits them: AppLifeCycleMgr's DEFAULT_SESSION_TIME (300) and
		// DEFAULT_RESTART_TIME (3600). getLong accepts a number or a numeric string.
		long sessionTime = AppLifeCycleMgr.DEFAULT_SESSION_TIME;
		if(global.has("sessionTime")) {
			// A value that is not numeric makes getLong throw JSONException, which setup turns
			// into a null return.
			sessionTime = global.getLong("sessionTime");
		}
		long restartTime = AppLifeCycleMgr.DEFAULT_RESTART_TIME;
		if(global.has("restartTime")) {
			restartTime = global.getLong("restartTime");
		}
		// Ignored when the instance already exists; true is returned anyway.
		ServiceManager.setup(store, language, orientation, activity, sessionTime, restartTime);

		return true;
	}

	// services are created only once, later calls return true right away
	private boolean wire(StartupDelegate delegate) {
		if (mWired == true)
			return true;
		mWired = true;
		// The lifecycle manager and logger come first because every create method below passes
		// mAppLifeCycleMgr, and the logger registers with it.
		mAppLifeCycleMgr = new AppLifeCycleMgr(delegate);
		mAppLifeCycleMgr.setConfigParams(mGlobalParams.sessionTime, mGlobalParams.restartTime);
		mLogger = new PublishingSDKAppLogger(mGlobalParams.store, mGlobalParams.appInfo);
		// Starting log level; setLogLevel can change it later.
		mLogger.mLogLevel = 1;
		mAppLifeCycleMgr.register(mLogger);
		try {
			if (mSplashParams != null) {
				Log.d(TAG, "create and initialize Splash object");
				createSplash();
			}
			if (mGameLevelDataParams != null) {
				Log.d(TAG, "create and initialize GameLevelData and RuntimeConfig objects");
				// The gameLevelData holder doubles as runtime config params, so enabling
				// gameLevelData also builds RuntimeConfig, using the gameLevelData domain and
				// timeout.
				createRuntimeConfig(mGameLevelDataParams);
				initializeGameLevelData();
			} else if (mRuntimeConfigParams != null) {
				Log.d(TAG, "create and initialize RuntimeConfig object");
				createRuntimeConfig(mRuntimeConfigParams);
			}
			if (mConfigurationFetcherParams!=null) {
				Log.d(TAG, "create and initialize ConfigurationFetcher object");
				createConfigurationFetcherService(); 
			} 
			if (mLocationMgrParams != null) {
				Log.d(TAG, "create and initialize LocationMgr object");
				// The location manager must exist before the next three: AppShelf receives it as
				// its LocationInternalDelegate, and interstitial and chartboost are created by
				// calling methods on it.
				createLocationMgr();
				// These three are built only under a location manager, which matches
				// setupLocationMgrService reading them from inside its section.
				if (mAppShelfParams != null) {
					Log.d(TAG, "create and initialize AppShelfService object");
					createAppShelfService();
					wireAppshelfServiceWithLocationMgr();
				}
				if (mInterstitialParams != null) {
					Log.d(TAG, "create and initialize Interstitials object");
					createInterstitialService();
				}
				if (mChartboostParams != null) {
					Log.d(TAG, "create and initialize Interstitials object");
					createChartboostService(); 
				}
			}
			if (mBannersParams != null) {
				Log.d(TAG, "create and initialize Banners object");
				createBannersService();
			}
			if (mRewardedAdsParams != null) {
				Log.d(TAG, "create and initialize Rewarded Ads object");
				createRewardedAdsService();
			}
			if (mSocialGameParams != null) {
				Log.d(TAG, "create and initialize Social Game object");
				createSocialGameService();
			}
			if (mAppsFlyerParams != null) {
				createAppsFlyer();
			}
			if (mReferralsParams != null) {
				createReferrals();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}
	
	public RuntimeConfig getRuntimeConfig() {
		return mRuntimeConfig;
	}
	
	public AppShelfService getAppShelfService() {
		return mAppShelfService;
	}
	
	public AppLifeCycleMgr getAppLifeCycleMgr() {
		return mAppLifeCycleMgr;
	}
	
	public LocationMgr getLocationMgr() {
		return mLocationMgr;
	}
	
	public Analytics getAnalytics() {
		return mAnalytics;
	}
	
	public GameLevelData getGameLevelData() {
		return mGameLevelData;
	}
	
	public PublishingSDKAppLogger getLogger() {
		return mLogger;
	}
	
	public Splash getSplash() {
		return mSplash;
	}
	
	public RewardedAdsService getRewardedAdsService() {
		return mRewardedAdsService;
	}
	
	public SocialGameService getSocialGameService() {
		return mSocialGameService;
	}
	
	public YouTubeWebView getYouTubeService() {
		return mYouTubeService;
	}
	
	public Banners getBanners() {
		return mBanners;
	}
    
	public ConfigurationFetcher getConfigurationFetcher() {
		return mConfigurationFetcher;
	}
	
	public AppsFlyer getAppsFlyer() {
		return mAppsFlyer;
	}
	
	/**
	 * Returns false here in every case.
	 */
	public boolean isYoutubeSupported() {
		return false;
	}
	
	
	/**
	 * Builds a view through the optional YouTube view class and adds it to a shared service;
	 * returns false if either step fails. Unlike the create methods used by wire, these failures
	 * are logged and reported, not thrown.
	 */
	public boolean createYouTubeWebView(int width, int height, int posX, int posY, YouTubeWebViewDelegate delegate) {
		YouTubeWebView youTubeWebView = createYouTubeWebViewImpl(width, height, posX, posY, delegate);
		return (youTubeWebView==null) ? false : addYouTubeViewToService(youTubeWebView, delegate);
	}
	
	@SuppressWarnings("unchecked")
	private YouTubeWebView createYouTubeWebViewImpl(int width, int height, int posX, int posY, YouTubeWebViewDelegate delegate) {
		YouTubeWebView youTube;
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file psdkyoutube.jar included in the project?");
			return null;
		}

		// get constructor
		Constructor<?> ctor;
		try {
			// setAccessible lets the call reach a constructor that is not public.
			ctor = cls.getDeclaredConstructor(Activity.class, int.class, int.class, int.class, int.class, YouTubeWebViewDelegate.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			return null;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			return null;
		}

		// create the object
		try {
			// The view is built with the stored activity plus the caller's size, position and
			// delegate, in the order of the constructor lookup above.
			youTube = (YouTubeWebView) ctor.newInstance(mGlobalParams.activity, width, height, posX, posY, delegate);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			return null;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			return null;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			return null;
		}
		
		return youTube;
	}
	
	/**
	 * Creates the service lazily on the first view, with that call's delegate; later calls reuse
	 * it, and their delegates reach only their own views.
	 */
	private boolean addYouTubeViewToService(YouTubeWebView youTubeWebView, YouTubeWebViewDelegate delegate) {
		// create the service based on YouTubeWebView
		if (mYouTubeService==null) {
			mYouTubeService = createYouTubeService(delegate);
			if (mYouTubeService==null) {
				return false;
			}
		}
		
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewService");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file psdkyoutube.jar included in the project?");
			return false;
		}
		
		Method addViewMethod;
		try {
			// addView is looked up on the service class by name and invoked reflectively with the
			// new view.
			addViewMethod = cls.getDeclaredMethod("addView", YouTubeWebView.class);
			addViewMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			return false;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			return false;
		}
		
		try {
			addViewMethod.invoke(mYouTubeService, youTubeWebView);
			return true;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private YouTubeWebView createYouTubeService(YouTubeWebViewDelegate delegate) {
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.youtube.YouTubeWebViewService");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file psdkyoutube.jar included in the project?");
			return null;
		}
		
		// get constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(YouTubeWebViewDelegate.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			return null;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			return null;
		}
		
		// create the object
		YouTubeWebView youTube;
		try {
			youTube = (YouTubeWebView) ctor.newInstance(delegate);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			return null;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			return null;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			return null;
		}
		
		return youTube;
	}
	
	
	
	/**
	 * Set by setupSplash; when non-null, wire builds the splash.
	 */
	private SplashParams mSplashParams;
	
	@SuppressWarnings("unchecked")
	private void createSplash() throws Exception {
		
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.splash.SplashImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file splash.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(Activity.class,
					AppLifeCycleMgr.class, String.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objSplash;
		try {
			objSplash = ctor.newInstance(mGlobalParams.activity, mAppLifeCycleMgr, 
											mGlobalParams.orientation);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		// get the setSplashScreens method
		Method setSplashScreensMethod;
		try {
			setSplashScreensMethod = cls.getDeclaredMethod("setSplashScreens", List.class);
			setSplashScreensMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}

		// use the setSplashScreens method
		try {
			// The list was prepared in setupSplash and always holds at least one entry.
			setSplashScreensMethod.invoke(objSplash, mSplashParams.splashScreens);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		// store as Splash
		mSplash = (Splash)objSplash;
		
	}
	
	private AppShelfParams mAppShelfParams;
	private InterstitialParams mInterstitialParams;

	private class InterstitialParams {
    	Map<String,String> config;
    }

	/**
	 * Filled by setupAppShelfService; locations is null when the section has no locations object.
	 */
	private class AppShelfParams {
		private String serverDomain;
		private String fallbackDomain;
		private Map<String, String> locations;
		public boolean openOnNewActivity;
	}
	
	@SuppressWarnings("unchecked")
	private void createAppShelfService() throws Exception {
		// create objects
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.monetization.appshelf.AppShelfServiceImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file monetization.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(AppLifeCycleMgr.class, String.class,
					String.class, String.class, String.class, String.class,
					PublishingSDKAppInfo.class, LocationInternalDelegate.class,
					AppshelfDelegate.class, boolean.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}

		// create the object
		Object objAppShelfService;
		try {
			// mLocationMgr is non-null here because wire calls this only after createLocationMgr;
			// mAppshelfDelegate may be null.
			objAppShelfService = ctor.newInstance(mAppLifeCycleMgr, mGlobalParams.store, 
					mAppShelfParams.fallbackDomain, 
					mAppShelfParams.serverDomain, 
					mGlobalParams.language, 
					mGlobalParams.orientation, 
					mGlobalParams.appInfo,
					mLocationMgr,
					mAppshelfDelegate,
					mAppShelfParams.openOnNewActivity);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		mAppShelfService = (AppShelfService)objAppShelfService;
	}
	
	@SuppressWarnings("unchecked")
	private void createInterstitialService() throws Exception {
		Class<?> locationCls;
		try {
			locationCls = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file monetization.jar included in the project?");
			throw e;
		}
		
		// get the createInterstitialService method
		Method createInterstitialServiceMethod;
		try {
			createInterstitialServiceMethod = locationCls.getDeclaredMethod("createInterstitialService", Map.class, AppLifeCycleMgr.class, String.class);
			createInterstitialServiceMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		
		try {
			createInterstitialServiceMethod.invoke(mLocationMgr, mInterstitialParams.config, mAppLifeCycleMgr, mGlobalParams.language);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void createChartboostService() throws Exception {
		Class<?> locationCls;
		try {
			locationCls = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file monetization.jar included in the project?");
			throw e;
		}
		
		// get the createChartboostService method
		Method createChartboostServiceMethod;
		try {
			createChartboostServiceMethod = locationCls.getDeclaredMethod("createChartboostService", Map.class);
			createChartboostServiceMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		
		try {
			createChartboostServiceMethod.invoke(mLocationMgr, mChartboostParams.config);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void createLocationMgr() throws Exception {
		// create objects
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file monetization.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(PublishingSDKAppInfo.class,
					AppLifeCycleMgr.class, 
					LocationMgrDelegate.class, 
					Map.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objLocationMgr;
		try {
			objLocationMgr = ctor.newInstance(mGlobalParams.appInfo, mAppLifeCycleMgr, mLocationMgrDelegate, mLocationMgrParams.config);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		mLocationMgr = (LocationMgr) objLocationMgr;
	}
	
	@SuppressWarnings("unchecked")
	private void wireAppshelfServiceWithLocationMgr() throws Exception {
		// get the locationMgr class
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.monetization.locationmgr.LocationMgrImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file monetization.jar included in the project?");
			throw e;
		}
		
		// get the appshelf setter method
		Method setAppshelfServiceMethod;
		try {
			setAppshelfServiceMethod = cls.getDeclaredMethod("setAppshelfService", AppShelfService.class);
			setAppshelfServiceMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}

		// set the appshelf object
		try {
			setAppshelfServiceMethod.invoke(mLocationMgr, mAppShelfService);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		// get the initLocations method
		Method initLocationsMethod;
		try {
			initLocationsMethod = cls.getDeclaredMethod("initLocations", Map.class);
			initLocationsMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}
		
		// use the initLocations method
		try {
			initLocationsMethod.invoke(mLocationMgr, mAppShelfParams.locations);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void createRewardedAdsService() throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.rewardedads.RewardedAdsServiceImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file monetization.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(RewardedAdsDelegate.class, Map.class, Activity.class, AppLifeCycleMgr.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objRewardedAdsService;
		try {
			objRewardedAdsService = ctor.newInstance(mRewardedAdsDelegate, mRewardedAdsParams.keys, mGlobalParams.activity, mAppLifeCycleMgr);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		mRewardedAdsService = (RewardedAdsService)objRewardedAdsService;
	}
	
	@SuppressWarnings("unchecked")
	private void createSocialGameService() throws Exception {
        Class<?> cls;
        try {
            cls = Class.forName("com.privotec.publishingsdk.socialgame.SocialGameServiceImpl");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", ClassNotFoundException: " + e.getMessage()
                    + ". is the file socialgame.jar included in the project?");
            throw e;
        }
        
        // get the constructor
        Constructor<?> ctor;
        try {
            ctor = cls.getDeclaredConstructor(SocialGameDelegate.class, Map.class, Map.class, Activity.class);
            ctor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", SecurityException: " + e.getMessage());
            throw e;
        }
        
        // create the object
        Object objSocialGameService;
        try {
            objSocialGameService = ctor.newInstance(mSocialGameDelegate, mSocialGameParams.mLeaderboard, mSocialGameParams.mAchievement, mGlobalParams.activity);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", InvocationTargetException: " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (InstantiationException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
                    + ", InstantiationException: " + e.getMessage());
            throw e;
        }
        
        mSocialGameService = (SocialGameService)objSocialGameService;
    }
	
	@SuppressWarnings("unchecked")
	private void createConfigurationFetcherService() throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.configurationfetcher.ConfigurationFetcherImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file configurationfetcher.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(PublishingSDKAppInfo.class, AppLifeCycleMgr.class, String.class, 
					String.class, Map.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objConfigurationFetcher;
		try {
			objConfigurationFetcher = ctor.newInstance(mGlobalParams.appInfo, mAppLifeCycleMgr, mGlobalParams.language,
					 mGlobalParams.store, mConfigurationFetcherParams.config);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		mConfigurationFetcher = (ConfigurationFetcher)objConfigurationFetcher;
	}
	

	@SuppressWarnings("unchecked")
	private void createBannersService() throws Exception {
		
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.banners.BannersImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file banners.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(PublishingSDKAppInfo.class, Map.class, AppLifeCycleMgr.class, 
					ViewGroup.class, String.class,
					String.class, String.class, BannersDelegate.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objBannersService;
		try {
			objBannersService = ctor.newInstance(mGlobalParams.appInfo, mBannersParams.config, mAppLifeCycleMgr, 
					mBannersLayout, 
					mGlobalParams.language,
					mGlobalParams.orientation,
					mGlobalParams.store,
					mBannersDelegate);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		mBanners = (Banners)objBannersService;
	}
	
	@SuppressWarnings("unchecked")
	private void createAppsFlyer() throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.appsflyer.AppsFlyerImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file psdkappsflyer.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(PublishingSDKAppInfo.class, String.class, AppLifeCycleMgr.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objAppsFlyer;
		try {
			objAppsFlyer = ctor.newInstance(mGlobalParams.appInfo, mAppsFlyerParams.key, mAppLifeCycleMgr);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		mAppsFlyer = (AppsFlyer)objAppsFlyer;
	}
	
	@SuppressWarnings("unchecked")
	private void createReferrals() throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.googleanalytics.Referrals");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file psdkgoogleanalytics.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(Activity.class, String.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		try {
			ctor.newInstance(mGlobalParams.appInfo.getActivity(), mReferralsParams.trackingId);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Builds in two phases: the constructor with the lifecycle manager, then initialize with an
	 * HttpConnector for params.domain, the store, app info and timeout. params is either the
	 * runtimeConfig holder or the gameLevelData holder.
	 */
	private void createRuntimeConfig(RuntimeConfigParams params) throws Exception {
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.runtimeconfig.RuntimeConfigImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file runtimeconfig.jar included in the project?");
			throw e;
		}

		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(AppLifeCycleMgr.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objRuntimeConfig;
		try {
			objRuntimeConfig = ctor.newInstance(mAppLifeCycleMgr);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		// get the initialize method
		Method initializeMethod;
		try {
			initializeMethod = cls.getDeclaredMethod("initialize", Connector.class, String.class, PublishingSDKAppInfo.class, long.class);
			initializeMethod.setAccessible(true);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}

		// use the initialize method
		try {
			// params.timeout is -1 when the chosen section gave no timeout.
			initializeMethod.invoke(objRuntimeConfig, new HttpConnector(params.domain), 
					mGlobalParams.store, mGlobalParams.appInfo, params.timeout);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		// store as RuntimeConfig
		mRuntimeConfig = (RuntimeConfig)objRuntimeConfig;
	}
	
	/**
	 * Builds GameLevelDataImpl with the activity as its Context, then calls init with the language
	 * and localBaseDir, which may be null.
	 */
	private void initializeGameLevelData() throws Exception {
		
		Class<?> cls;
		try {
			cls = Class.forName("com.privotec.publishingsdk.gld.GameLevelDataImpl");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage()
					+ ". is the file gameleveldata.jar included in the project?");
			throw e;
		}
		
		// get the constructor
		Constructor<?> ctor;
		try {
			ctor = cls.getDeclaredConstructor(Context.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		}
		
		// create the object
		Object objGameLevelData;
		try {
			objGameLevelData = ctor.newInstance(mGlobalParams.activity);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			throw e;
		}
		
		// get the init method
		Method initMethod;
		try {
			// getMethod, unlike the getDeclaredMethod calls elsewhere, finds only public methods,
			// inherited ones included, so init must be public; no setAccessible call follows.
			initMethod = cls.getMethod("init", String.class, String.class);
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			throw e;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			throw e;
		}

		// use the init method
		try {
			initMethod.invoke(objGameLevelData, mGlobalParams.language, mGameLevelDataParams.localBaseDir);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalAccessException: " + e.getMessage());
			throw e;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			throw e;
		}
		
		// store as GameLevelData
		mGameLevelData = (GameLevelData)objGameLevelData;
	}
}
