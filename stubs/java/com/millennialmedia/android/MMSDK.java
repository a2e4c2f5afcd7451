// Stand-in for the Millennial Media SDK's MMSDK: SDK start-up and the default view id of its banners.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public final class MMSDK {
    /** The view id given to Millennial banners. */
    private static final int DEFAULT_AD_ID = 0x4D4D0001;

    private MMSDK() {
    }

    public static void initialize(Context context) {
        Log.i("Millennial", "initialize");
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
