// Stand-in for the MdotM SDK's interstitial: a full-screen ad that loads when the request has a non-empty app key and is shown once.
package com.mdotm.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMInterstitial {
    private static final String TAG = "MdotM";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MdotMAdEventListener mListener;
    private boolean mLoaded;

    public MdotMInterstitial(Context context) {
    }

    /** Sets the listener for the next events; null stops them. */
    public void setAdEventListener(MdotMAdEventListener listener) {
        mListener = listener;
    }

    /**
     * Makes listener the event listener and posts onReceiveInterstitialAd, or
     * onFailedToReceiveInterstitialAd without an app key.
     */
    public void loadInterstitialAd(MdotMAdEventListener listener, MdotMAdRequest request) {
        Log.i(TAG, "loadInterstitialAd " + request);
        mListener = listener;
        mLoaded = false;
        final String appKey = request.getAppKey();
        final boolean filled = appKey != null && !appKey.isEmpty();
        mMain.post(() -> {
            mLoaded = filled;
            MdotMAdEventListener current = mListener;
            if (current == null) {
                return;
            }
            if (filled) {
                current.onReceiveInterstitialAd();
            } else {
                current.onFailedToReceiveInterstitialAd();
            }
        });
    }

    /** Once loaded: posts didShowInterstitial, then onInterstitialDismiss; the ad is then used up. */
    public void showInterstitial() {
        if (!mLoaded) {
            Log.w(TAG, "showInterstitial: no loaded ad");
            return;
        }
        Log.i(TAG, "showInterstitial");
        mLoaded = false;
        mMain.post(() -> {
            MdotMAdEventListener current = mListener;
            if (current != null) {
                current.didShowInterstitial();
            }
        });
        mMain.post(() -> {
            MdotMAdEventListener current = mListener;
            if (current != null) {
                current.onInterstitialDismiss();
            }
        });
    }
}
