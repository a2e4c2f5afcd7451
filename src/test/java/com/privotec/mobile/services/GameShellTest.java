/*
 * Robolectric tests that drive the Chartboost and AdMob interstitial services and check what each
 * passes on to the native side. setUp loads the native library, clears DI's static root injector
 * and builds a new one from a fresh activity, then sends System.out into a buffer. nativeCalls
 * reads the "native " lines back from that buffer, and tearDown puts the original stream back.
 * Results arrive later from other threads or the main looper, so most checks poll with waitFor
 * instead of asserting at once.
 */
package com.privotec.mobile.services;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.privotec.mobile.services.di.DI;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game shell as the game runs it: its native side loaded, the root injector made from its
 * activity. What reaches the native side is read from what the native stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    private Activity mActivity;
    /**
     * Captured when the test object is built, before setUp swaps System.out, so tearDown can
     * restore the real stream.
     */
    private PrintStream mOut = System.out;
    /**
     * Collects everything printed to System.out once setUp has redirected it; nativeCalls parses
     * it again on each call.
     */
    private ByteArrayOutputStream mNative = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // The services' native methods need this library linked before they are called, or the
        // call throws UnsatisfiedLinkError.
        System.loadLibrary("actionutils");
        // Clears the static field by reflection so the injector from an earlier test, built on
        // that test's activity, is not left in place when DI.init runs.
        ReflectionHelpers.setStaticField(DI.class, "mRootInjector", null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        DI.init(mActivity);
        // Redirected last, so only output caused by the test body lands in mNative.
        System.setOut(new PrintStream(mNative, true));
    }

    @After
    public void tearDown() {
        System.setOut(mOut);
    }

    /**
     * Splits the whole buffer on newlines and keeps only lines with the prefix, minus the prefix.
     * For example, "native onChartboostCached(location=Level)" becomes
     * "onChartboostCached(location=Level)". Because the buffer is read afresh each time, waitFor
     * can poll this method.
     */
    private List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        for (String line : mNative.toString().split("\n")) {
            if (line.startsWith("native ")) {
                calls.add(line.substring("native ".length()));
            }
        }
        return calls;
    }

    private String userData(String key) {
        // Returns null for a key never written, which the test without a signature relies on.
        return mActivity.getSharedPreferences(UserDataService.USER_DATA_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void chartboostEventsReachTheNativeSide() {
        ChartboostServiceImpl chartboost = DI.getRootInjector().getInstance(ChartboostServiceImpl.class);
        chartboost.initialized(mActivity, "cb-id", "cb-signature");
        // The "no" is already there when initialized returns; only the switch to "yes" happens
        // later and needs waitFor.
        assertEquals("no", userData("cbMoreAppsReady"));
        waitFor("more apps", () -> "yes".equals(userData("cbMoreAppsReady")));

        chartboost.cacheInterstitial("Level");
        waitFor("cached", () -> nativeCalls().contains("onChartboostCached(location=Level)"));
        chartboost.showInterstitial("Level");
        waitFor("load", () -> nativeCalls().contains("onChartboostLoad(location=Level, success=true)"));
        // The first close finds an interstitial open and returns true; the second has nothing left
        // to close and returns false.
        assertTrue(chartboost.close());
        waitFor("close", () -> nativeCalls().contains("onChartboostClose(location=Level)"));
        assertFalse(chartboost.close());

        chartboost.showInterstitial("Menu");
        // The same service reports a failed load for "Menu" after "Level" succeeded, so the result
        // depends on the location.
        waitFor("failure", () -> nativeCalls().contains("onChartboostLoad(location=Menu, success=false)"));
        chartboost.showMoreApps();
        waitFor("more apps shown", () -> ShadowLog.getLogsForTag("ChartboostServiceImpl").stream()
                .anyMatch(l -> l.msg.equals("MORE APPS SHOWED")));
    }

    @Test
    public void chartboostWithoutIdOrSignatureStaysOff() {
        ChartboostServiceImpl chartboost = DI.getRootInjector().getInstance(ChartboostServiceImpl.class);
        // An empty signature is enough to leave the service uninitialized: no preference is
        // written and nothing is logged under "Chartboost".
        chartboost.initialized(mActivity, "cb-id", "");
        assertNull(userData("cbMoreAppsReady"));
        assertTrue(ShadowLog.getLogsForTag("Chartboost").isEmpty());
        chartboost.showInterstitial("Pause");
        // Even uninitialized, a show request still reports a failed load to the native side rather
        // than staying silent.
        waitFor("failure", () -> nativeCalls().contains("onChartboostLoad(location=Pause, success=false)"));
    }

    @Test
    public void admobInterstitialResultsReachTheNativeSide() {
        AdMobInterstitialAdGeneratorService admob = new AdMobInterstitialAdGeneratorService(mActivity, "ca-interstitial");
        assertTrue(admob.requestInterstitialAd());
        // While the first load is pending, a second request is refused with false.
        assertFalse("one load at a time", admob.requestInterstitialAd());
        waitFor("received", () -> nativeCalls().contains("onInterstitialAdReceived(success=true)"));
        // The load is logged with the ad unit, childDirected=false and both device entries, in
        // whatever order the device ids appear.
        assertTrue(ShadowLog.getLogsForTag("AdMob").stream().anyMatch(l -> l.msg.startsWith(
                "loadAd ca-interstitial childDirected=false") && l.msg.contains("device-1") && l.msg.contains("device-2")));

        admob.showInterstitialAd();
        waitFor("closed", () -> nativeCalls().contains("onInterstitialAdClose()"));
        admob.onResume();
        // A resume after the close must not report the close a second time.
        assertEquals(1, nativeCalls().stream().filter("onInterstitialAdClose()"::equals).count());
        // Once the interstitial has closed, a new request is accepted again.
        assertTrue(admob.requestInterstitialAd());
    }

    @Test
    public void failedAdmobLoadAllowsANewRequest() {
        // An empty ad unit makes the load fail.
        AdMobInterstitialAdGeneratorService admob = new AdMobInterstitialAdGeneratorService(mActivity, "");
        assertTrue(admob.requestInterstitialAd());
        waitFor("failure", () -> nativeCalls().contains("onInterstitialAdReceived(success=false)"));
        // The failure frees the service for a new request, just as a close does.
        assertTrue(admob.requestInterstitialAd());
        // Exactly one native call is made, so the failed load reports nothing besides the result.
        assertEquals(Arrays.asList("onInterstitialAdReceived(success=false)"), nativeCalls());
    }
}
