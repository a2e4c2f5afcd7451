package com.privotec.publishingsdk.services;

public interface Splash {
    /**
     * The host's signal that the splash may be removed once its images have been shown.
     */
    void appIsReady();
}
