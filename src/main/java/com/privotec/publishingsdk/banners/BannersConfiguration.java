package com.privotec.publishingsdk.banners;

import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * The banners' settings: the fetched "banners" section first, then the banners config of
 * psdk.json.
 */
public class BannersConfiguration extends ConfigurationFetcherHelper {

    public BannersConfiguration(Map<String, String> localConfig, ConfigurationFetcherDelegate delegate) {
        super(localConfig, "banners", delegate);
    }

    /**
     * "yes" in any case gives true and any other value false; an absent key gives defaultValue.
     */
    public boolean getBool(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return value.compareToIgnoreCase("yes") == 0;
    }
}
