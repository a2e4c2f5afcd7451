/*
 * Sorts each resume into RESUME, NEW_SESSION or RESTART_APP by how long the app stayed in the
 * background, and passes lifecycle callbacks on to registered AppLifeCycleDelegates. Pause and
 * resume dispatch runs on AsyncTask threads. On RESTART_APP a further thread waits in turn for
 * runtime config, the "sessionStart" app shelf location and the splash, then calls
 * onConfigurationReady and onPSDKReady on the StartupDelegate. The delegate list is locked on
 * itself, and the splash handshake uses the manager's own monitor together with
 * onSplashScreenDone.
 */
package com.privotec.publishingsdk.core;

import android.os.AsyncTask;
import android.util.Log;

import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;
import com.privotec.publishingsdk.services.Splash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppLifeCycleMgr {

    /**
     * Both defaults are in seconds, the same unit as the background time difference computed in
     * onResume().
     */
    public static final long DEFAULT_SESSION_TIME = 300;    // Five minutes.
    public static final long DEFAULT_RESTART_TIME = 3600;   // One hour.

    private static final String TAG = AppLifeCycleMgr.class.getSimpleName();
    private long mSessionTime = DEFAULT_SESSION_TIME;
    private long mRestartTime = DEFAULT_RESTART_TIME;
    /**
     * Epoch seconds of the last onPaused. It stays -1 until the first pause, which makes the first
     * onResume() report RESTART_APP.
     */
    private long mGoToBackgroundTime = -1;
    /**
     * Set to true by onSplashScreenDone and reset by the startup thread once it is past the splash
     * wait, so each restart waits for a new splash signal.
     */
    private boolean mSplashIsDone = false;

    /**
     * Every dispatch loop holds this list's lock, so a register call from another thread blocks
     * until dispatch ends. Delegates are called in registration order, and a delegate registered
     * twice is called twice.
     */
    private List<AppLifeCycleDelegate> mDelegates = new ArrayList<>();
    private StartupDelegate mStartupDelegate;

    public AppLifeCycleMgr(StartupDelegate startupDelegate)
    {
        mStartupDelegate = startupDelegate;
    }

    private void onPause() {
        synchronized (mDelegates) {
            for (AppLifeCycleDelegate dlg : mDelegates) {
                dlg.onPaused();
            }
        }
    }

    public void onStart() {
        synchronized (mDelegates) {
            for (AppLifeCycleDelegate dlg : mDelegates) {
                dlg.onStart();
            }
        }
    }

    public void onStop() {
        synchronized (mDelegates) {
            for (AppLifeCycleDelegate dlg : mDelegates) {
                dlg.onStop();
            }
        }
    }

    public void onDestroy() {
        synchronized (mDelegates) {
            for (AppLifeCycleDelegate dlg : mDelegates) {
                dlg.onDestroy();
            }
        }
    }

    /**
     * The |= keeps calling every delegate even after one returns true; the result is true if any
     * delegate handled back and false when none are registered.
     */
    public boolean onBackPressed() {
        boolean backPressedHandled = false;

        synchronized (mDelegates) {
            for (AppLifeCycleDelegate dlg : mDelegates) {
                backPressedHandled |= dlg.onBackPressed();
            }
        }

        return backPressedHandled;
    }

    private void onResume(AppLifeCycleResumeState resumeState) {

        // The startup thread is launched before the delegates get onResume, and it runs
        // independently of them.
        updateStartupDelegate(resumeState);

        synchronized (mDelegates) {
            for (AppLifeCycleDelegate dlg : mDelegates) {
                dlg.onResume(resumeState);
            }
        }
    }

    private void updateStartupDelegate(AppLifeCycleResumeState resumeState) {
        if(resumeState == AppLifeCycleResumeState.RESTART_APP) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // wait until Runtime update is done.
                    RuntimeConfig runtimeConfig = ServiceManager.instance().getRuntimeConfig();
                    if (null != runtimeConfig) {
                        try {
                            synchronized (runtimeConfig) {
                                RuntimeConfigStatus status = runtimeConfig.getStatus();
                                // The status check and the wait happen under the same lock on
                                // runtimeConfig, and wait() releases that lock until notify is
                                // called on the same object. Aborted, Done and Error all count as
                                // finished, so there is no wait for them.
                                if (status != RuntimeConfigStatus.Aborted &&
                                        status != RuntimeConfigStatus.Done &&
                                        status != RuntimeConfigStatus.Error) {
                                    runtimeConfig.wait();
                                }
                            }
                        } catch (InterruptedException ex) {
                            Log.e(TAG, "Wait for RuntimeConfig, InterruptedException: " + ex.getMessage());
                        }
                    }

                    // signal that configuration is ready
                    mStartupDelegate.onConfigurationReady();

                    // wait until sessionStart is ready
                    AppShelfService appShelf = ServiceManager.instance().getAppShelfService();
                    // When there is no app shelf, or "sessionStart" is not configured, this step
                    // does not wait at all.
                    if (appShelf != null && appShelf.isLocationConfigured("sessionStart"))
                    {
                        try {
                            synchronized (appShelf) {
                                if (!appShelf.isLocationReady("sessionStart")) {
                                    appShelf.wait();
                                }
                            }
                        } catch (InterruptedException ex) {
                            Log.e(TAG, "Wait for sessionStart, InterruptedException: " + ex.getMessage());
                        }
                    }

                    // wait until splash is finished (if I have splash)
                    Splash splash = ServiceManager.instance().getSplash();
                    if(null != splash) {
                        synchronized (AppLifeCycleMgr.this) {
                            // If onSplashScreenDone already ran, the flag is true and the thread
                            // goes on without waiting.
                            if(mSplashIsDone == false) {
                                try {
                                    AppLifeCycleMgr.this.wait();
                                } catch (InterruptedException ex) {
                                    Log.e(TAG, "Wait for Splash, InterruptedException: " + ex.getMessage());
                                }
                            }
                            mSplashIsDone = false;
                        }
                    }

                    // signal that PSDK is ready
                    mStartupDelegate.onPSDKReady();

                }

            }).start();
        }
    }

    /**
     * Sets the flag before notifying, so a startup thread that has not reached its check yet sees
     * true and skips the wait; notify wakes at most one thread waiting on this manager.
     */
    public void onSplashScreenDone() {
        mSplashIsDone = true;
        synchronized (this)
        {
            this.notify();
        }
    }

    /**
     * Both values are in seconds and are stored unchecked; they affect only later onResume()
     * calls.
     */
    public void setConfigParams(long sessionTime,  long restartTime) {
        this.mSessionTime = sessionTime;
        this.mRestartTime = restartTime;
    }

    public void register(AppLifeCycleDelegate dlg) {
        synchronized (mDelegates) {
            mDelegates.add(dlg);
        }
    }

    /**
     * With the defaults (300 and 3600), a 400 s absence gives NEW_SESSION, a 4000 s absence gives
     * RESTART_APP, and exactly 300 s gives RESUME because both comparisons are strict. The state
     * is returned at once while dispatch runs on the AsyncTask.
     */
    public AppLifeCycleResumeState onResume() {
        AppLifeCycleResumeState resumeState = AppLifeCycleResumeState.RESUME;
        AppLifeCycleMgrAsyncTask onResumeAsyncTask = new AppLifeCycleMgrAsyncTask(this);

        if (mGoToBackgroundTime > 0)
        {
            long curTime = (new Date()).getTime() / 1000; // convert from ms to sec
            long timeDiff = curTime - mGoToBackgroundTime; // seconds
            if(timeDiff > mRestartTime) {
                resumeState = AppLifeCycleResumeState.RESTART_APP;
            } else if(timeDiff > mSessionTime) {
                resumeState = AppLifeCycleResumeState.NEW_SESSION;
            }
        }
        else
        {
            resumeState = AppLifeCycleResumeState.RESTART_APP;
        }

        // The varargs call builds the array [resumeState, null], and doInBackground reads only
        // element 0.
        onResumeAsyncTask.execute(resumeState, null);
        return resumeState;
    }

    public void onPaused() {
        // The background time is recorded before dispatch, so the next onResume() measures from
        // this moment.
        mGoToBackgroundTime = (new Date()).getTime() / 1000; // convert from ms to sec
        AppLifeCycleMgrAsyncTask onPauseAsyncTask = new AppLifeCycleMgrAsyncTask(this);
        // execute(null, null) puts null in element 0, which doInBackground takes as the pause
        // path.
        onPauseAsyncTask.execute(null, null);
    }

    private class AppLifeCycleMgrAsyncTask extends AsyncTask<AppLifeCycleResumeState, Void, Void> {
        AppLifeCycleMgr mAppLifeCycleMgr;

        AppLifeCycleMgrAsyncTask(AppLifeCycleMgr appLifeCycleMgr) {
            mAppLifeCycleMgr = appLifeCycleMgr;
        }

        @Override
        protected Void doInBackground(AppLifeCycleResumeState... resumeState) {
            // A non-null element 0 means a resume with that state, and null means a pause.
            if(resumeState[0] != null) {
                mAppLifeCycleMgr.onResume(resumeState[0]);
            } else {
                mAppLifeCycleMgr.onPause();
            }
            return null;
        }
    }
}
