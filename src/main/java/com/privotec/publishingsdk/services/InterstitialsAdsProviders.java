package com.privotec.publishingsdk.services;

/**
 * An interstitial network, built by class name with an (Activity, String adKey,
 * LocationInternalDelegate) constructor.
 */
public interface InterstitialsAdsProviders {
    /**
     * True when the request was made; the result comes through the delegate.
     */
    boolean cacheAd();

    void show();

    void stopAds();
}
