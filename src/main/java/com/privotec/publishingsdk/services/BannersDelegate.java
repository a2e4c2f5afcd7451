package com.privotec.publishingsdk.services;

/**
 * What the banners service tells the host.
 */
public interface BannersDelegate {
    void onBannerShown();

    void onBannerFailed();
}
