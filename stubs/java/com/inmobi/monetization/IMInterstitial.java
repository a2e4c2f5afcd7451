// Stand-in for the InMobi SDK's IMInterstitial: a full-screen ad that loads when given a non-empty app id and is shown once.
package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class IMInterstitial {
    private static final String TAG = "InMobi";

    /** INIT: nothing loaded; LOADING; READY: loaded, not yet shown; ACTIVE: on screen. */
    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private Map<String, String> mRequestParams;
    private IMInterstitialListener mListener;
    private State mState = State.INIT;

    public IMInterstitial(Context context, String appId) {
        mAppId = appId;
    }

    public void setRequestParams(Map<String, String> params) {
        mRequestParams = params;
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        mListener = listener;
    }

    /** Posts onInterstitialLoaded (state READY), or onInterstitialFailed without an app id (state INIT). */
    public void loadInterstitial() {
        Log.i(TAG, "loadInterstitial appId=" + mAppId + " params=" + mRequestParams);
        final boolean filled = mAppId != null && !mAppId.isEmpty();
        mState = State.LOADING;
        mMain.post(() -> {
            mState = filled ? State.READY : State.INIT;
            IMInterstitialListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, IMErrorCode.INVALID_REQUEST);
            }
        });
    }

    public State getState() {
        return mState;
    }

    /** When READY, posts onShowInterstitialScreen, then onDismissInterstitialScreen; the ad is then used up (INIT). */
    public void show() {
        if (mState != State.READY) {
            Log.w(TAG, "show: not ready, state " + mState);
            return;
        }
        Log.i(TAG, "show");
        mState = State.ACTIVE;
        mMain.post(() -> {
            IMInterstitialListener listener = mListener;
            if (listener != null) {
                listener.onShowInterstitialScreen(this);
            }
        });
        mMain.post(() -> {
            mState = State.INIT;
            IMInterstitialListener listener = mListener;
            if (listener != null) {
                listener.onDismissInterstitialScreen(this);
            }
        });
    }
}
