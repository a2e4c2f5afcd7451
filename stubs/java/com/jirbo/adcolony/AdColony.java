// Stand-in for the AdColony SDK's AdColony: configures zones, tracks which have an ad available, and tells the listeners.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdColony {
    private static final String TAG = "AdColony";
    /** What every ad of the stand-in's zones grants. */
    static final String REWARD_NAME = "credits";
    static final int REWARD_AMOUNT = 1;

    private static final List<AdColonyV4VCListener> sV4VCListeners = new CopyOnWriteArrayList<>();
    private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners =
            new CopyOnWriteArrayList<>();
    /** Zones of the last configure with a non-empty app id. */
    private static final Set<String> sZones = ConcurrentHashMap.newKeySet();
    /** Configured zones with an ad ready to play. */
    private static final Set<String> sAvailable = ConcurrentHashMap.newKeySet();

    private AdColony() {
    }

    /** With a non-empty app id, posts availability true for each non-empty zone. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.i(TAG, "configure appId=" + appId + " options=" + clientOptions + " zones=" + String.join(",", zoneIds));
        sZones.clear();
        sAvailable.clear();
        if (appId == null || appId.isEmpty()) {
            return;
        }
        for (String zone : zoneIds) {
            if (zone != null && !zone.isEmpty()) {
                sZones.add(zone);
                post(() -> makeAvailable(zone));
            }
        }
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sAvailabilityListeners.add(listener);
    }

    /** "active" when the zone is configured and has an ad available, else "off". */
    public static String statusForZone(String zoneId) {
        return zoneId != null && sAvailable.contains(zoneId) ? "active" : "off";
    }

    public static void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public static void pause() {
        Log.i(TAG, "pause");
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Takes the zone's available ad for playing; false when there is none. */
    static boolean takeAd(String zoneId) {
        return zoneId != null && sAvailable.remove(zoneId);
    }

    /** Marks a still-configured zone available and tells every availability listener. */
    static void makeAvailable(String zoneId) {
        if (!sZones.contains(zoneId)) {
            return;
        }
        sAvailable.add(zoneId);
        for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners) {
            listener.onAdColonyAdAvailabilityChange(true, zoneId);
        }
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : sV4VCListeners) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
