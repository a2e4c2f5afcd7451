package com.privotec.publishingsdk.services;

import java.util.Map;

public interface AppShelfService {
    /**
     * locations maps a location name to its app shelf id.
     */
    void initLocations(Map<String, String> locations);

    boolean isLocationConfigured(String location);

    boolean isLocationReady(String location);

    boolean show(String location);
}
