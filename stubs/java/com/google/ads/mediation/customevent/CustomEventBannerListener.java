// Stand-in for the legacy Google AdMob SDK's CustomEventBannerListener: how a custom event banner reports to the mediation host.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    /** The banner loaded; the host places the given view. */
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();

    void onPresentScreen();

    void onDismissScreen();
}
