/*
 * Opens an app by package name. If the package manager has a launch intent for it, that intent is
 * started; otherwise an ACTION_VIEW intent is started for a URL taken from the deep link or built
 * from a store page prefix plus the package name. FLAG_ACTIVITY_NEW_TASK is added in both cases,
 * which Android requires when the given Context is not an Activity.
 */
package com.privotec.publishingsdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppLauncher {

    private static final String TAG = AppLauncher.class.getSimpleName();
    private static final String GOOGLE_PREFIX = "https://play.google.com/store/apps/details?id=";
    private static final String AMAZON_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";

    public void OpenAppImpl(String store, String bundleId, String deepLink, Context context)
    {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case leads to the URL path below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(bundleId);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (deepLink != null && !deepLink.isEmpty()) {
                // we should support three forms - with http://, with https:// and without either
                final String HTTP_PREFIX = "http://";
                if (!deepLink.startsWith(HTTP_PREFIX) && !deepLink.startsWith("https://")) {
                    deepLink = HTTP_PREFIX + deepLink;
                }
            } else {
                    // no link given, fall back to the store page of the app
                    if (store.compareTo("amazon") == 0) {
                        deepLink = AMAZON_PREFIX + bundleId;
                    } else if (store.compareTo("google") == 0) {
                        deepLink = GOOGLE_PREFIX + bundleId;
                    } else {
                        Log.e(TAG, "unknow store: " + store);
                        return;
                    }
            }

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setData(Uri.parse(deepLink));
            // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
            // which is not caught in this method.
            context.startActivity(viewIntent);
        }
    }
}
