// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads when given a non-empty ad unit id; show opens and then closes the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "AdMob";
    /** Error code reported when no ad unit id was given. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Reports onAdLoaded, or onAdFailedToLoad(3) without an ad unit id, to the listener set when the posted task runs. */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId + " " + request);
        final boolean filled = mAdUnitId != null && !mAdUnitId.isEmpty();
        post(() -> {
            mLoaded = filled;
            AdListener listener = mAdListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Shows the loaded ad: posts onAdOpened, then onAdClosed. The ad is used up; without a loaded ad nothing happens. */
    public void show() {
        if (!mLoaded) {
            Log.w(TAG, "show " + mAdUnitId + ": no ad loaded");
            return;
        }
        mLoaded = false;
        Log.i(TAG, "show " + mAdUnitId);
        post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        });
        post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
