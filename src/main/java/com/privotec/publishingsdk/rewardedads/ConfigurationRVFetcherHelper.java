package com.privotec.publishingsdk.rewardedads;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * The rewarded ads' view of the fetched configuration: the fetched section first, then the keys
 * from psdk.json.
 */
public class ConfigurationRVFetcherHelper extends ConfigurationFetcherHelper {

	public ConfigurationRVFetcherHelper(Map<String, String> keys, String configurationType, ConfigurationFetcherDelegate delegate) {
		super(keys, configurationType, delegate);
	}
}
