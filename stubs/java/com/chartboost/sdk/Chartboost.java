// Stand-in for the Chartboost SDK's Chartboost class: caches and shows interstitials and More Apps pages per location, reporting to the delegate on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Caching succeeds once started with a non-empty app id and signature. A shown interstitial or More
 * Apps page stays shown until onBackPressed dismisses it. Every delegate call is its own task on
 * the main looper, made to the delegate set when it runs.
 */
public final class Chartboost {
    private static final String TAG = "Chartboost";

    /** The cached locations and the shown location of one ad type. */
    private static final class Kind {
        final boolean moreApps;
        final Set<String> cached = new HashSet<>();
        boolean shown;
        String shownLocation;

        Kind(boolean moreApps) {
            this.moreApps = moreApps;
        }
    }

    private static final Kind INTERSTITIAL = new Kind(false);
    private static final Kind MORE_APPS = new Kind(true);

    private static boolean sStarted;
    private static ChartboostDelegate sDelegate;

    private Chartboost() {
    }

    /**
     * Only checks that both strings are non-empty and ignores the activity; the Chartboost SDK
     * starts a session with its servers, which this stub never contacts.
     */
    public static synchronized void startWithAppId(Activity activity, String appId, String appSignature) {
        sStarted = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
        Log.i(TAG, "startWithAppId " + appId + " started=" + sStarted);
    }

    /**
     * The level is only logged, while the Chartboost SDK applies it to its own log output.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
        Log.i(TAG, "setLoggingLevel " + level);
    }

    public static synchronized void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    /** Dismisses the shown interstitial (else the shown More Apps page): true and posts didDismiss*, or false when none is shown. */
    public static boolean onBackPressed() {
        final Kind kind;
        final String location;
        synchronized (Chartboost.class) {
            kind = INTERSTITIAL.shown ? INTERSTITIAL : MORE_APPS.shown ? MORE_APPS : null;
            if (kind == null) {
                return false;
            }
            kind.shown = false;
            location = kind.shownLocation;
        }
        Log.i(TAG, "onBackPressed dismisses " + location);
        // Only didDismiss* is posted; the Chartboost SDK also calls didClose* when the user closes
        // an impression, which this stub never does.
        post(() -> {
            ChartboostDelegate delegate = delegate();
            if (delegate == null) {
                return;
            }
            if (kind.moreApps) {
                delegate.didDismissMoreApps(location);
            } else {
                delegate.didDismissInterstitial(location);
            }
        });
        return true;
    }

    public static void cacheInterstitial(String location) {
        cache(INTERSTITIAL, location);
    }

    public static void showInterstitial(String location) {
        show(INTERSTITIAL, location);
    }

    public static synchronized boolean hasInterstitial(String location) {
        return INTERSTITIAL.cached.contains(location);
    }

    public static void cacheMoreApps(String location) {
        cache(MORE_APPS, location);
    }

    public static void showMoreApps(String location) {
        show(MORE_APPS, location);
    }

    public static synchronized boolean hasMoreApps(String location) {
        return MORE_APPS.cached.contains(location);
    }

    /** Posts shouldRequest*; when allowed, posts didCache* (started) or didFailToLoad*(INTERNAL). */
    private static void cache(Kind kind, String location) {
        final boolean started;
        synchronized (Chartboost.class) {
            started = sStarted;
        }
        Log.i(TAG, (kind.moreApps ? "cacheMoreApps " : "cacheInterstitial ") + location);
        post(() -> {
            ChartboostDelegate delegate = delegate();
            boolean allowed = delegate == null || (kind.moreApps
                    ? delegate.shouldRequestMoreApps(location) : delegate.shouldRequestInterstitial(location));
            if (!allowed) {
                return;
            }
            // Once started, every location counts as cached on the next main-loop turn with no
            // download; the Chartboost SDK fetches the ad over the network first.
            post(() -> {
                if (started) {
                    synchronized (Chartboost.class) {
                        kind.cached.add(location);
                    }
                }
                ChartboostDelegate current = delegate();
                if (current == null) {
                    return;
                }
                if (started) {
                    if (kind.moreApps) {
                        current.didCacheMoreApps(location);
                    } else {
                        current.didCacheInterstitial(location);
                    }
                } else {
                    reportFailure(current, kind, location, CBImpressionError.INTERNAL);
                }
            });
        });
    }

    /**
     * Posts didFailToLoad*(NO_AD_FOUND) for a location not cached; else posts shouldDisplay*, and when
     * allowed the location is used up, shown, and didDisplay* is posted.
     */
    private static void show(Kind kind, String location) {
        Log.i(TAG, (kind.moreApps ? "showMoreApps " : "showInterstitial ") + location);
        post(() -> {
            boolean cached;
            synchronized (Chartboost.class) {
                cached = kind.cached.contains(location);
            }
            ChartboostDelegate delegate = delegate();
            if (!cached) {
                if (delegate != null) {
                    reportFailure(delegate, kind, location, CBImpressionError.NO_AD_FOUND);
                }
                return;
            }
            boolean allowed = delegate == null || (kind.moreApps
                    ? delegate.shouldDisplayMoreApps(location) : delegate.shouldDisplayInterstitial(location));
            if (!allowed) {
                return;
            }
            synchronized (Chartboost.class) {
                kind.cached.remove(location);
                kind.shown = true;
                kind.shownLocation = location;
            }
            post(() -> {
                ChartboostDelegate current = delegate();
                if (current == null) {
                    return;
                }
                if (kind.moreApps) {
                    current.didDisplayMoreApps(location);
                } else {
                    current.didDisplayInterstitial(location);
                }
            });
        });
    }

    private static void reportFailure(ChartboostDelegate delegate, Kind kind, String location, CBImpressionError error) {
        if (kind.moreApps) {
            delegate.didFailToLoadMoreApps(location, error);
        } else {
            delegate.didFailToLoadInterstitial(location, error);
        }
    }

    private static synchronized ChartboostDelegate delegate() {
        return sDelegate;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
