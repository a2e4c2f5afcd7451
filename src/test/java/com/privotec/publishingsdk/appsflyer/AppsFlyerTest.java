/*
 * Checks AppsFlyer tracking through the SDK's own start, reading the calls back from log lines
 * tagged "AppsFlyer". Each test sets mFetched if needed, then start writes it as the served
 * appsflyer section and starts the SDK with sessionTime 0 and the given local appsFlyer section.
 * Launches are counted from the log lines, and each session boundary comes from a
 * paused-then-resumed lifecycle.
 */
package com.privotec.publishingsdk.appsflyer;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest extends SdkTestCase {

    /**
     * Set by a test before start to choose what is served.
     */
    private String mFetched = "{}";

    @Override
    protected String served() {
        // Nothing is written before the test runs; start writes the configuration itself once
        // mFetched is set.
        return null;
    }

    private ServiceManager start(String appsFlyer) throws Exception {
        // Written before the SDK starts, so it is in place when the fetch reaches the server.
        TestHost.writeConfiguration(mData.getRoot(), "{\"appsflyer\": " + mFetched + "}");
        return start(", \"sessionTime\": 0", ", \"appsFlyer\": " + appsFlyer);
    }

    private static List<String> tracking() {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static long launches() {
        // The trailing space keeps "sendTrackingWithEvent" lines out of the launch count.
        return tracking().stream().filter(l -> l.startsWith("sendTracking ")).count();
    }

    @Test
    public void launchIsTrackedOncePerSession() throws Exception {
        ServiceManager sdk = start("{\"enabled\": \"yes\", \"devKey\": \"dev-key\"}");
        AppLifeCycleMgr mgr = sdk.getAppLifeCycleMgr();
        mgr.onResume();
        waitFor("launch", () -> launches() == 1);
        assertTrue(tracking().contains("setAppsFlyerKey dev-key"));
        mgr.onPaused();
        // A real pause of over a second, with sessionTime 0, makes the next resume start a new
        // session.
        Thread.sleep(1100);
        mgr.onResume();
        waitFor("launch of the new session", () -> launches() == 2);
        // Runs on a while longer to confirm that no third launch follows.
        TestHost.runFor(300);
        assertEquals(2, launches());
    }

    @Test
    public void fetchedKeyStandsInForTheDevKey() throws Exception {
        mFetched = "{\"appsFlyerKey\": \"fetched-key\"}";
        start("{\"enabled\": \"yes\", \"devKey\": \"dev-key\"}").getAppLifeCycleMgr().onResume();
        waitFor("launch", () -> launches() == 1);
        // The fetched key is used in place of the local devKey.
        assertTrue(tracking().contains("setAppsFlyerKey fetched-key"));
    }

    @Test
    public void withoutAnyKeyNothingIsTracked() throws Exception {
        start("{\"enabled\": \"yes\"}").getAppLifeCycleMgr().onResume();
        // Waits 1.5 s for a launch that must not come.
        TestHost.runFor(1500);
        assertEquals(0, launches());
    }

    @Test
    public void purchaseIsSentWithItsCurrencyOnly() throws Exception {
        ServiceManager sdk = start("{\"enabled\": \"yes\", \"devKey\": \"dev-key\"}");
        sdk.getAppsFlyer().reportPurchase("1.99", "USD");
        waitFor("purchase", () -> tracking().stream().anyMatch(l -> l.startsWith("sendTrackingWithEvent purchase 1.99 USD")));
        // An empty currency is not sent; an error is logged instead, and only the first purchase
        // is counted.
        sdk.getAppsFlyer().reportPurchase("2.99", "");
        TestHost.runFor(100);
        assertEquals(1, tracking().stream().filter(l -> l.startsWith("sendTrackingWithEvent")).count());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(
                l -> l.msg.endsWith("AppsFlyerImpl reportPurchase called without currency")));
    }
}
