// Stand-in for the InMobi SDK's IMBanner: an orange banner view reading "Ad" that loads when given a non-empty app id.
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.inmobi.commons.AnimationType;

import java.util.Collections;
import java.util.Map;

public class IMBanner extends TextView {
    private static final String TAG = "InMobi";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final int mAdSize;
    private int mRefreshInterval;
    private AnimationType mAnimationType;
    private Map<String, String> mRequestParams;
    private IMBannerListener mListener;
    private boolean mLoaded;

    public IMBanner(Context context, String appId, int adSize) {
        super(context);
        mAppId = appId;
        mAdSize = adSize;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFEF6C00);
        // A tap on a loaded banner is an interaction.
        setOnClickListener(v -> {
            if (!mLoaded) {
                return;
            }
            mMain.post(() -> {
                IMBannerListener listener = mListener;
                if (listener != null) {
                    listener.onBannerInteraction(this, Collections.emptyMap());
                }
            });
        });
    }

    /**
     * The interval is only logged by loadBanner and nothing ever reloads here, while the InMobi
     * banner refreshes itself on that interval.
     */
    public void setRefreshInterval(int seconds) {
        mRefreshInterval = seconds;
    }

    public void setAnimationType(AnimationType type) {
        mAnimationType = type;
    }

    public void setRequestParams(Map<String, String> params) {
        mRequestParams = params;
    }

    public void setIMBannerListener(IMBannerListener listener) {
        mListener = listener;
    }

    /** Posts onBannerRequestSucceeded, or onBannerRequestFailed without an app id. */
    public void loadBanner() {
        Log.i(TAG, "loadBanner appId=" + mAppId + " size=" + mAdSize + " refresh=" + mRefreshInterval
                + " animation=" + mAnimationType + " params=" + mRequestParams);
        // Any non-empty app id fills with no network request, while the InMobi SDK fetches the
        // banner from its servers.
        final boolean filled = mAppId != null && !mAppId.isEmpty();
        mMain.post(() -> {
            mLoaded = filled;
            IMBannerListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onBannerRequestSucceeded(this);
            } else {
                listener.onBannerRequestFailed(this, IMErrorCode.INVALID_REQUEST);
            }
        });
    }
}
