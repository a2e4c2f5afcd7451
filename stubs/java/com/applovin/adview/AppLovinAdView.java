// Stand-in for the AppLovin SDK's AppLovinAdView: a teal banner view reading "Ad" that renders loaded ads and reports taps.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends TextView {
    private static final String TAG = "AppLovin";

    private AppLovinAdClickListener mClickListener;
    private AppLovinAd mAd;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF00897B);
        // A tap on a rendered ad is reported to the click listener set when the posted task runs.
        setOnClickListener(v -> {
            final AppLovinAd ad = mAd;
            if (ad == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mClickListener != null) {
                    mClickListener.adClicked(ad);
                }
            });
        });
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    /** Shows the given ad in this view. */
    public void renderAd(AppLovinAd ad) {
        Log.i(TAG, "renderAd " + ad);
        mAd = ad;
        invalidate();
    }
}
