package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

/**
 * The SDK's logger. A message is written only when its level is at most mLogLevel, which
 * ServiceManager.setLogLevel and the fetched psdkLogLevel set.
 */
public class PublishingSDKAppLogger extends AppLifeCycleDelegate {
    public int mLogLevel;
    private String mStore;
    private PublishingSDKAppInfo mAppInfo;

    public PublishingSDKAppLogger(String store, PublishingSDKAppInfo appInfo) {
        mStore = store;
        mAppInfo = appInfo;
    }

    public void log(String tag, String message, int level) {
        if (level <= mLogLevel) {
            Log.i(tag, "[" + mStore + " " + mAppInfo.getAppId() + "] " + message);
        }
    }
}
