/*
 * Robolectric tests of the rewarded ads service with AdColony and UnityAds providers, whose calls
 * show up as log lines under those tags. A test may set mFetched first. start then writes it as
 * the fetched adsConfig section, registers mHost as delegate, starts the SDK with rewarded ads
 * enabled and optional local keys, and resumes the app. Tests drive the main looper until mHost
 * records ad events or provider logs appear, then check their order and content.
 */
package com.privotec.publishingsdk.rewardedads;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jirbo.adcolony.AdColony;
import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.RewardedAdsService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest extends SdkTestCase {

    /**
     * Local keys for both providers; the first test expects AdColony configured with fetched-zone
     * from mFetched rather than local-zone from here.
     */
    private static final String ALL_KEYS = "{\"adColonyApplicationId\": \"app-id\", \"adColonyZoneId\": \"local-zone\","
            + " \"unityAdsGameId\": \"game-id\", \"unityAdsZoneId\": \"unity-zone\"}";

    /** Set by a test before start: the fetched adsConfig section. */
    private String mFetched = "{\"adColonyZoneId\": \"fetched-zone\"}";

    @Override
    protected String served() {
        return null;
    }

    /**
     * The providers' combined status and AdColony's listeners are static: a new process starts
     * from unknown, with none.
     */
    @Before
    public void resetProcessState() {
        ReflectionHelpers.setStaticField(AdsProviderDelegate.class, "mProvidersStatus", null);
        ReflectionHelpers.setStaticField(AdsProviderDelegate.class, "mStatus", -1);
        // Clearing AdColony's static listener lists keeps listeners left by an earlier test's
        // service from hearing this test's callbacks.
        ReflectionHelpers.<List<?>>getStaticField(AdColony.class, "sV4VCListeners").clear();
        ReflectionHelpers.<List<?>>getStaticField(AdColony.class, "sAvailabilityListeners").clear();
    }

    /**
     * The configuration file must be written and the delegate set before the SDK starts, and
     * onResume follows the start. A null keys leaves the keys entry out, while start("{}") yields
     * , "rewardedAds": {"enabled": "yes", "keys": {}}.
     */
    private RewardedAdsService start(String keys) throws Exception {
        TestHost.writeConfiguration(mData.getRoot(), "{\"adsConfig\": " + mFetched + "}");
        ServiceManager.setRewardedAdsDelegate(mHost);
        ServiceManager sdk = start("", ", \"rewardedAds\": {\"enabled\": \"yes\"" + (keys == null ? "" : ", \"keys\": " + keys) + "}");
        sdk.getAppLifeCycleMgr().onResume();
        return sdk.getRewardedAdsService();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void providersWithKeysAreSetUpInWaterfallOrder() throws Exception {
        RewardedAdsService rewardedAds = start(ALL_KEYS);
        waitFor("ready", rewardedAds::isAdReady);
        // The first AdColony call must be configure, with the zone taken from the fetched section.
        assertEquals("configure appId=app-id options=version:1.0,store:google,skippable zones=fetched-zone", logs("AdColony").get(0));
        assertEquals("init gameId=game-id", logs("UnityAds").get(0));
        // After 100 more ms, adIsReady must be the only ad event recorded, with nothing shown or
        // closed yet.
        TestHost.runFor(100);
        assertEquals(List.of("adIsReady"), mHost.events().stream().filter(e -> e.startsWith("ad")).collect(Collectors.toList()));
    }

    @Test
    public void firstReadyProviderPlaysAndRewards() throws Exception {
        RewardedAdsService rewardedAds = start(ALL_KEYS);
        // Waiting on the host event rather than isAdReady makes adIsReady the first entry in the
        // event order checked below.
        waitFor("ready", () -> mHost.has("adIsReady"));
        rewardedAds.showAd();
        // Runs one task at a time, so isAdPlaying is checked right after adWillShow and before
        // later posted tasks can close the ad.
        while (!mHost.has("adWillShow")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(rewardedAds.isAdPlaying());
        waitFor("closed", () -> mHost.has("adDidClose"));
        assertFalse(rewardedAds.isAdPlaying());
        assertEquals(List.of("adIsReady", "adWillShow", "adShouldReward", "adDidClose"),
                mHost.events().stream().filter(e -> e.startsWith("ad")).collect(Collectors.toList()));
        // Times Per Session is 1 for the first ad; the second show below must report 2.
        assertTrue(mHost.has("logEvent Rewarded Ads View", "Ad Provider=AdColony", "Times Per Session=1"));
        assertTrue(mHost.has("logEvent Rewarded Ads Reward Achieved", "Ad Provider=AdColony", "Times Per Session=1"));

        waitFor("ready again", rewardedAds::isAdReady);
        rewardedAds.showAd();
        waitFor("second view", () -> mHost.has("logEvent Rewarded Ads View", "Times Per Session=2"));
    }

    @Test
    public void pauseAndResumeWhilePlayingReachTheProvider() throws Exception {
        RewardedAdsService rewardedAds = start(ALL_KEYS);
        waitFor("ready", rewardedAds::isAdReady);
        rewardedAds.showAd();
        AppLifeCycleMgr mgr = ServiceManager.instance().getAppLifeCycleMgr();
        mgr.onPaused();
        waitFor("pause", () -> logs("AdColony").contains("pause"));
        mgr.onResume();
        waitFor("resume", () -> logs("AdColony").contains("resume"));
        // the provider hears one resume for the ad it played
        mgr.onPaused();
        mgr.onResume();
        // Gives a late second resume time to be logged before the resumes are counted.
        TestHost.runFor(200);
        assertEquals(1, logs("AdColony").stream().filter("resume"::equals).count());
    }

    @Test
    public void providerMissingAKeyIsLeftOutAndTheNextPlays() throws Exception {
        // The fetched section gives AdColony an empty application id in place of the one in
        // ALL_KEYS; the test expects AdColony never to be called and UnityAds to serve and reward
        // the ad.
        mFetched = "{\"adColonyApplicationId\": \"\"}";
        RewardedAdsService rewardedAds = start(ALL_KEYS);
        waitFor("ready", rewardedAds::isAdReady);
        assertTrue(logs("AdColony").isEmpty());
        rewardedAds.showAd();
        waitFor("closed", () -> mHost.has("adDidClose"));
        assertTrue(mHost.has("adShouldReward"));
        assertTrue(mHost.has("logEvent Rewarded Ads View", "Ad Provider=UnityAds"));
    }

    @Test
    public void withoutKeysNoProviderIsSetUp() throws Exception {
        mFetched = "{}";
        RewardedAdsService rewardedAds = start("{}");
        // With no keys locally or fetched, no ad may be ready after 300 ms, and showAd must reach
        // neither provider.
        TestHost.runFor(300);
        assertFalse(rewardedAds.isAdReady());
        rewardedAds.showAd();
        assertTrue(logs("AdColony").isEmpty());
        assertTrue(logs("UnityAds").isEmpty());

        // A fresh SDK with the keys entry left out altogether must also stay idle and not start
        // playing.
        TestHost.resetServiceManager();
        rewardedAds = start(null);
        assertFalse(rewardedAds.isAdReady());
        rewardedAds.showAd();
        assertFalse(rewardedAds.isAdPlaying());
    }
}
