// Stand-in for the Google Mobile Ads SDK's AdView: a blue banner view reading "Ad" that loads when given a non-empty ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final String TAG = "AdMob";
    /** Error code reported when no ad unit id was given. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1565C0);
        // A tap on the banner opens the ad.
        setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Reports onAdLoaded, or onAdFailedToLoad(3) without an ad unit id, to the listener set when the posted task runs. */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId + " " + request + " size=" + mAdSize);
        final boolean filled = mAdUnitId != null && !mAdUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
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
}
