package com.privotec.publishingsdk.core;

import java.util.Map;

/**
 * The host's analytics back end, handed to ServiceManager.initializeAnalyticsWithDelegate.
 */
public interface AnalyticsDelegate {
    void init(String trackingId);

    void endSession();

    void logEvent(String event, Map<String, String> params, boolean timedEvent);

    void endLogEvent(String event, Map<String, String> params);
}
