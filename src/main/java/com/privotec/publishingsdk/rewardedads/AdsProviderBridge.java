package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;

import com.privotec.publishingsdk.core.AppLifeCycleResumeState;

/**
 * One rewarded video network in RewardedAdsServiceImpl's waterfall. init reads the network's keys
 * from the fetcher helper and reports availability and playback to the AdsProviderDelegate.
 */
public interface AdsProviderBridge {
	void init(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper fetcherHelper, Activity activity);

	boolean isAdReady();

	void showAd();

	void onResume(AppLifeCycleResumeState resumeState);

	void onPaused();
}
