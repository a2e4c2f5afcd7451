// Stand-in for the InMobi SDK's IMInterstitialListener: the events of an IMInterstitial.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
    void onShowInterstitialScreen(IMInterstitial interstitial);

    void onLeaveApplication(IMInterstitial interstitial);

    void onInterstitialLoaded(IMInterstitial interstitial);

    /**
     * This stub's IMInterstitial never calls this or onLeaveApplication.
     */
    void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);

    void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);

    void onDismissInterstitialScreen(IMInterstitial interstitial);
}
