// Stand-in for the Millennial Media SDK's MMInterstitial: a full-screen ad that loads when given a non-empty apid and is shown once.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MMInterstitial implements MMAd {
    private static final String TAG = "Millennial";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mApid;
    private MMRequest mRequest;
    private RequestListener mListener;
    private boolean mLoaded;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setMMRequest(MMRequest request) {
        mRequest = request;
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    /** Posts requestCompleted, or requestFailed without an apid, to the listener set when the task runs. */
    public void fetch() {
        Log.i(TAG, "fetch apid=" + mApid + " request=" + mRequest);
        mLoaded = false;
        final boolean filled = mApid != null && !mApid.isEmpty();
        mMain.post(() -> {
            mLoaded = filled;
            RequestListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.requestCompleted(this);
            } else {
                listener.requestFailed(this, new MMException("no apid"));
            }
        });
    }

    /** Once fetched: posts MMAdOverlayLaunched, then MMAdOverlayClosed; the ad is then used up. */
    public void display() {
        if (!mLoaded) {
            Log.w(TAG, "display: no fetched ad");
            return;
        }
        Log.i(TAG, "display");
        mLoaded = false;
        mMain.post(() -> {
            RequestListener listener = mListener;
            if (listener != null) {
                listener.MMAdOverlayLaunched(this);
            }
        });
        mMain.post(() -> {
            RequestListener listener = mListener;
            if (listener != null) {
                listener.MMAdOverlayClosed(this);
            }
        });
    }
}
