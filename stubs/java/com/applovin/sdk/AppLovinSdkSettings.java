// Stand-in for the AppLovin SDK's AppLovinSdkSettings: options recorded for an AppLovinSdk instance.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private boolean mVerboseLogging;
    private long mBannerAdRefreshSeconds;

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    public void setBannerAdRefreshSeconds(long seconds) {
        mBannerAdRefreshSeconds = seconds;
    }

    @Override
    public String toString() {
        return "verboseLogging=" + mVerboseLogging + " bannerAdRefreshSeconds=" + mBannerAdRefreshSeconds;
    }
}
