// Stand-in for the MdotM SDK's MdotMAdEventListener: the events of MdotM banners and interstitials.
package com.mdotm.android.listener;

public interface MdotMAdEventListener {
    void onReceiveBannerAd();

    void onFailedToReceiveBannerAd();

    void onBannerAdClick();

    void onLeaveApplicationFromBanner();

    void onDismissScreen();

    void onReceiveInterstitialAd();

    void onFailedToReceiveInterstitialAd();

    void willShowInterstitial();

    void didShowInterstitial();

    void onInterstitialAdClick();

    void onLeaveApplicationFromInterstitial();

    void onInterstitialDismiss();
}
