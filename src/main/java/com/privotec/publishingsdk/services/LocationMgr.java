/*
 * Shows a location by name, where show may throw, and tells whether it is ready.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.LocationMgrStatus;

public interface LocationMgr {
    LocationMgrStatus show(String location) throws Exception;

    boolean isLocationReady(String location);
}
