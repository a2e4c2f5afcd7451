package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * What the services need to know of the host app, read from its activity.
 */
public class PublishingSDKAppInfo {
    private static final String TAG = PublishingSDKAppInfo.class.getSimpleName();

    private Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The package name, sent to the servers as bundleId.
     */
    public String getAppId() {
        return mActivity.getPackageName();
    }

    /**
     * The versionName of the package, or null when it can't be read.
     */
    public String getAppVer() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVer, NameNotFoundException: " + e.getMessage());
            return null;
        }
    }

    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
