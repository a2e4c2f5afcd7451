/*
 * Adapts AdColony's SDK to AdsProviderBridge. init reads four keys from the fetched configuration,
 * configures AdColony, and registers an AdColonyDelegate that relays SDK events to the shared
 * AdsProviderDelegate. Readiness asks AdColony for the zone's status string, showAd plays a V4VC
 * ad on that zone with the same listener, and the lifecycle calls forward pause and resume to
 * AdColony.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;

public class AdColonyBridge implements AdsProviderBridge {

	private static final String TAG = AdColonyBridge.class.getSimpleName();
	private Activity mActivity = null;
	private AdColonyDelegate mAdColonyDelegate = null;
	private String mZoneId = "";
    
	@Override
	public void init(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper fetcherHelper, Activity activity) {
	   
	   String store = fetcherHelper.getString("store");
	   String appVersion = fetcherHelper.getString("appVersion");
	   String applicationId = fetcherHelper.getString("adColonyApplicationId");
	   // The zone id is stored before the key check, so isAdReady and showAd use whatever value
	   // was fetched even when configuration is skipped.
	   mZoneId = fetcherHelper.getString("adColonyZoneId");
	   
	   // All four keys must be non-empty. Otherwise AdColony is not configured, and
	   // mAdColonyDelegate and mActivity stay null.
	   if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(mZoneId) && !TextUtils.isEmpty(store) && !TextUtils.isEmpty(appVersion)) {
		   
		   // For example, appVersion "1.2" and store "google" give
		   // "version:1.2,store:google,skippable".
		   String clientOptions = "version:" + appVersion + ",store:" + store + ",skippable";
		   mAdColonyDelegate = new AdColonyDelegate(adsProviderDelegate);
		   mActivity = activity;
		   
		   AdColony.configure(mActivity, clientOptions, applicationId, mZoneId);
		   AdColony.addV4VCListener(mAdColonyDelegate);
		   AdColony.addAdAvailabilityListener(mAdColonyDelegate);
		   
		   Log.d(TAG, "Initialized with applicationId=" + applicationId + " zoneID=" + mZoneId + " client_options=" + clientOptions);
	   } else {
		   Log.d(TAG, "Initialization failed for missing keys: adColonyApplicationId | adColonyZoneId | store | appVersion");
	   }
	   
   }

   @Override
   public boolean isAdReady() {
	   
	   // Ready only when the zone status is exactly "active". Any other status counts as not
	   // ready.
	   boolean retval = AdColony.statusForZone(mZoneId).equals("active");
	   
	   Log.d(TAG, "isAdReady for zone=" + mZoneId + " returned " + (retval ? "YES" : "NO"));
	   
	   return retval;
   }

   @Override
   public void showAd() {
	 
	   Log.d(TAG, "showAd for zone=" + mZoneId);
	   
	   AdColonyV4VCAd v4vcAd = new AdColonyV4VCAd(mZoneId).withListener(mAdColonyDelegate);
	   v4vcAd.show();
	   
   }
   
   @Override
   public void onResume(AppLifeCycleResumeState resumeState) {
	   Log.d(TAG, "onResume");
	   // Resumes with the activity saved by a successful init.
	   AdColony.resume(mActivity);
   }

   @Override
   public void onPaused() {
	   Log.d(TAG, "onPaused");
	   AdColony.pause();
   }
}
