// Stand-in for the StartApp SDK's StartAppNativeAd: an ad loaded for the app to present itself (here, behind BannerStandard).
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;

public class StartAppNativeAd extends Ad {

    public StartAppNativeAd(Context context) {
    }
}
