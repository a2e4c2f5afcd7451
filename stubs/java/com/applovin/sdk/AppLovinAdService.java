// Stand-in for the AppLovin SDK's AppLovinAdService: loads one ad per request when its AppLovinSdk has a key or was initialized.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinAdService {
    private static final String TAG = "AppLovin";
    /** Error code reported when the SDK has no key and was not initialized. */
    private static final int ERROR_SDK_NOT_READY = -1;

    private final AppLovinSdk mSdk;

    AppLovinAdService(AppLovinSdk sdk) {
        mSdk = sdk;
    }

    /** Posts adReceived with a new ad, or failedToReceiveAd(-1) when the SDK cannot load. */
    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final boolean ready = mSdk.canLoad();
        Log.i(TAG, "loadNextAd " + size + " ready=" + ready);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.adReceived(new LoadedAd(size));
            } else {
                listener.failedToReceiveAd(ERROR_SDK_NOT_READY);
            }
        });
    }

    private static final class LoadedAd implements AppLovinAd {
        private final AppLovinAdSize mSize;

        LoadedAd(AppLovinAdSize size) {
            mSize = size;
        }

        @Override
        public String toString() {
            return "AppLovinAd " + mSize;
        }
    }
}
