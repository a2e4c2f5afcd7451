/*
 * Gathers events from every rewarded ad provider bridge and turns them into calls on one
 * RewardedAdsDelegate. Each provider's last reported readiness is kept in a static map, and the
 * delegate hears ready or not ready only when the combined status changes; it is ready if any
 * provider is ready. Show and close events set or clear the playing flag. Show and reward events
 * also log analytics with per-instance counters.
 */
package com.privotec.publishingsdk.rewardedads;

import android.util.Log;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.util.HashMap;
import java.util.Map;

public class AdsProviderDelegate {
	
	private static final String TAG = AdsProviderDelegate.class.getSimpleName();
	
	// constants
	public static final String PROVIDER_ADCOLONY 			= "AdColony";
	public static final String PROVIDER_UNITYADS 			= "UnityAds";
	public static final String PROVIDER_VUNGLE		 		= "Vungle";
	public static final String PROVIDER_SUPERSONICADS 		= "SupersonicAds";
	public static final String PROVIDER_FLURRYADS 			= "FlurryAds";
	public static final String MEDIATOR_FYBER 				= "Fyber";
	public static final String MEDIATOR_ULTRA 				= "Ultra";
	
	// for tracking Ad status
	protected static final Integer StatusUnknown = -1;
	protected static final Integer StatusNotReady = 0;
	protected static final Integer StatusReady = 1;
	
	/**
	 * Static, so all instances share one map. The first constructor creates it, and later
	 * instances reuse it.
	 */
	private static Map<String,Integer> mProvidersStatus = null;
	/**
	 * Starts Unknown, which calculateStatus never returns, so the first notifyReady always counts
	 * as a change and reaches the delegate.
	 */
	private static Integer mStatus = StatusUnknown;
	
	// delegate to notify when Ads are in a ready / not ready state and for reward events
	private RewardedAdsDelegate mRewardedAdsDelegate = null;
	
	// for Analytics
	private int viewCounter = 0;
	private int rewardCounter = 0;
	private boolean isAdPlaying = false;
	
	public AdsProviderDelegate(RewardedAdsDelegate rewardedAdsDelegate) {
		// A Java assert, which is checked only when assertions are enabled.
		assert(rewardedAdsDelegate != null);
		
		mRewardedAdsDelegate = rewardedAdsDelegate;
		
		if (mProvidersStatus == null) {
			mProvidersStatus = new HashMap<String, Integer>();
		}
	}
	
	public void registerProvider(String providerName) {
		// Unknown entries count as not ready in calculateStatus.
		mProvidersStatus.put(providerName, StatusUnknown);
		Log.d(TAG, "Register provider : " + providerName);
	}
	
	public void adIsReady(String providerName) {
		notifyReady(StatusReady, providerName);
	}
	
	public void adIsNotReady(String providerName) {
		notifyReady(StatusNotReady, providerName);
	}
	
	public void adWillShow(String providerName) {
		isAdPlaying = true;
		mRewardedAdsDelegate.adWillShow();
		logAnalyticsForProvider(providerName, false);
		Log.d(TAG, providerName + " notification : Ad will show");
	}
	
	public void adDidClose(String providerName) {
		mRewardedAdsDelegate.adDidClose();
		isAdPlaying = false;
		Log.d(TAG, providerName + " notification : Ad did close");
	}
	
	public void adShouldReward(String providerName) {
		mRewardedAdsDelegate.adShouldReward();
		logAnalyticsForProvider(providerName, true);
		Log.d(TAG, providerName + " notification : Ad should reward");
	}
	
	public void adShouldNotReward(String providerName) {
		mRewardedAdsDelegate.adShouldNotReward();
		Log.d(TAG, providerName + " notification : Ad should not reward");
	}
	
	public boolean isAdPlaying() {
		return isAdPlaying;
	}
	
	private void notifyReady(Integer status, String providerName) {
		mProvidersStatus.put(providerName, status);
		
		// Example: AdColony Ready and UnityAds NotReady give Ready. AdColony then reporting
		// NotReady gives NotReady, which differs, so adIsNotReady fires; a second NotReady report
		// fires nothing.
		Integer newStatus = calculateStatus();
		if (newStatus != mStatus) {
			mStatus = newStatus;
			if (mStatus == StatusReady) {
				mRewardedAdsDelegate.adIsReady(); 
			} else {
				mRewardedAdsDelegate.adIsNotReady(); 
			}
			
			Log.d(TAG, providerName + " notification : Ad is " + ((mStatus == StatusReady) ? "" : "not ") + "Ready");
		}
	}
	
	private Integer calculateStatus() {
		for (Integer val : mProvidersStatus.values()) {
			if (val == StatusReady) return StatusReady;
		}
		
		return StatusNotReady;
	}
	
	private void logAnalyticsForProvider(String providerName, boolean rewarded) {
        Map<String,String> eventInputProperties = null;
        String times = "";
        String eventName = Analytics.ANALYTICS_REWARDEDADS_EVENT_VIEW;

        if (rewarded == true) {
        	eventName = Analytics.ANALYTICS_REWARDEDADS_EVENT_REWARD;
        	// Pre-increment makes the first event count 1. Counts 1 to 9 are sent as text, and the
        	// tenth event onward is sent as "10+".
        	times = (++rewardCounter >= 10)? "10+" : Integer.toString(rewardCounter);
        } else {
        	times = (++viewCounter >= 10)? "10+" : Integer.toString(viewCounter);
        }
		eventInputProperties = new HashMap<String, String>(2);
		eventInputProperties.put(Analytics.ANALYTICS_REWARDEDADS_PARAM_PROVIDER, providerName);
		eventInputProperties.put(Analytics.ANALYTICS_REWARDEDADS_PARAM_COUNTER, times);          
                
		ServiceManager.instance().getAnalytics().logEvent(eventName, eventInputProperties, false);      		
		    	
		Log.d(TAG, "Log Analytics Event :: " + eventName + " Ad Provider=" + providerName + " Times Per Session=" + times);
	}
}
