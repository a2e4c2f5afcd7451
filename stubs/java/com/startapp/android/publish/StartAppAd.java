// Stand-in for the StartApp SDK's StartAppAd: an interstitial that is loaded, then shown once.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    /** Once loaded: posts adDisplayed, then adHidden, to the given listener; the ad is then used up. */
    public void showAd(final AdDisplayListener listener) {
        if (!mLoaded) {
            Log.w("StartApp", "showAd: no loaded ad");
            return;
        }
        Log.i("StartApp", "showAd");
        mLoaded = false;
        if (listener == null) {
            return;
        }
        mMain.post(() -> listener.adDisplayed(this));
        mMain.post(() -> listener.adHidden(this));
    }
}
