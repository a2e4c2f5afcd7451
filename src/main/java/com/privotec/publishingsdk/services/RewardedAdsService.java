/*
 * Rewarded video for the host: check readiness, play, and ask whether it is playing.
 */
package com.privotec.publishingsdk.services;

public interface RewardedAdsService {
    boolean isAdReady();

    void showAd();

    boolean isAdPlaying();
}
