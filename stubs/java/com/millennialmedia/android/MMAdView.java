// Stand-in for the Millennial Media SDK's MMAdView: a green banner view reading "Ad" that loads when given a non-empty apid.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MMAdView extends TextView implements MMAd {
    private static final String TAG = "Millennial";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mApid;
    private MMRequest mRequest;
    private RequestListener mListener;
    private boolean mLoaded;

    public MMAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF2E7D32);
        // A tap on a loaded banner is reported as onSingleTap.
        setOnClickListener(v -> {
            if (!mLoaded) {
                return;
            }
            mMain.post(() -> {
                RequestListener listener = mListener;
                if (listener != null) {
                    listener.onSingleTap(this);
                }
            });
        });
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

    /** The ad width in dp; the view is made that wide in pixels. */
    @Override
    public void setWidth(int widthDp) {
        super.setWidth(dpToPx(widthDp));
    }

    /** The ad height in dp; the view is made that high in pixels. */
    @Override
    public void setHeight(int heightDp) {
        super.setHeight(dpToPx(heightDp));
    }

    /** Posts requestCompleted, or requestFailed without an apid. */
    public void getAd() {
        Log.i(TAG, "getAd apid=" + mApid + " request=" + mRequest);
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

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
