// Stand-in for the legacy Google AdMob SDK's CustomEventBanner: a banner adapter that the mediation host drives.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    /** Loads a banner; serverParameter is the value configured for this custom event. */
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
            AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void destroy();
}
