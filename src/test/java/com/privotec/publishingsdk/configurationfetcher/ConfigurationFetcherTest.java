/*
 * Checks the configuration fetcher through the SDK: the request it sends, what it keeps, its cache
 * file, the log level taken from a fresh configuration, offline handling and receiver release. The
 * served configuration has a log level plus appsflyer and banners sections. The start override
 * adds a delegate that records each fetch result as "onConfigurationFetched true/false" after the
 * base start, so it is in place before any test calls onResume.
 */
package com.privotec.publishingsdk.configurationfetcher;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFetcherTest extends SdkTestCase {

    /**
     * The request path for this app; each test appends the language and the registered types.
     */
    private static final String CONFIG_REQUEST = "/configuration/?store=google&bundleId=com.privotec.rewardedads&language=";

    @Override
    protected String served() {
        return "{\"psdkLogLevel\": \"2\", \"appsflyer\": {\"appsFlyerKey\": \"af-fetched\"},"
                + " \"banners\": {\"showAdsAtTop\": \"yes\"}}";
    }

    @Override
    protected ServiceManager start(String global, String services) {
        ServiceManager sdk = super.start(global, services);
        sdk.getConfigurationFetcher().addConfigurationFetcherDelegate(succeed -> mHost.add("onConfigurationFetched " + succeed));
        return sdk;
    }

    @Test
    public void restartFetchesTheRegisteredTypesAndKeepsThemInTheCache() {
        ServiceManager sdk = start("", ", \"appsFlyer\": {\"enabled\": \"yes\"}");
        sdk.getAppLifeCycleMgr().onResume();
        waitFor("fetch", () -> mHost.has("onConfigurationFetched true"));

        // Only appsFlyer is enabled, so exactly one request is made and it asks for type=appsflyer
        // alone.
        assertEquals(Collections.singletonList(CONFIG_REQUEST + "en&type=appsflyer"), mServer.getRequests());
        ConfigurationFetcher fetcher = sdk.getConfigurationFetcher();
        assertEquals("2", fetcher.getString("psdkLogLevel"));
        assertEquals(Collections.singletonMap("appsFlyerKey", "af-fetched"), fetcher.getDictionary("appsflyer"));
        // banners is served but no banners service asked for it, so the fetcher does not keep it.
        assertNull(fetcher.getDictionary("banners"));
        assertTrue(new File(mActivity.getCacheDir(), "ttpsdk/configuration.json").isFile());
        // The level is applied from the freshly fetched "2".
        assertEquals(2, sdk.getLogger().mLogLevel);
        assertTrue(String.valueOf(mHost.events()), mHost.events().stream().anyMatch(
                e -> e.startsWith("logEvent ConfigurationFetcher time to report") && e.contains("Connection=Not WIFI")));
    }

    @Test
    public void newSessionFetchesAgainInTheLanguageSetSince() throws InterruptedException {
        // Without service sections, the type parameter stays empty in both requests.
        ServiceManager sdk = start(", \"sessionTime\": 0", "");
        AppLifeCycleMgr mgr = sdk.getAppLifeCycleMgr();
        mgr.onResume();
        waitFor("fetch", () -> mHost.count("onConfigurationFetched true") == 1);
        sdk.setLanguage("fr");
        mgr.onPaused();
        Thread.sleep(1100);
        mgr.onResume();
        // With sessionTime 0 and a pause of over a second, the resume opens a new session, and its
        // fetch uses the language set in between.
        waitFor("second fetch", () -> mHost.count("onConfigurationFetched true") == 2);
        assertEquals(Arrays.asList(CONFIG_REQUEST + "en&type=", CONFIG_REQUEST + "fr&type="), mServer.getRequests());
    }

    @Test
    public void failedDownloadKeepsTheCachedConfiguration() throws Exception {
        // A cached file from an earlier run, with the server already down, so only the cache can
        // supply values.
        TestHost.writeFile(new File(mActivity.getCacheDir(), "ttpsdk/configuration.json"), "{\"psdkLogLevel\": \"3\", \"x\": \"cached\"}");
        mServer.stop();
        ServiceManager sdk = start("", "");
        // The cache is read during start, before any resume or fetch.
        assertEquals("cached", sdk.getConfigurationFetcher().getString("x"));

        sdk.getAppLifeCycleMgr().onResume();
        // A failed download with a cache present still reports success, and the cached values
        // stay.
        waitFor("fetch", () -> mHost.has("onConfigurationFetched true"));
        assertEquals("cached", sdk.getConfigurationFetcher().getString("x"));
        // the log level is taken only from a fresh configuration
        assertEquals(1, sdk.getLogger().mLogLevel);
    }

    @Test
    public void failedDownloadWithoutCacheReportsNoConfiguration() throws Exception {
        // The server returns text that is not JSON and nothing is cached, so the fetch reports
        // false and no value is available.
        TestHost.writeConfiguration(mData.getRoot(), "not json");
        ServiceManager sdk = start("", "");
        sdk.getAppLifeCycleMgr().onResume();
        waitFor("fetch", () -> mHost.has("onConfigurationFetched false"));
        assertNull(sdk.getConfigurationFetcher().getString("psdkLogLevel"));
    }

    @Test
    public void offlineFetchWaitsForTheNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the fetch reports false without sending any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ServiceManager sdk = start("", "");
        sdk.getAppLifeCycleMgr().onResume();
        waitFor("offline fetch", () -> mHost.has("onConfigurationFetched false"));
        assertTrue(mServer.getRequests().isEmpty());

        // A connectivity broadcast makes the fetcher try again, and this time it sends exactly one
        // request.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("fetch when online", () -> mHost.has("onConfigurationFetched true"));
        assertEquals(1, mServer.getRequests().size());
        assertEquals("2", sdk.getConfigurationFetcher().getString("psdkLogLevel"));
    }

    @Test
    public void destroyReleasesTheNetworkReceiver() {
        ServiceManager sdk = start("", "");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Starting registers exactly one receiver for connectivity changes on the application, and
        // onDestroy unregisters it.
        assertEquals(1, shadowOf(mActivity.getApplication()).getReceiversForIntent(change).size());
        sdk.getAppLifeCycleMgr().onDestroy();
        assertTrue(shadowOf(mActivity.getApplication()).getReceiversForIntent(change).isEmpty());
    }
}
