/*
 * Connects Unity Ads to the rewarded ads waterfall. init reads unityAdsGameId and unityAdsZoneId
 * through the fetcher helper and starts the SDK with this as listener. The listener callbacks then
 * become AdsProviderDelegate calls tagged PROVIDER_UNITYADS. Availability is read again from
 * UnityAds.canShow after each fetch and each hide, and the activity from init is handed back to
 * the SDK on every resume.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

/**
 * Bridges Unity Ads rewarded video for a single zone into AdsProviderDelegate.
 */
public class UnityAdsBridge implements AdsProviderBridge, IUnityAdsListener {

	private static final String TAG = UnityAdsBridge.class.getSimpleName();
	private Activity mActivity = null;
	private AdsProviderDelegate mAdsProviderDelegate = null;
	/**
	 * Empty until init. It appears in logs and is passed to setZone after each fetch.
	 */
	private String mZoneId = "";

	@Override
	public void init(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper fetcherHelper, Activity activity) {
		String gameId = fetcherHelper.getString("unityAdsGameId");
		mZoneId = fetcherHelper.getString("unityAdsZoneId");

		// With either key missing or empty, nothing is registered and mAdsProviderDelegate stays
		// null, which isAdReady treats as not ready.
		if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(mZoneId)) {
			mAdsProviderDelegate = adsProviderDelegate;
			mActivity = activity;
			mAdsProviderDelegate.registerProvider(AdsProviderDelegate.PROVIDER_UNITYADS);
			UnityAds.init(mActivity, gameId, this);
			Log.d(TAG, "Initialized with gameId=" + gameId + " zoneID=" + mZoneId);
		} else {
			Log.d(TAG, "Initialization failed for missing keys: unityAdsGameId | unityAdsZoneId");
		}
	}

	@Override
	public boolean isAdReady() {
		// A non-null delegate means init succeeded, and because of short-circuiting, canShow is
		// asked only in that case.
		boolean retval = mAdsProviderDelegate != null && UnityAds.canShow();
		Log.d(TAG, "isAdReady for zone=" + mZoneId + " returned " + (retval ? "YES" : "NO"));
		return retval;
	}

	@Override
	public void showAd() {
		Log.d(TAG, "showAd for zone=" + mZoneId);
		UnityAds.show();
	}

	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {
		Log.d(TAG, "onResume");
		UnityAds.changeActivity(mActivity);
	}

	@Override
	public void onPaused() {
		Log.d(TAG, "onPaused");
	}

	private void notifyAvailability() {
		if (UnityAds.canShow()) {
			mAdsProviderDelegate.adIsReady(AdsProviderDelegate.PROVIDER_UNITYADS);
		} else {
			mAdsProviderDelegate.adIsNotReady(AdsProviderDelegate.PROVIDER_UNITYADS);
		}
	}

	@Override
	public void onFetchCompleted() {
		// The zone is set before availability is read, so canShow answers for this zone.
		UnityAds.setZone(mZoneId);
		notifyAvailability();
	}

	@Override
	public void onFetchFailed() {
		mAdsProviderDelegate.adIsNotReady(AdsProviderDelegate.PROVIDER_UNITYADS);
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onVideoStarted() {
		mAdsProviderDelegate.adWillShow(AdsProviderDelegate.PROVIDER_UNITYADS);
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		if (skipped) {
			mAdsProviderDelegate.adShouldNotReward(AdsProviderDelegate.PROVIDER_UNITYADS);
		} else {
			mAdsProviderDelegate.adShouldReward(AdsProviderDelegate.PROVIDER_UNITYADS);
		}
	}

	@Override
	public void onHide() {
		mAdsProviderDelegate.adDidClose(AdsProviderDelegate.PROVIDER_UNITYADS);
		// Each close is followed by a fresh canShow, reported as ready or not ready.
		notifyAvailability();
	}
}
