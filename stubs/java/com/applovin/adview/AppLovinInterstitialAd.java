// Stand-in for the AppLovin SDK's AppLovinInterstitialAd: creates the dialogs that show loaded interstitials.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AppLovinInterstitialAd {
    private static final String TAG = "AppLovin";
    /** Ads already shown; each ad is shown at most once. */
    private static final Set<AppLovinAd> sShownAds = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new Dialog();
    }

    private static final class Dialog implements AppLovinInterstitialAdDialog {
        private AppLovinAdClickListener mClickListener;
        private AppLovinAdDisplayListener mDisplayListener;

        @Override
        public void setAdClickListener(AppLovinAdClickListener listener) {
            mClickListener = listener;
        }

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            mDisplayListener = listener;
        }

        /**
         * Unlike the AppLovin SDK, which shows the ad full screen until the user closes it, this
         * stub shows nothing and posts adDisplayed then adHidden at once; clicks are never
         * reported.
         */
        @Override
        public void showAndRender(final AppLovinAd ad) {
            if (ad == null || !sShownAds.add(ad)) {
                Log.w(TAG, "showAndRender: no unused ad to show (" + ad + ")");
                return;
            }
            Log.i(TAG, "showAndRender " + ad);
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                if (mDisplayListener != null) {
                    mDisplayListener.adDisplayed(ad);
                }
            });
            main.post(() -> {
                if (mDisplayListener != null) {
                    mDisplayListener.adHidden(ad);
                }
            });
        }
    }
}
