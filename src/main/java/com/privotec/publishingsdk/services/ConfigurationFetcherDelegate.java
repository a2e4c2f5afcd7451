package com.privotec.publishingsdk.services;

public interface ConfigurationFetcherDelegate {
    /**
     * succeed is true when a fresh or a cached configuration is there.
     */
    void onConfigurationFetched(boolean succeed);
}
