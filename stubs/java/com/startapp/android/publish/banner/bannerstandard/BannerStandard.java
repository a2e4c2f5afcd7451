// Stand-in for the StartApp SDK's BannerStandard: a red banner view reading "Ad".
package com.startapp.android.publish.banner.bannerstandard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerStandard extends TextView {

    /** autoLoad: whether the SDK would fetch the banner's ad itself; the stand-in's face is always "Ad". */
    public BannerStandard(Context context, boolean autoLoad) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFC62828);
    }
}
