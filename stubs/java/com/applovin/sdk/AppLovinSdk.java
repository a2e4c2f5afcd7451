// Stand-in for the AppLovin SDK's AppLovinSdk: a key-less shared instance (usable once initializeSdk was called) or an instance per SDK key.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static final String TAG = "AppLovin";
    private static boolean sInitialized;
    private static AppLovinSdk sShared;

    /** The SDK key, or null for the key-less shared instance. */
    private final String mSdkKey;
    private final AppLovinSdkSettings mSettings;
    private final AppLovinAdService mAdService = new AppLovinAdService(this);

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        mSdkKey = sdkKey;
        mSettings = settings != null ? settings : new AppLovinSdkSettings();
    }

    public static synchronized void initializeSdk(Context context) {
        sInitialized = true;
        Log.i(TAG, "initializeSdk");
    }

    /** The shared key-less instance; its loads succeed once initializeSdk has been called. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sShared == null) {
            sShared = new AppLovinSdk(null, null);
        }
        return sShared;
    }

    /** An instance for the given key; its loads succeed when the key is non-empty. */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        Log.i(TAG, "getInstance key=" + sdkKey + " " + settings);
        return new AppLovinSdk(sdkKey == null ? "" : sdkKey, settings);
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }

    /** Whether loads through this instance succeed now. */
    boolean canLoad() {
        if (mSdkKey == null) {
            synchronized (AppLovinSdk.class) {
                return sInitialized;
            }
        }
        return !mSdkKey.isEmpty();
    }
}
