package com.privotec.publishingsdk.services;

import android.view.View;

/**
 * A banner network, built by class name with an (Activity, String adKey) constructor.
 * createAdView comes first; requestAd then reports to its delegate.
 */
public interface AdsProviders {
    View createAdView(AdsProvidersDelegate delegate);

    void setAdKey(String adKey);

    void requestAd();

    int getWidth();

    int getHeight();
}
