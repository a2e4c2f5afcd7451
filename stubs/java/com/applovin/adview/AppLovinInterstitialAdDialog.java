// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: shows one loaded interstitial and reports its display and clicks.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {
    void setAdClickListener(AppLovinAdClickListener listener);

    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    /** Posts adDisplayed, then adHidden; the ad is used up. A null or used-up ad is not shown. */
    void showAndRender(AppLovinAd ad);
}
