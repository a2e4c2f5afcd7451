/*
 * Tests the two ways to start ServiceManager. start reads the configuration from the app's assets,
 * and unityStart takes it as text; both share one singleton, which TestHost.resetServiceManager
 * clears before each test. The tests cover which configurations are refused, either by a null
 * result or by an exception, and check that a service is built only when its section enables it.
 */
package com.privotec.publishingsdk.core;

import static com.privotec.publishingsdk.TestHost.unityStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotec.publishingsdk.Recorder;
import com.privotec.publishingsdk.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerStartTest {

    private Activity mActivity;
    private Recorder mHost = new Recorder();

    @Before
    public void setUp() {
        TestHost.resetServiceManager();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startReadsPsdkJsonFromAssets() {
        // No configuration text is passed, so the SDK reads its file from the assets. That file
        // holds only a global section, as the null service getters show.
        ServiceManager sdk = ServiceManager.start(mActivity, mHost, null);
        assertNotNull(sdk);
        assertSame(sdk, ServiceManager.instance());
        assertNotNull(sdk.getAppLifeCycleMgr());
        assertNotNull(sdk.getLogger());
        // only the global section: no service is built
        assertNull(sdk.getConfigurationFetcher());
        assertNull(sdk.getLocationMgr());
    }

    @Test
    public void unityStartFromAWorkerThreadStartsFromText() {
        ServiceManager sdk = unityStart("{\"global\": {\"store\": \"amazon\", \"language\": \"en\", \"orientation\": \"portrait\"},"
                + " \"configurationFetcher\": {\"enabled\": \"YES\"}}", mActivity, null, mHost);
        assertNotNull(sdk);
        assertNotNull(sdk.getConfigurationFetcher());
        // a later start keeps the first instance and its services
        assertSame(sdk, ServiceManager.start(mActivity, mHost, null));
    }

    @Test
    public void badConfigurationGivesNull() {
        // Each of these returns null rather than throwing. The cases are text cut off mid-object,
        // no global section, a global section without store, orientation or language, and a null
        // activity even when a language is given.
        assertNull(unityStart("{\"global\": {\"store\": ", mActivity, null, mHost));
        assertNull(unityStart("{\"configurationFetcher\": {\"enabled\": \"yes\"}}", mActivity, null, mHost));
        assertNull(unityStart("{\"global\": {\"language\": \"en\", \"orientation\": \"portrait\"}}", mActivity, null, mHost));
        assertNull(unityStart("{\"global\": {\"store\": \"google\", \"language\": \"en\"}}", mActivity, null, mHost));
        assertNull(unityStart("{\"global\": {\"store\": \"google\", \"orientation\": \"portrait\"}}", mActivity, null, mHost));
        assertNull(ServiceManager.unityStart("{}", null, "en", mHost));
    }

    @Test
    public void languageArgumentStandsInForTheFilesLanguage() {
        // The language argument makes up for a language missing from the file.
        assertNotNull(unityStart("{\"global\": {\"store\": \"google\", \"orientation\": \"portrait\"}}", mActivity, "fr", mHost));
    }

    @Test
    public void serviceThatNeedsTheFetcherStopsTheStartWithoutIt() {
        // A service that depends on the configuration fetcher throws when the fetcher is absent,
        // instead of returning null. The message names both services.
        RuntimeException error = assertThrows(RuntimeException.class, () -> unityStart(
                "{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\"},"
                        + " \"appsFlyer\": {\"enabled\": \"yes\", \"devKey\": \"k\"}}", mActivity, null, mHost));
        assertEquals("Invalid configuration, ConfigurationFetcher is disabled and AppsFlyer is depended on it", error.getMessage());
    }

    @Test
    public void disabledServicesAreNotBuilt() {
        // A JSON boolean true does not enable the fetcher, while the string "YES" in an earlier
        // test does, and "no" leaves AppsFlyer unbuilt. The host hears nothing.
        ServiceManager sdk = unityStart("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\"},"
                + " \"configurationFetcher\": {\"enabled\": true}, \"appsFlyer\": {\"enabled\": \"no\"}}", mActivity, null, mHost);
        assertNull(sdk.getConfigurationFetcher());
        assertNull(sdk.getAppsFlyer());
        assertTrue(mHost.events().isEmpty());
    }
}
