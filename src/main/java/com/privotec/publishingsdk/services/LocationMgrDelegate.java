/*
 * Host callbacks for a location: loaded, failed with an error code, shown and closed, each given
 * by location name.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

public interface LocationMgrDelegate {
    void onLocationLoaded(String location);

    void onLocationFailed(String location, PublishingSDKErrors error);

    void onShown(String location);

    void onClosed(String location);
}
