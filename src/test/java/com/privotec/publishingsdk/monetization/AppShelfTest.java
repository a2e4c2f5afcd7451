package com.privotec.publishingsdk.monetization;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.LocationMgrStatus;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.monetization.appshelf.WebViewActivity;
import com.privotec.publishingsdk.services.LocationMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppShelfTest extends SdkTestCase {

    /**
     * The download request expected on the server. Tests append the language, orientation and
     * appShelfId to it.
     */
    private static final String PAGE_REQUEST = "/appshelf/?store=google&bundleId=com.privotec.rewardedads&language=";

    @Override
    protected String served() {
        return "{}";
    }

    private LocationMgr start(String domains, String locations, boolean onNewActivity) throws Exception {
        // Pages live at appshelf/<id>/index.html under the server root. Id 99, used later, has no
        // page.
        TestHost.writeFile(new File(mData.getRoot(), "appshelf/11/index.html"), "<html>more apps</html>");
        TestHost.writeFile(new File(mData.getRoot(), "appshelf/12/index.html"), "<html>session start</html>");
        // Both delegates are set before start, so they are in place when locations begin to load.
        ServiceManager.setLocationMgrDelegate(mHost);
        ServiceManager.setAppshelfDelegate(mHost);
        // domains must end with a comma, because it is spliced in before openOnNewActivity.
        // sessionTime 0 lets a pause of over a second start a new session.
        ServiceManager sdk = start(", \"sessionTime\": 0", ", \"locationMgr\": {\"enabled\": \"yes\", \"appShelf\": {\"enabled\": \"yes\","
                + domains + " \"openOnNewActivity\": \"" + (onNewActivity ? "yes" : "no") + "\", \"locations\": " + locations + "}}");
        return sdk.getLocationMgr();
    }

    private LocationMgr start(boolean onNewActivity) throws Exception {
        // Maps moreApps to page 11 and sessionStart to page 12, both served from the test server.
        return start("\"serverDomain\": \"localhost:" + mPort + "\",", "{\"moreApps\": \"11\", \"sessionStart\": \"12\"}", onNewActivity);
    }

    private String pagePath(String appShelfId) {
        // Where a downloaded page should end up: ttpsdk/appshelf/<id>/index.html in the cache
        // directory.
        return mActivity.getCacheDir().getAbsolutePath() + "/ttpsdk/appshelf/" + appShelfId + "/index.html";
    }

    /**
     * A page shown over the activity is a WebView added straight to the window's root view. This
     * returns null once that view is removed.
     */
    private WebView shownWebView() {
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void pagesAreDownloadedBeforeThePsdkIsReady() throws Exception {
        LocationMgr locationMgr = start(false);
        // Nothing is downloaded before the first resume, so show reports NotReady.
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("moreApps"));
        ServiceManager.instance().getAppLifeCycleMgr().onResume();
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));
        List<String> events = mHost.events();
        // sessionStart finishes loading before onPSDKReady is sent. moreApps may finish later,
        // hence the separate wait.
        assertTrue(events.indexOf("onLocationLoaded sessionStart") < events.indexOf("onPSDKReady"));
        waitFor("moreApps", () -> locationMgr.isLocationReady("moreApps"));
        assertTrue(mHost.has("onLocationLoaded moreApps"));
        assertEquals("<html>more apps</html>", new String(Files.readAllBytes(new File(pagePath("11")).toPath())));
        // The request carries the default language en and the portrait orientation from the global
        // settings.
        assertTrue(mServer.getRequests().contains(PAGE_REQUEST + "en&orientation=portrait&appShelfId=11"));
    }

    @Test
    public void fallbackDomainServesWhenTheServerDomainFails() throws Exception {
        // Nothing listens on localhost:1, so the page must come from the fallback domain.
        LocationMgr locationMgr = start("\"serverDomain\": \"localhost:1\", \"fallbackDomain\": \"localhost:" + mPort + "\",",
                "{\"moreApps\": \"11\"}", false);
        waitFor("moreApps", () -> mHost.has("onLocationLoaded moreApps"));
        assertTrue(locationMgr.isLocationReady("moreApps"));
    }

    @Test
    public void locationWithoutAPageFails() throws Exception {
        // The server has no page 99, so the location fails and stays not ready.
        LocationMgr locationMgr = start("\"serverDomain\": \"localhost:" + mPort + "\",", "{\"moreApps\": \"99\"}", false);
        waitFor("failure", () -> mHost.has("onLocationFailed moreApps"));
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("moreApps"));
    }

    @Test
    public void pageShownOverTheActivityClosesByItsLink() throws Exception {
        LocationMgr locationMgr = start(false);
        waitFor("moreApps", () -> locationMgr.isLocationReady("moreApps"));
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("moreApps"));
        waitFor("web view", () -> shownWebView() != null);
        WebView webView = shownWebView();
        // The local file is loaded with a query that starts with width. File access from file URLs
        // and universal access from file URLs are both off.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file://" + pagePath("11") + "?width="));
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient page = shadowOf(webView).getWebViewClient();
        // Finishing the page load is what reports onShown to the host.
        page.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(mHost.has("onShown moreApps"));

        // The sound file is resolved against the page's folder, and the full path goes to the
        // host's onPlaySound.
        assertTrue(page.shouldOverrideUrlLoading(webView, "privotec://playSound?soundFile=click.mp3"));
        assertTrue(mHost.has("onPlaySound " + new File(pagePath("11")).getParent() + "/click.mp3"));
        assertTrue(page.shouldOverrideUrlLoading(webView, "privotec://startAnimationEnded"));
        assertTrue(mHost.has("onStartAnimationEnded"));
        // close=yes removes the WebView, sends onClosed, and ends the timed usage event. The close
        // event carries scroll and skin type from the link.
        assertTrue(page.shouldOverrideUrlLoading(webView, "privotec://appshelf?close=yes&scroll=40&skinType=blue"));
        waitFor("closed", () -> mHost.has("onClosed moreApps"));
        assertNull(shownWebView());
        assertTrue(mHost.has("logEvent Application Shelf Usage / Duration null timed"));
        assertTrue(mHost.has("endLogEvent Application Shelf Usage / Duration"));
        assertTrue(mHost.has("logEvent AppShelf Closed", "Scroll=40", "App Shelf Skin Type=blue"));
    }

    @Test
    public void appLinkClosesThePageAndOpensTheApp() throws Exception {
        LocationMgr locationMgr = start(false);
        waitFor("moreApps", () -> locationMgr.isLocationReady("moreApps"));
        locationMgr.show("moreApps");
        waitFor("web view", () -> shownWebView() != null);
        WebView webView = shownWebView();
        // An empty link falls back to the store page for id, as in AppLauncherTest. appName
        // arrives URL-decoded, and appNumber is logged with it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "privotec://appshelf?id=com.other.game&link=&appName=Other%20Game&appNumber=2&totalAppsCount=5&skinType=blue&scroll=10");
        waitFor("closed", () -> mHost.has("onClosed moreApps"));
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.other.game"), opened.getData());
        assertTrue(mHost.has("logEvent Application Shelf - Open App", "App Name=Other Game", "App Number=2"));
    }

    @Test
    public void backKeyClosesThePageOverTheActivity() throws Exception {
        LocationMgr locationMgr = start(false);
        waitFor("moreApps", () -> locationMgr.isLocationReady("moreApps"));
        locationMgr.show("moreApps");
        waitFor("web view", () -> shownWebView() != null);
        // the back key as the focused web view gets it
        WebView webView = shownWebView();
        // The key listener is read by reflection from the view's ListenerInfo, so the back key can
        // be fed to it as the focused WebView would receive it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"),
                "mOnKeyListener");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor("closed", () -> mHost.has("onClosed moreApps"));
        // Closing by the back key gives no scroll or skin type, so both are logged as unknown.
        assertTrue(mHost.has("logEvent AppShelf Closed", "Scroll=unknown", "App Shelf Skin Type=unknown"));
    }

    @Test
    public void pageShownInItsOwnActivity() throws Exception {
        LocationMgr locationMgr = start(true);
        waitFor("moreApps", () -> locationMgr.isLocationReady("moreApps"));
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("moreApps"));
        waitFor("shown", () -> mHost.has("onShown moreApps"));
        // With openOnNewActivity set to yes, show starts WebViewActivity for a result. onShown
        // arrives without an explicit page-finished call in this test.
        Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent builds a real WebViewActivity, and gaining window focus is what loads
        // the page.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity shelf = controller.get();
        controller.windowFocusChanged(true);
        WebView webView = (WebView) ((ViewGroup) shelf.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file://" + pagePath("11") + "?width="));
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

        WebViewClient page = shadowOf(webView).getWebViewClient();
        // a focus lost and regained keeps the page that is shown
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // The same client proves that the page was not reloaded when focus came back.
        assertSame(page, shadowOf(webView).getWebViewClient());
        // An ordinary http link is not taken over, so the WebView loads it itself.
        assertFalse(page.shouldOverrideUrlLoading(webView, "http://example.com"));
        page.shouldOverrideUrlLoading(webView, "privotec://startAnimationEnded");
        waitFor("animation ended", () -> mHost.has("onStartAnimationEnded"));
        Uri sound = Uri.parse("file://" + new File(pagePath("11")).getParent() + "/click.mp3");
        // Registers a 500 ms media entry for the page-relative sound, so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shelf, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        page.shouldOverrideUrlLoading(webView, "privotec://playSound?soundFile=click.mp3");
        // The player is a static field, hence get(null). It must be playing the page-relative
        // file.
        Field player = WebViewActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        ShadowMediaPlayer playing = shadowOf((MediaPlayer) player.get(null));
        assertEquals(DataSource.toDataSource(shelf, sound), playing.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());

        // Back closes the page, tells the host, and finishes the activity.
        shelf.onBackPressed();
        waitFor("closed", () -> mHost.has("onClosed moreApps"));
        waitFor("activity finished", shelf::isFinishing);
    }

    @Test
    public void appShelfWithoutLocationsStarts() throws Exception {
        ServiceManager.setLocationMgrDelegate(mHost);
        // An appShelf section with no locations still starts, and an unlisted location reports
        // NotConfigured.
        ServiceManager sdk = start("", ", \"locationMgr\": {\"enabled\": \"yes\", \"appShelf\": {\"enabled\": \"yes\"}}");
        assertEquals(LocationMgrStatus.NotConfigured, sdk.getLocationMgr().show("moreApps"));
    }

    @Test
    public void newSessionDownloadsInTheLanguageSetSince() throws Exception {
        LocationMgr locationMgr = start(false);
        AppLifeCycleMgr mgr = ServiceManager.instance().getAppLifeCycleMgr();
        mgr.onResume();
        waitFor("pages", () -> locationMgr.isLocationReady("moreApps") && locationMgr.isLocationReady("sessionStart"));
        // A language set at runtime applies to the next new session. After a pause of over a
        // second, both pages are requested again with de.
        ServiceManager.instance().setLanguage("de");
        mgr.onPaused();
        Thread.sleep(1100);
        mgr.onResume();
        waitFor("new pages", () -> mServer.getRequests().contains(PAGE_REQUEST + "de&orientation=portrait&appShelfId=11"));
        waitFor("new pages", () -> mServer.getRequests().contains(PAGE_REQUEST + "de&orientation=portrait&appShelfId=12"));
    }
}
