/*
 * Base class whose lifecycle callbacks all do nothing, so subclasses override only what they need;
 * onBackPressed returns false by default, meaning back was not handled.
 */
package com.privotec.publishingsdk.core;

public abstract class AppLifeCycleDelegate {
    public void onResume(AppLifeCycleResumeState resumeState) {}

    public void onPaused() {}

    public void onStart() {}

    public void onStop() {}

    public void onDestroy() {}

    public boolean onBackPressed() {
        return false;
    }
}
