/*
 * Gives a service its values from the shared ConfigurationFetcher, looking in the fetched
 * dictionary for its own configuration type and falling back to a local map. The constructor
 * registers that type with the fetcher, and the delegate too when one is given. It therefore needs
 * ServiceManager's fetcher to exist before it is built.
 */
package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * A service's view of the fetched configuration: its own section (configurationType) of the
 * fetched configuration first, then the local settings from psdk.json.
 */
public class ConfigurationFetcherHelper {
    private Map<String, String> mLocalConfig;
    private String mConfigurationType;
    private ConfigurationFetcher mConfigurationFetcher;

    public ConfigurationFetcherHelper(Map<String, String> localConfig, String configurationType,
                                      ConfigurationFetcherDelegate delegate) {
        mLocalConfig = localConfig;
        mConfigurationType = configurationType;
        mConfigurationFetcher = ServiceManager.instance().getConfigurationFetcher();
        mConfigurationFetcher.addConfigurationType(configurationType);
        if (delegate != null) {
            mConfigurationFetcher.addConfigurationFetcherDelegate(delegate);
        }
    }

    public String getString(String key) {
        Map<String, String> fetched = mConfigurationFetcher.getDictionary(mConfigurationType);
        // The check uses containsKey rather than a null get, so a key fetched with a null value
        // still hides the local one. A key absent from both maps gives null.
        if (fetched != null && fetched.containsKey(key)) {
            return fetched.get(key);
        }
        return (mLocalConfig != null) ? mLocalConfig.get(key) : null;
    }
}
