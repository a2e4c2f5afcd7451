/*
 * Rewarded video service built as a waterfall of provider bridges. The constructor wraps the keys
 * in ConfigurationRVFetcherHelper with this as fetch listener and registers for lifecycle events;
 * no provider exists until the first onConfigurationFetched builds the list on the UI thread.
 * isAdReady is true when any provider is ready. showAd plays the first ready provider in list
 * order and remembers it, so pause and resume reach that provider. isAdPlaying comes from the
 * AdsProviderDelegate. With null keys nothing is set up, and isAdReady, showAd and isAdPlaying
 * return false or do nothing.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardedAdsServiceImpl  extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate, RewardedAdsService {

	private static final String TAG = RewardedAdsServiceImpl.class.getSimpleName();
	
	// member vars
	private List<AdsProviderBridge> mAdsProvidersWaterfall = null;		
	private ConfigurationRVFetcherHelper mConfigurationFetcherHelper;
	private AdsProviderDelegate mAdsProviderDelegate = null;
	private Activity mActivity;
	private AdsProviderBridge mCurrentlyPlayingProvider = null;
	private boolean initialized;
	
    public RewardedAdsServiceImpl(RewardedAdsDelegate rewardedAdsDelegate, Map<String, String> keys, Activity activity, AppLifeCycleMgr appLifeCycleMgr) {
        // With null keys, no fetch helper, lifecycle registration, delegate or waterfall list is
        // created.
        if (keys == null) {
        	Log.d(TAG, "Keys are empty. Intialization Failed!");
        } else {
        	initialized = false;
        	mActivity = activity;
        	
        	// pass keys into Fetcher Helper
        	mConfigurationFetcherHelper = new ConfigurationRVFetcherHelper(keys, "adsConfig", this);
        	
        	// register on app lifecycle callbacks
            appLifeCycleMgr.register(this);
            
            // providers are initialized once the configuration is fetched
            mAdsProviderDelegate = new AdsProviderDelegate(rewardedAdsDelegate);
            mAdsProvidersWaterfall = new ArrayList<AdsProviderBridge>();
        }
	}
	
   /************************************************************************************************************
    * These will init the Waterfall of Ad network providers
    ************************************************************************************************************/
    private void initAdsProviders(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper fetcherHelper, Activity activity) {
        
    	Log.d(TAG, "Initializing ad providers");
        
        // Becomes true when any provider's keys are present, even if testWaterfall then skips that
        // provider's init.
        boolean initProviders = false;
        
        String adColonyApplicationId = fetcherHelper.getString("adColonyApplicationId");
        String adColonyZoneId = fetcherHelper.getString("adColonyZoneId");
               
        // Always true here, so UnityAds depends only on its two keys.
        boolean useUnityAds = true;
        String unityAdsGameId = fetcherHelper.getString("unityAdsGameId");
        String unityAdsZoneId = fetcherHelper.getString("unityAdsZoneId");
        
        // Add the Providers to the list in the order of their position in the waterfall 1...n
        
        if (!TextUtils.isEmpty(adColonyApplicationId) && !TextUtils.isEmpty(adColonyZoneId)) {
            
        	// AdColony is added first, so when both qualify it holds position 1 and wins in
        	// showAd. A bridge is added to the list even when testWaterfall skips its init, so it
        	// is still polled by isAdReady.
        	initProviders = true;
        	AdsProviderBridge instance = new AdColonyBridge();
            mAdsProvidersWaterfall.add(instance);
            
            // The position is the list size after adding: 1 for AdColony, and 2 for UnityAds when
            // AdColony was added, otherwise 1.
            if (!testWaterfall(AdsProviderDelegate.PROVIDER_ADCOLONY, mAdsProvidersWaterfall.size()))
            	instance.init(adsProviderDelegate, fetcherHelper, activity);   	
            
        }
        
        if (useUnityAds && !TextUtils.isEmpty(unityAdsGameId) && !TextUtils.isEmpty(unityAdsZoneId)) {
            
        	initProviders = true;
        	AdsProviderBridge instance = new UnityAdsBridge();
        	mAdsProvidersWaterfall.add(instance);
 
        	if (!testWaterfall(AdsProviderDelegate.PROVIDER_UNITYADS, mAdsProvidersWaterfall.size()))
        		instance.init(adsProviderDelegate, fetcherHelper, activity);
        }
        
        if (!initProviders) {
           	Log.d(TAG, "Missing Keys. Cannot initialize ad providers");
           	// With no qualifying provider the list is empty, so the hook gets position 0.
           	testWaterfall("", mAdsProvidersWaterfall.size()); 
        }
    }
	
	/************************************************************************************************************
	 * Public functions
	 ************************************************************************************************************/
	
	@Override
	public boolean isAdReady() {
		boolean retval = false;
		
		if (mAdsProvidersWaterfall != null) {
			for (AdsProviderBridge adsProvider : mAdsProvidersWaterfall) {
				// |= calls isAdReady on every provider with no short-circuit, so each one is
				// queried and logs its answer.
				retval |= adsProvider.isAdReady();
			}
		}
		
		Log.d(TAG, "isAdReady returned " + (retval ? "YES" : "NO"));
		
    	return retval;
    }
	
	@Override
	public void showAd() {
		
		Log.d(TAG, "Trying to show ad");
		
    	if (mAdsProvidersWaterfall != null) {
    		for (AdsProviderBridge adsProvider : mAdsProvidersWaterfall) {   			
    			// The first ready provider in list order wins. If none is ready, nothing plays and
    			// mCurrentlyPlayingProvider keeps its previous value.
    			if (adsProvider.isAdReady()) {
    				mCurrentlyPlayingProvider = adsProvider;
    				adsProvider.showAd();
        			break;
    			}
    		}
    	}
    }
	
    @Override
    public boolean isAdPlaying() {
    	boolean retval = false;
    	
    	if (mAdsProviderDelegate != null) {
    		retval = mAdsProviderDelegate.isAdPlaying();
    	} 
    	
    	return retval;
    }
    
    /************************************************************************************************************
	 * AppLifecycle Callbacks
	 ************************************************************************************************************/
	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {
		 // Ignored until the first configuration fetch. After resuming, the provider is cleared so
		 // later resumes no longer reach it.
		 if (initialized)
		 {
			 Log.d(TAG, "onResume");
			 if (mCurrentlyPlayingProvider != null) {
				 mCurrentlyPlayingProvider.onResume(resumeState);
				 mCurrentlyPlayingProvider = null;
			 }
		 }
	}
	    
    @Override
    public void onPaused() {
	 	Log.d(TAG, "onPaused");
	 	// Not gated by initialized and does not clear the provider, so the next onResume still
	 	// finds it.
	 	if (mCurrentlyPlayingProvider != null) {
	 		mCurrentlyPlayingProvider.onPaused();
	 	}
    }
    
    /************************************************************************************************************
	 * Waterfall hook: returning true skips initializing the provider at that position
	 ************************************************************************************************************/
    
    public boolean testWaterfall(String key, int position) {
    	// Returning false lets every qualifying provider initialize. A subclass can override this
    	// public method to skip a position.
    	return false;
    }
    
    /**********************************************************************************************
	 * ConfigurationFetcherDelegate implementation
	 **********************************************************************************************/

	@Override
	public void onConfigurationFetched(boolean succeed) {
		
		// Setting the flag before posting means a repeated fetch, even one that arrives before the
		// runnable runs, never builds the waterfall twice. It also enables onResume.
		if (!initialized)
		{
			initialized = true;
		
			// initAdsProviders runs later on the UI thread, so the providers exist only after this
			// runnable has run.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					initAdsProviders(mAdsProviderDelegate, mConfigurationFetcherHelper, mActivity);	
				}
			});
			
		}
	}
}
