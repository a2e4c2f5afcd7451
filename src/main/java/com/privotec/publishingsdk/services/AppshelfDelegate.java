package com.privotec.publishingsdk.services;

/**
 * What the app shelf page asks of the host.
 */
public interface AppshelfDelegate {
    /**
     * path is the sound file's full path, in the page's folder.
     */
    void onPlaySound(String path);

    void onStartAnimationEnded();
}
