// Stand-in for the MdotM SDK's MdotMAdView: a purple banner view reading "Ad" that loads when the request has a non-empty app key.
package com.mdotm.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMAdView extends TextView {
    private static final String TAG = "MdotM";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    /** The listener of the last banner that loaded; taps go to it. */
    private MdotMAdEventListener mLoadedListener;

    public MdotMAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF6A1B9A);
        setOnClickListener(v -> {
            final MdotMAdEventListener listener = mLoadedListener;
            if (listener != null) {
                mMain.post(listener::onBannerAdClick);
            }
        });
    }

    /** Posts onReceiveBannerAd, or onFailedToReceiveBannerAd without an app key, to the given listener. */
    public void loadBannerAd(final MdotMAdEventListener listener, MdotMAdRequest request) {
        Log.i(TAG, "loadBannerAd " + request);
        final String appKey = request.getAppKey();
        final boolean filled = appKey != null && !appKey.isEmpty();
        mMain.post(() -> {
            mLoadedListener = filled ? listener : null;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onReceiveBannerAd();
            } else {
                listener.onFailedToReceiveBannerAd();
            }
        });
    }
}
