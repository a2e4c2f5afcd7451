// Stand-in for the MdotM SDK's MdotMAdRequest: what one banner or interstitial request asks for.
package com.mdotm.android.model;

public class MdotMAdRequest {
    private String mAppKey;
    private String mAdSize;
    private boolean mEnableCaching;
    private int mAdRefreshInterval;

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    /** The request succeeds only with a non-empty app key. */
    public String getAppKey() {
        return mAppKey;
    }

    public void setAdSize(String adSize) {
        mAdSize = adSize;
    }

    public void setEnableCaching(boolean enableCaching) {
        mEnableCaching = enableCaching;
    }

    public void setAdRefreshInterval(int seconds) {
        mAdRefreshInterval = seconds;
    }

    @Override
    public String toString() {
        return "appKey=" + mAppKey + " size=" + mAdSize + " caching=" + mEnableCaching
                + " refresh=" + mAdRefreshInterval;
    }
}
