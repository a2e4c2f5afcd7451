/*
 * Callbacks a banner provider makes to its host after a request or a tap.
 */
package com.privotec.publishingsdk.services;

public interface AdsProvidersDelegate {
    void requestCompleted();

    void requestFailed();

    void bannerTapped();
}
