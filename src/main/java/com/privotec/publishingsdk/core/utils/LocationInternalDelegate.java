package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

/**
 * How the location services report to the one above them. caller is the reporting object, so the
 * receiver can tell its sources apart.
 */
public interface LocationInternalDelegate {
    void onLocationLoaded(String location, Object caller);

    void onLocationFailed(String location, PublishingSDKErrors error, Object caller);

    void onShown(String location, Object caller);

    void onClosed(String location, Object caller);
}
