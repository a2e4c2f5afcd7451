// Stand-in for the AppsFlyer SDK's AppsFlyerLib: its tracking calls only log what they were given (tag "AppsFlyer").
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static String sKey;
    private static String sCurrencyCode;

    private AppsFlyerLib() {
    }

    public static synchronized void setAppsFlyerKey(String key) {
        sKey = key;
        Log.i(TAG, "setAppsFlyerKey " + key);
    }

    public static synchronized void setCurrencyCode(String currencyCode) {
        sCurrencyCode = currencyCode;
        Log.i(TAG, "setCurrencyCode " + currencyCode);
    }

    /** Logs e.g. "sendTracking key=K app=com.example". */
    public static synchronized void sendTracking(Context context) {
        Log.i(TAG, "sendTracking key=" + sKey + " app=" + context.getPackageName());
    }

    /** Logs e.g. "sendTrackingWithEvent purchase 1.99 USD key=K app=com.example". */
    public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue + " " + sCurrencyCode
                + " key=" + sKey + " app=" + context.getPackageName());
    }
}
