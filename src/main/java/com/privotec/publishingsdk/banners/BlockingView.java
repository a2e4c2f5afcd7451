package com.privotec.publishingsdk.banners;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.view.View;

/**
 * A strip behind the banner, across the screen, that takes the touches of the banner's strip so
 * they don't reach the game. Shown only when the configuration says showBlockingAdsView "yes".
 */
public class BlockingView extends View {

    private BannersConfiguration mConfig;
    private ViewGroup mAdContainerLayout;

    public BlockingView(Context context, BannersConfiguration config, ViewGroup adContainerLayout) {
        super(context);
        mConfig = config;
        mAdContainerLayout = adContainerLayout;
        setBackgroundColor(Color.BLACK);
        setClickable(true);
    }

    public boolean showBlockingAdsView() {
        return mConfig.getBool("showBlockingAdsView", false);
    }

    /**
     * The strip is as high as the largest banner that fits the screen (the same choice the
     * providers make) and at the banner's edge of the container; fullWidth spans the whole width,
     * otherwise it is as wide as that banner.
     */
    public ViewGroup.MarginLayoutParams getLayoutParams(DisplayMetrics metrics, boolean fullWidth) {
        int maxPixDim = Math.max(metrics.widthPixels, metrics.heightPixels);
        int widthDp = 320;
        int heightDp = 50;
        if (728 < maxPixDim / metrics.density * .7f) {
            widthDp = 728;
            heightDp = 90;
        } else if (468 < maxPixDim / metrics.density * .7f) {
            widthDp = 468;
            heightDp = 60;
        }
        int width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, metrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, metrics);
        boolean atTop = mConfig.getBool("showAdsAtTop", false);

        if (mAdContainerLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width, height);
            rlParams.addRule(atTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            return rlParams;
        }
        if (mAdContainerLayout instanceof FrameLayout) {
            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(width, height);
            flParams.gravity = (atTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
            return flParams;
        }
        return new ViewGroup.MarginLayoutParams(width, height);
    }
}
