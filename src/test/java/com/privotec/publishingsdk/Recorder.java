/*
 * Records every call the SDK makes to the host's delegates as one formatted string in a list that
 * tests then query. Each callback builds its line and passes it to add. add, events, has, count
 * and clear all synchronize on the recorder, because SDK callbacks come from other threads while a
 * test polls from its own.
 */
package com.privotec.publishingsdk;

import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The host's delegates, recording each call as one line, e.g. "onShown moreApps" or
 * "logEvent House ads {Bundle Id=com.example}".
 */
public class Recorder implements StartupDelegate, AnalyticsDelegate, LocationMgrDelegate, AppshelfDelegate,
        BannersDelegate, RewardedAdsDelegate {

    /**
     * Guarded by this; every method that touches it is synchronized.
     */
    private final List<String> mEvents = new ArrayList<>();

    public synchronized void add(String event) {
        mEvents.add(event);
    }

    public synchronized List<String> events() {
        // Returns a copy, so a caller can iterate or compare it while callbacks keep adding.
        return new ArrayList<>(mEvents);
    }

    public synchronized boolean has(String event) {
        // Exact match only; use the varargs overload to match by prefix.
        return mEvents.contains(event);
    }

    /** Whether an event starts with start and holds each of parts, e.g. params in any order. */
    public synchronized boolean has(String start, String... parts) {
        for (String e : mEvents) {
            // With no parts, allMatch over an empty stream is true, so the call is a plain prefix
            // test. For example, start "logEvent House ads" with part "Bundle Id=x" matches
            // "logEvent House ads {Bundle Id=x}".
            if (e.startsWith(start) && Arrays.stream(parts).allMatch(e::contains)) {
                return true;
            }
        }
        return false;
    }

    public synchronized int count(String event) {
        int count = 0;
        for (String e : mEvents) {
            // Counts exact matches, e.g. 2 after two separate "onBannerShown" calls.
            if (e.equals(event)) {
                count++;
            }
        }
        return count;
    }

    public synchronized void clear() {
        mEvents.clear();
    }

    @Override public void onConfigurationReady() { add("onConfigurationReady"); }
    @Override public void onPSDKReady() { add("onPSDKReady"); }

    @Override public void init(String trackingId) { add("init " + trackingId); }
    @Override public void endSession() { add("endSession"); }
    @Override public void logEvent(String event, Map<String, String> params, boolean timedEvent) {
        // params print through Map.toString, e.g. "{Bundle Id=com.example}"; a timed event gets "
        // timed" appended.
        add("logEvent " + event + " " + params + (timedEvent ? " timed" : ""));
    }
    /**
     * Params are left out, so tests can match this event by name only.
     */
    @Override public void endLogEvent(String event, Map<String, String> params) { add("endLogEvent " + event); }

    @Override public void onLocationLoaded(String location) { add("onLocationLoaded " + location); }
    /**
     * The error is dropped, so tests match on the location alone.
     */
    @Override public void onLocationFailed(String location, PublishingSDKErrors error) { add("onLocationFailed " + location); }
    @Override public void onShown(String location) { add("onShown " + location); }
    @Override public void onClosed(String location) { add("onClosed " + location); }

    @Override public void onPlaySound(String path) { add("onPlaySound " + path); }
    @Override public void onStartAnimationEnded() { add("onStartAnimationEnded"); }

    @Override public void onBannerShown() { add("onBannerShown"); }
    @Override public void onBannerFailed() { add("onBannerFailed"); }

    @Override public void adIsReady() { add("adIsReady"); }
    @Override public void adIsNotReady() { add("adIsNotReady"); }
    @Override public void adWillShow() { add("adWillShow"); }
    @Override public void adDidClose() { add("adDidClose"); }
    @Override public void adShouldReward() { add("adShouldReward"); }
    @Override public void adShouldNotReward() { add("adShouldNotReward"); }
}
