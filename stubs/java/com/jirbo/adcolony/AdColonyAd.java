// Stand-in for the AdColony SDK's AdColonyAd: one attempt to play an ad.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean mShown;

    AdColonyAd() {
    }

    /** True once the ad played. */
    public boolean shown() {
        return mShown;
    }
}
