package com.privotec.publishingsdk;

import android.app.Activity;

import com.privotec.publishingsdk.core.ServiceManager;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/**
 * A host activity, its recorded delegates and the back end stand-in on a free port, serving
 * served() for this app. start() starts the SDK with the configuration fetcher pointed at it.
 */
public abstract class SdkTestCase {

    @Rule
    public TemporaryFolder mData = new TemporaryFolder();
    protected Activity mActivity;
    protected Recorder mHost = new Recorder();
    protected BackendServer mServer;
    protected int mPort;

    /** The configuration that the back end serves for this app, null for none. */
    protected abstract String served();

    @Before
    public void setUpHost() throws Exception {
        TestHost.resetServiceManager();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        if (served() != null) {
            TestHost.writeConfiguration(mData.getRoot(), served());
        }
        mServer = new BackendServer(mData.getRoot());
        mPort = mServer.start(0);
    }

    @After
    public void tearDownHost() {
        mServer.stop();
    }

    /**
     * Starts the SDK from psdk.json text: global settings (extra ones after a comma in global),
     * the configuration fetcher, and the services' sections given in services. Analytics go to the
     * host.
     */
    protected ServiceManager start(String global, String services) {
        ServiceManager sdk = TestHost.unityStart("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\""
                + global + "}, \"configurationFetcher\": {\"enabled\": \"yes\", \"config\": {\"serverDomain\": \"localhost:"
                + mPort + "\"}}" + services + "}", mActivity, null, mHost);
        sdk.initializeAnalyticsWithDelegate(mHost);
        return sdk;
    }
}
