package com.privotec.publishingsdk.core;

/**
 * How the app came back to the foreground, decided by AppLifeCycleMgr from the time spent in
 * background.
 */
public enum AppLifeCycleResumeState {
    RESUME,
    NEW_SESSION,
    RESTART_APP
}
