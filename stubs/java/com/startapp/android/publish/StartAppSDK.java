// Stand-in for the StartApp SDK's StartAppSDK: SDK start-up; ads load only after an init with two non-empty ids.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {
    /** Whether the last init had two non-empty ids. */
    private static volatile boolean sInitialized;

    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
        Log.i("StartApp", "init developerId=" + developerId + " appId=" + appId + " returnAds=" + returnAds);
        sInitialized = developerId != null && !developerId.isEmpty() && appId != null && !appId.isEmpty();
    }

    static boolean isInitialized() {
        return sInitialized;
    }
}
