package com.privotec.publishingsdk.monetization.interstitials;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;

/**
 * One interstitial provider in InterstitialsImpl's list, known by its provider name and ad key.
 * It reports to mDelegate with itself as the caller.
 */
public abstract class InterstitialsAdsService {
	protected String TAG = getClass().getSimpleName();
	protected PublishingSDKAppInfo mAppInfo;
	/**
	 * Shared with InterstitialsImpl, whose receiver keeps element 0 current.
	 */
	protected boolean[] mConnectivity;
	protected ConfigurationFetcherHelper mConfigurationFetcher;
	protected String mAdKey;
	protected LocationInternalDelegate mDelegate;
	private String mName;

	public InterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] connectivity, ConfigurationFetcherHelper configurationFetcher, String adKey, String name, LocationInternalDelegate delegate) {
		mAppInfo = appInfo;
		mConnectivity = connectivity;
		mConfigurationFetcher = configurationFetcher;
		mAdKey = adKey;
		mName = name;
		mDelegate = delegate;
	}

	public String getName() {
		return mName;
	}

	public String getAdKey() {
		return mAdKey;
	}

	public abstract boolean cacheAd();

	public abstract void stopAds();

	public abstract void show();
}
