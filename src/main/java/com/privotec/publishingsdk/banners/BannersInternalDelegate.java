package com.privotec.publishingsdk.banners;

/**
 * How a banner service reports the outcome of a request.
 */
public interface BannersInternalDelegate {
    void onBannerReady(AdsService adsService);

    void onBannerFailed(AdsService adsService);
}
