/*
 * Shared fetched configuration. Services register their section type and listeners, then read
 * single strings or a whole section's map.
 */
package com.privotec.publishingsdk.services;

import java.util.Map;

public interface ConfigurationFetcher {
    void addConfigurationType(String configurationType);

    void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate configurationFetcherDelegate);

    String getString(String field);

    Map<String, String> getDictionary(String field);
}
