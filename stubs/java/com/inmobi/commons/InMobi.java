// Stand-in for the InMobi SDK's InMobi: SDK start-up, which only logs the app id it was given.
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public final class InMobi {
    private InMobi() {
    }

    /** Logs the app id; loads depend on the app id given to each banner or interstitial. */
    public static void initialize(Context context, String appId) {
        Log.i("InMobi", "initialize " + appId);
    }
}
