// Stand-in for the legacy Google AdMob SDK's CustomEventInterstitial: an interstitial adapter that the mediation host drives.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    /** Loads an interstitial; serverParameter is the value configured for this custom event. */
    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
            String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void showInterstitial();

    void destroy();
}
