// Stand-in for the Unity Ads SDK's UnityAds: fetches videos for a non-empty game id and shows them in the zone set.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public final class UnityAds {
    private static final String TAG = "UnityAds";

    private static IUnityAdsListener sListener;
    private static boolean sFetched;
    private static String sZoneId;
    private static boolean sShowing;

    private UnityAds() {
    }

    /** Posts onFetchCompleted for a non-empty game id, else onFetchFailed. */
    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        Log.i(TAG, "init gameId=" + gameId);
        sListener = listener;
        sFetched = false;
        final boolean fetched = gameId != null && !gameId.isEmpty();
        post(() -> {
            sFetched = fetched;
            IUnityAdsListener current = sListener;
            if (current == null) {
                return;
            }
            if (fetched) {
                current.onFetchCompleted();
            } else {
                current.onFetchFailed();
            }
        });
    }

    /** Selects the zone the next show plays in; false for an empty one. */
    public static boolean setZone(String zoneId) {
        sZoneId = zoneId;
        return zoneId != null && !zoneId.isEmpty();
    }

    /** True after a completed fetch with a non-empty zone set, while no video is showing. */
    public static boolean canShow() {
        return sFetched && sZoneId != null && !sZoneId.isEmpty() && !sShowing;
    }

    /** When canShow: posts onShow, onVideoStarted, onVideoCompleted(zone, false), onHide and answers true. */
    public static boolean show() {
        if (!canShow()) {
            Log.w(TAG, "show: cannot show");
            return false;
        }
        final String zoneId = sZoneId;
        Log.i(TAG, "show zone " + zoneId);
        sShowing = true;
        postEvent(IUnityAdsListener::onShow);
        postEvent(IUnityAdsListener::onVideoStarted);
        postEvent(listener -> listener.onVideoCompleted(zoneId, false));
        post(() -> {
            sShowing = false;
            IUnityAdsListener listener = sListener;
            if (listener != null) {
                listener.onHide();
            }
        });
        return true;
    }

    public static void changeActivity(Activity activity) {
        Log.i(TAG, "changeActivity " + activity);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Posts one event to the listener set when the task runs. */
    private static void postEvent(Consumer<IUnityAdsListener> event) {
        post(() -> {
            IUnityAdsListener listener = sListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
