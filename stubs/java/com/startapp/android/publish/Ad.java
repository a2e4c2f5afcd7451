// Stand-in for the StartApp SDK's Ad: an ad that loads once StartAppSDK was initialized with two non-empty ids.
package com.startapp.android.publish;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Ad {
    final Handler mMain = new Handler(Looper.getMainLooper());
    /** True from a successful load until the ad is used up. */
    boolean mLoaded;

    /** Posts onReceiveAd, or onFailedToReceiveAd when StartAppSDK was not initialized, to the given listener. */
    public void loadAd(final AdEventListener listener) {
        Log.i("StartApp", "loadAd " + getClass().getSimpleName());
        mLoaded = false;
        final boolean filled = StartAppSDK.isInitialized();
        mMain.post(() -> {
            mLoaded = filled;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }
}
