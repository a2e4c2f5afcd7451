// Stand-in for the legacy Google AdMob SDK's CustomEventInterstitialListener: how a custom event interstitial reports to the mediation host.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();
}
