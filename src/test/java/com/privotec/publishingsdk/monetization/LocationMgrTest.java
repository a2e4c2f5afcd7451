/*
 * Tests interstitial mediation and Chartboost locations in the location manager. Each start writes
 * a fetched configuration built from mFetchedProviders and mFetchedChartboost into the data root,
 * so tests change those fields first. It then starts with mGlobal and a locationMgr section and
 * resumes once, so loading begins. Events reach mHost. Mediation progress is read from the logged
 * analytics events named "TT Mediation Interstitial Ad ...", and provider activity from ShadowLog
 * tags. Retries after a failure are driven by advancing the main looper's clock.
 */
package com.privotec.publishingsdk.monetization;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.LocationMgrStatus;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.LocationMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationMgrTest extends SdkTestCase {

    /** Set by a test before start: the fetched interstitial providers. */
    private String mFetchedProviders = "[{\"provider\": \"admob\", \"adKey\": \"ca-app-pub-1\"}]";
    /**
     * Fetched Chartboost settings with both id and signature; a test drops the signature to make
     * caching fail.
     */
    private String mFetchedChartboost = "{\"chartboostId\": \"cb-id\", \"chartboostSignature\": \"cb-signature\"}";
    /** Set by a test before start: extra global settings. */
    private String mGlobal = "";

    @Override
    protected String served() {
        return null;
    }

    private LocationMgr start(String locationMgrSections) throws Exception {
        TestHost.writeConfiguration(mData.getRoot(), "{\"interstitials\": {\"interstitialsProviders\": " + mFetchedProviders
                + "}, \"chartboost\": " + mFetchedChartboost + "}");
        ServiceManager.setLocationMgrDelegate(mHost);
        ServiceManager sdk = start(mGlobal, ", \"locationMgr\": {\"enabled\": \"yes\"" + locationMgrSections + "}");
        // The resume starts loading the locations; without it nothing would be cached.
        sdk.getAppLifeCycleMgr().onResume();
        return sdk.getLocationMgr();
    }

    private List<String> mediationEvents() {
        List<String> events = new ArrayList<>();
        for (String event : mHost.events()) {
            if (event.startsWith("logEvent TT Mediation Interstitial Ad ")) {
                // Drops the shared prefix, so each entry reads as its parameter map, for example
                // "{Ad Request=admob}".
                events.add(event.substring("logEvent TT Mediation Interstitial Ad ".length()));
            }
        }
        return events;
    }

    private List<String> shownAndClosed() {
        // Keeps only show and close callbacks, in order, to check that they pair up.
        return mHost.events().stream().filter(e -> e.startsWith("onShown ") || e.startsWith("onClosed ")).collect(Collectors.toList());
    }

    /**
     * The local config gives providers as a JSON string inside JSON, hence the escaped quotes. It
     * names millennial with key local.
     */
    private static final String INTERSTITIAL = ", \"interstitial\": {\"enabled\": \"yes\", \"config\": {\"interstitialsProviders\":"
            + " \"[{\\\"provider\\\": \\\"millennial\\\", \\\"adKey\\\": \\\"local\\\"}]\"}}";

    @Test
    public void interstitialIsCachedShownAndCachedAgain() throws Exception {
        LocationMgr locationMgr = start(INTERSTITIAL);
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("interstitial"));
        waitFor("interstitial loaded", () -> mHost.has("onLocationLoaded interstitial"));
        assertTrue(locationMgr.isLocationReady("interstitial"));

        assertEquals(LocationMgrStatus.Ready, locationMgr.show("interstitial"));
        waitFor("interstitial closed", () -> mHost.has("onClosed interstitial"));
        assertTrue(mHost.has("onShown interstitial"));
        // The location is cached again after a close, so a second loaded event follows. The
        // expected mediation list is request, received and impression for the show, then request
        // and received for the re-cache.
        waitFor("interstitial cached again", () -> mHost.count("onLocationLoaded interstitial") == 2);
        // the fetched providers stand in for the local ones
        assertEquals(List.of("{Ad Request=admob}", "{Ad Received=admob}", "{Ad Impression=admob}",
                "{Ad Request=admob}", "{Ad Received=admob}"), mediationEvents());
    }

    @Test
    public void failingProviderHandsOnToTheNext() throws Exception {
        // The four providers with empty keys fail in turn, and startapp with two ids loads. No
        // failure reaches the host because one provider succeeded.
        mFetchedProviders = "[{\"provider\": \"admob\", \"adKey\": \"\"}, {\"provider\": \"millennial\", \"adKey\": \"\"},"
                + " {\"provider\": \"inmobi\", \"adKey\": \"\"}, {\"provider\": \"mdotm\", \"adKey\": \"\"},"
                + " {\"provider\": \"startapp\", \"adKey\": \"dev;app\"}]";
        LocationMgr locationMgr = start(INTERSTITIAL);
        waitFor("interstitial loaded", () -> mHost.has("onLocationLoaded interstitial"));
        assertEquals(List.of("{Ad Request=admob}", "{Ad Request=millennial}", "{Ad Request=inmobi}", "{Ad Request=mdotm}",
                "{Ad Request=startapp}", "{Ad Received=startapp}"), mediationEvents());
        assertFalse(mHost.has("onLocationFailed interstitial"));
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("interstitial"));
        waitFor("interstitial closed", () -> mHost.has("onClosed interstitial"));
    }

    @Test
    public void eachNativeProviderReportsItsShowThenItsClose() throws Exception {
        // Each provider runs on a fresh SDK with a cleared recorder. The assertion message names
        // the provider that broke the order.
        for (String provider : new String[]{"applovin", "inmobi", "millennial", "startapp", "mdotm"}) {
            TestHost.resetServiceManager();
            mHost.clear();
            mFetchedProviders = "[{\"provider\": \"" + provider + "\", \"adKey\": \"dev;app\"}]";
            LocationMgr locationMgr = start(INTERSTITIAL);
            waitFor(provider + " loaded", () -> mHost.has("onLocationLoaded interstitial"));
            assertEquals(LocationMgrStatus.Ready, locationMgr.show("interstitial"));
            waitFor(provider + " cached again", () -> mHost.count("onLocationLoaded interstitial") == 2);
            assertEquals(provider, List.of("onShown interstitial", "onClosed interstitial"), shownAndClosed());
        }
    }

    @Test
    public void localAdMobKeyStandsInForAMissingFetchedKey() throws Exception {
        // A fetched admob entry without adKey takes the local admob key, as the AdMob log line
        // "loadAd ca-local" shows.
        mFetchedProviders = "[{\"provider\": \"admob\"}]";
        start(", \"interstitial\": {\"enabled\": \"yes\", \"config\": {\"interstitialsProviders\": \"[{\\\"provider\\\":"
                + " \\\"millennial\\\", \\\"adKey\\\": \\\"local\\\"}, {\\\"provider\\\": \\\"admob\\\", \\\"adKey\\\": \\\"ca-local\\\"}]\"}}");
        waitFor("interstitial loaded", () -> mHost.has("onLocationLoaded interstitial"));
        assertTrue(ShadowLog.getLogsForTag("AdMob").stream().anyMatch(l -> l.msg.startsWith("loadAd ca-local ")));
    }

    @Test
    public void refetchedListDropsAProviderNeverAsked() throws Exception {
        // sessionTime 0 makes the later pause a new session, which refetches the configuration.
        // The new file drops inmobi and millennial, which were never requested because admob
        // loaded first; the test then waits for the refetch callback.
        mGlobal = ", \"sessionTime\": 0";
        mFetchedProviders = "[{\"provider\": \"admob\", \"adKey\": \"ca-app-pub-1\"}, {\"provider\": \"inmobi\", \"adKey\": \"im\"},"
                + " {\"provider\": \"millennial\", \"adKey\": \"mm\"}]";
        start(INTERSTITIAL);
        waitFor("interstitial loaded", () -> mHost.has("onLocationLoaded interstitial"));
        ServiceManager sdk = ServiceManager.instance();
        sdk.getConfigurationFetcher().addConfigurationFetcherDelegate(succeed -> mHost.add("refetched"));
        TestHost.writeConfiguration(mData.getRoot(), "{\"interstitials\": {\"interstitialsProviders\": [{\"provider\": \"admob\","
                + " \"adKey\": \"ca-app-pub-1\"}]}}");
        sdk.getAppLifeCycleMgr().onPaused();
        Thread.sleep(1100);
        sdk.getAppLifeCycleMgr().onResume();
        waitFor("refetched", () -> mHost.has("refetched"));
    }

    @Test
    public void secondShowBeforeTheFirstIsOnScreenIsNotReady() throws Exception {
        LocationMgr locationMgr = start(INTERSTITIAL);
        waitFor("interstitial loaded", () -> mHost.has("onLocationLoaded interstitial"));
        List<LocationMgrStatus> shows = new ArrayList<>();
        // Both shows run back to back on one thread. The second comes before the first ad is on
        // screen and gets NotReady, and only one onShown follows.
        Thread game = new Thread(() -> {
            try {
                shows.add(locationMgr.show("interstitial"));
                shows.add(locationMgr.show("interstitial"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        game.start();
        game.join();
        assertEquals(List.of(LocationMgrStatus.Ready, LocationMgrStatus.NotReady), shows);
        waitFor("interstitial closed", () -> mHost.has("onClosed interstitial"));
        assertEquals(1, mHost.count("onShown interstitial"));
    }

    @Test
    public void allProvidersFailingIsReportedAndRetried() throws Exception {
        // Both providers have empty keys and fail, so the host hears of the failure and the
        // location stays not ready.
        mFetchedProviders = "[{\"provider\": \"mdotm\", \"adKey\": \"\"}, {\"provider\": \"inmobi\", \"adKey\": \"\"}]";
        LocationMgr locationMgr = start(INTERSTITIAL);
        waitFor("interstitial failed", () -> mHost.has("onLocationFailed interstitial"));
        assertFalse(locationMgr.isLocationReady("interstitial"));
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("interstitial"));
        // a minute later the round starts again from the first provider
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("second round", () -> mediationEvents().size() == 4);
        assertEquals("{Ad Request=mdotm}", mediationEvents().get(2));
    }

    @Test
    public void startAppNeedsTwoIdsInItsKey() throws Exception {
        // startapp keys missing a part on either side of the ";" are never requested. The only
        // mediation events come from applovin, which loads without a key.
        mFetchedProviders = "[{\"provider\": \"startapp\", \"adKey\": \"dev;\"}, {\"provider\": \"startapp\", \"adKey\": \";app\"},"
                + " {\"provider\": \"applovin\"}]";
        start(INTERSTITIAL);
        waitFor("interstitial loaded", () -> mHost.has("onLocationLoaded interstitial"));
        assertEquals(List.of("{Ad Request=applovin}", "{Ad Received=applovin}"), mediationEvents());
    }

    /**
     * chartboostLocations is comma-separated with no spaces. The fetched id cb-id replaces
     * local-id, as the Chartboost log shows.
     */
    private static final String CHARTBOOST = ", \"chartboost\": {\"enabled\": \"yes\", \"chartboostId\": \"local-id\","
            + " \"chartboostLocations\": \"preLevel,postLevel\"}";

    @Test
    public void chartboostLocationsAreCachedShownAndClosedByBack() throws Exception {
        LocationMgr locationMgr = start(CHARTBOOST);
        waitFor("locations cached", () -> mHost.has("onLocationLoaded preLevel") && mHost.has("onLocationLoaded postLevel"));
        assertTrue(locationMgr.isLocationReady("preLevel"));
        assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(l -> l.msg.startsWith("startWithAppId cb-id")));

        assertEquals(LocationMgrStatus.Ready, locationMgr.show("preLevel"));
        waitFor("shown", () -> mHost.has("onShown preLevel"));
        // While the ad is shown, the back press is taken and closes it. After the close, back is
        // no longer taken.
        assertTrue(ServiceManager.instance().getAppLifeCycleMgr().onBackPressed());
        waitFor("closed", () -> mHost.has("onClosed preLevel"));
        assertEquals(List.of("onShown preLevel", "onClosed preLevel"), shownAndClosed());
        assertFalse(ServiceManager.instance().getAppLifeCycleMgr().onBackPressed());
        // closing caches the location again
        waitFor("cached again", () -> mHost.count("onLocationLoaded preLevel") == 2);
    }

    @Test
    public void chartboostWithoutSignatureRetriesEveryMinute() throws Exception {
        // Without a signature, caching never succeeds. There are two tries at first, one per
        // location, and four after one minute of looper time, and no location loads.
        mFetchedChartboost = "{\"chartboostId\": \"cb-id\"}";
        LocationMgr locationMgr = start(CHARTBOOST);
        waitFor("first try", () -> cacheTries() == 2);
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("preLevel"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("retry", () -> cacheTries() == 4);
        assertFalse(mHost.has("onLocationLoaded preLevel"));
    }

    private static long cacheTries() {
        // Counts the cacheAd log lines from ChartboostImpl, one per attempt per location.
        return ShadowLog.getLogsForTag("ChartboostImpl").stream().filter(l -> l.msg.startsWith("cacheAd, location:")).count();
    }

    @Test
    public void locationNobodyOwnsIsNotConfigured() throws Exception {
        LocationMgr locationMgr = start(CHARTBOOST);
        // sessionStart has no owner here, so it reports NotConfigured. interstitial reports
        // NotReady rather than NotConfigured even without its section.
        assertEquals(LocationMgrStatus.NotConfigured, locationMgr.show("sessionStart"));
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("interstitial"));
    }

    @Test
    public void locationRulesStopABadConfiguration() {
        ServiceManager.setLocationMgrDelegate(mHost);
        // The space after the comma makes " postLevel" an invalid name, and the message keeps that
        // space.
        assertEquals("Invalid Chartboost location name:  postLevel", assertThrows(RuntimeException.class,
                () -> start("", ", \"locationMgr\": {\"enabled\": \"yes\", \"chartboost\": {\"enabled\": \"yes\","
                        + " \"chartboostLocations\": \"preLevel, postLevel\"}}")).getMessage());
        // Each refused start needs a reset, and the delegate set again, before the next attempt.
        TestHost.resetServiceManager();
        ServiceManager.setLocationMgrDelegate(mHost);
        // levelEnd is refused as an AppShelf location name. A name listed under both AppShelf and
        // Chartboost is refused as well.
        assertEquals("Invalid AppShelf location name: levelEnd", assertThrows(RuntimeException.class,
                () -> start("", ", \"locationMgr\": {\"enabled\": \"yes\", \"appShelf\": {\"enabled\": \"yes\","
                        + " \"locations\": {\"levelEnd\": \"1\"}}}")).getMessage());
        TestHost.resetServiceManager();
        ServiceManager.setLocationMgrDelegate(mHost);
        assertEquals("Invalid configuration, location 'preLevel' exist in both AppShelf and Chartboost",
                assertThrows(RuntimeException.class, () -> start("", ", \"locationMgr\": {\"enabled\": \"yes\","
                        + " \"appShelf\": {\"enabled\": \"yes\", \"locations\": {\"preLevel\": \"1\"}},"
                        + " \"chartboost\": {\"enabled\": \"yes\", \"chartboostLocations\": \"preLevel\"}}")).getMessage());
    }
}
