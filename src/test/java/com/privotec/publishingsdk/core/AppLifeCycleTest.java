/*
 * Tests how AppLifeCycleMgr turns host activity callbacks into a resume state and passes them on
 * to services and to the host. The SDK is started by TestHost.unityStart with inline
 * configuration, and the manager is taken from it. mHost records what the SDK calls on the host,
 * and mService records what a ListeningService registered after start receives. Session and
 * restart limits come from sessionTime and restartTime in the global section; the tests cross them
 * by pausing, sleeping just over a second and resuming. Analytics forwarding and the logger's
 * level filter are checked too, with log output read through ShadowLog.
 */
package com.privotec.publishingsdk.core;

import static com.privotec.publishingsdk.TestHost.unityStart;
import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotec.publishingsdk.Recorder;
import com.privotec.publishingsdk.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLifeCycleTest {

    private Activity mActivity;
    /**
     * Some host events arrive asynchronously, as the waitFor calls on onPSDKReady show, so
     * assertions on this recorder poll before they check.
     */
    private Recorder mHost = new Recorder();
    private Recorder mService = new Recorder();

    /** A service registered like the SDK's own. */
    private class ListeningService extends AppLifeCycleDelegate {
        @Override public void onResume(AppLifeCycleResumeState resumeState) { mService.add("onResume " + resumeState); }
        @Override public void onPaused() { mService.add("onPaused"); }
        @Override public void onStart() { mService.add("onStart"); }
        @Override public void onStop() { mService.add("onStop"); }
        @Override public void onDestroy() { mService.add("onDestroy"); }
        /**
         * Returning true claims the back press, which makes the manager's onBackPressed report
         * true.
         */
        @Override public boolean onBackPressed() { mService.add("onBackPressed"); return true; }
    }

    @Before
    public void setUp() {
        // Clears the ServiceManager singleton, because a later start would otherwise return the
        // earlier instance and its services.
        TestHost.resetServiceManager();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * sessionTimes is spliced in just before the closing braces of the global section, so it must
     * begin with a comma. An empty string keeps the default times.
     */
    private AppLifeCycleMgr start(String sessionTimes) {
        ServiceManager sdk = unityStart("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\""
                + sessionTimes + "}}", mActivity, null, mHost);
        AppLifeCycleMgr mgr = sdk.getAppLifeCycleMgr();
        // Registered after start, so the listener hears only callbacks made from here on.
        mgr.register(new ListeningService());
        return mgr;
    }

    private static void sleepOverASecond() throws InterruptedException {
        // Sleeps a little over one second, so the pause is longer than a zero session or restart
        // time with some margin.
        Thread.sleep(1100);
    }

    @Test
    public void hostLifecycleReachesTheServicesAndTheStartupDelegate() {
        AppLifeCycleMgr mgr = start("");
        mgr.onStart();
        // The first resume after start counts as a restart. It makes the host hear
        // onConfigurationReady and then onPSDKReady.
        assertEquals(AppLifeCycleResumeState.RESTART_APP, mgr.onResume());
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));
        assertEquals(Arrays.asList("onConfigurationReady", "onPSDKReady"), mHost.events());
        waitFor("resume", () -> mService.has("onResume RESTART_APP"));

        mgr.onPaused();
        waitFor("pause", () -> mService.has("onPaused"));
        // A short pause within the default times gives a plain RESUME, which does not send
        // onPSDKReady again; the count of one at the end checks this.
        assertEquals(AppLifeCycleResumeState.RESUME, mgr.onResume());
        waitFor("resume", () -> mService.has("onResume RESUME"));
        assertTrue(mgr.onBackPressed());
        mgr.onStop();
        mgr.onDestroy();
        assertEquals(Arrays.asList("onStart", "onResume RESTART_APP", "onPaused", "onResume RESUME", "onBackPressed",
                "onStop", "onDestroy"), mService.events());
        // the startup delegate hears only about restarts
        assertEquals(1, mHost.count("onPSDKReady"));
    }

    @Test
    public void timeInBackgroundPastSessionTimeIsANewSession() throws InterruptedException {
        // With sessionTime 0 and restartTime 100, a pause of just over a second passes the session
        // time but not the restart time, so the resume is NEW_SESSION.
        AppLifeCycleMgr mgr = start(", \"sessionTime\": 0, \"restartTime\": 100");
        mgr.onResume();
        mgr.onPaused();
        sleepOverASecond();
        assertEquals(AppLifeCycleResumeState.NEW_SESSION, mgr.onResume());
        waitFor("resume", () -> mService.has("onResume NEW_SESSION"));
    }

    @Test
    public void timeInBackgroundPastRestartTimeRestartsTheApp() throws InterruptedException {
        // Numbers given as strings are accepted too. With both times at 0, the same pause now
        // restarts the app, and the host gets a second onPSDKReady.
        AppLifeCycleMgr mgr = start(", \"sessionTime\": \"0\", \"restartTime\": \"0\"");
        mgr.onResume();
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));
        mgr.onPaused();
        sleepOverASecond();
        assertEquals(AppLifeCycleResumeState.RESTART_APP, mgr.onResume());
        waitFor("second onPSDKReady", () -> mHost.count("onPSDKReady") == 2);
    }

    @Test
    public void backPressIsUnhandledWhenNoServiceTakesIt() {
        ServiceManager sdk = unityStart("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\"}}",
                mActivity, null, mHost);
        // No service is registered here, so nothing takes the back press and it is reported
        // unhandled.
        assertFalse(sdk.getAppLifeCycleMgr().onBackPressed());
    }

    @Test
    public void analyticsReachTheHostsDelegate() {
        start("");
        ServiceManager sdk = ServiceManager.instance();
        // before a delegate is given, calls are dropped
        sdk.getAnalytics().logEvent("dropped", null, false);
        // The expected list has no "dropped" entry, so the call made before this delegate was
        // given reached nobody.
        sdk.initializeAnalyticsWithDelegate(mHost);
        Analytics analytics = sdk.getAnalytics();
        analytics.startSession("UA-1");
        analytics.logEvent("Level", Collections.singletonMap("Number", "3"), true);
        analytics.endLogEvent("Level", null);
        analytics.endSession();
        // startSession's id reaches the host as "init", and a timed event is marked "timed".
        // endLogEvent with a null map is recorded without parameters.
        assertEquals(Arrays.asList("init UA-1", "logEvent Level {Number=3} timed", "endLogEvent Level", "endSession"),
                mHost.events());
    }

    @Test
    public void logLevelDecidesWhatTheLoggerWrites() {
        start("");
        ServiceManager sdk = ServiceManager.instance();
        // The expected output shows the effect of each level. At the starting level, 1 is written
        // and 2 is not; after setLogLevel(3), 3 is written; after setLogLevel(7), 2 is still not
        // written.
        sdk.getLogger().log("Host", "level two", 2);
        sdk.getLogger().log("Host", "level one", 1);
        sdk.setLogLevel(3);
        sdk.getLogger().log("Host", "level three", 3);
        sdk.setLogLevel(7);
        sdk.getLogger().log("Host", "level two again", 2);
        assertEquals(Arrays.asList("level one", "level three"), messages("Host"));
    }

    static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Logged messages carry a prefix ending in "] ". Only the text after it is kept, so
            // the result compares directly with what was logged.
            messages.add(item.msg.substring(item.msg.indexOf("] ") + 2));
        }
        return messages;
    }
}
