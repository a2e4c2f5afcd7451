package com.privotec.publishingsdk.core;

/**
 * Told by AppLifeCycleMgr on each app restart: first that the configuration is ready, then that
 * the SDK is ready.
 */
public interface StartupDelegate {
    void onConfigurationReady();

    void onPSDKReady();
}
