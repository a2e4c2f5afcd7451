/*
 * Tests banner mediation through the SDK: which provider is asked, where its view is placed and
 * what is reported. start serves the fetched banners section, makes the given layout the
 * activity's content, registers it with the recorder as banners delegate, then starts the SDK with
 * a local banners config and resumes it. mediationEvents pulls the parameter maps out of the "TT
 * Mediation Banner Ads" analytics events, and child looks up a banner view in the layout by type.
 */
package com.privotec.publishingsdk.banners;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.google.android.gms.ads.AdView;
import com.privotec.publishingsdk.SdkTestCase;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.Banners;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannersTest extends SdkTestCase {

    /** Set by a test before start: the fetched banners section. */
    private String mFetched = "{}";
    /**
     * The layout passed to start, searched by child and checked by the tests.
     */
    private ViewGroup mLayout;

    @Override
    protected String served() {
        return null;
    }

    private Banners start(ViewGroup layout, String config) throws Exception {
        TestHost.writeConfiguration(mData.getRoot(), "{\"banners\": " + mFetched + "}");
        mLayout = layout;
        mActivity.setContentView(layout);
        // ServiceManager keeps the layout and delegate in static fields, which TestHost clears
        // before each test; here they are set before the SDK starts.
        ServiceManager.setBannersDelegateAndLayout(layout, mHost);
        ServiceManager sdk = start("", ", \"banners\": {\"enabled\": \"yes\", \"config\": " + config + "}");
        sdk.getAppLifeCycleMgr().onResume();
        return sdk.getBanners();
    }

    private List<String> mediationEvents() {
        List<String> events = new ArrayList<>();
        for (String event : mHost.events()) {
            if (event.startsWith("logEvent TT Mediation Banner Ads ")) {
                // Leaves only the parameter map, e.g. "{Ad Request=admob}".
                events.add(event.substring("logEvent TT Mediation Banner Ads ".length()));
            }
        }
        return events;
    }

    /**
     * Returns the first child of the given type, or null, which is how removal is detected.
     */
    private View child(Class<?> type) {
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            if (type.isInstance(mLayout.getChildAt(i))) {
                return mLayout.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void fetchedProviderShowsAtTheBottomAndHides() throws Exception {
        mFetched = "{\"bannersProviders\": [{\"provider\": \"admob\", \"adKey\": \"ca-banner\"}]}";
        // The local list names inmobi as a JSON string inside JSON. The fetched list names admob,
        // and the AdView shown proves the fetched list is used.
        Banners banners = start(new FrameLayout(mActivity), "{\"bannersProviders\": \"[{\\\"provider\\\": \\\"inmobi\\\"}]\"}");
        banners.show();
        waitFor("banner shown", () -> mHost.has("onBannerShown"));
        AdView adView = (AdView) child(AdView.class);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        assertEquals(List.of("{Ad Request=admob}", "{Ad Received=admob}"), mediationEvents());
        adView.performClick();
        waitFor("click", () -> mediationEvents().contains("{Ad Click=admob}"));

        // a later show asks the shown banner for a new ad
        banners.show();
        // A later show adds two more mediation events to the three so far.
        waitFor("new ad", () -> mediationEvents().size() == 5);
        // The banner was already on screen, so the host is not told it was shown again.
        assertEquals(1, mHost.count("onBannerShown"));

        banners.hide();
        waitFor("hidden", () -> child(AdView.class) == null);
        banners.show();
        // After a hide, the next show counts as a new display.
        waitFor("shown again", () -> mHost.count("onBannerShown") == 2);
    }

    @Test
    public void failingProviderHandsOnToTheNextAtTheTop() throws Exception {
        // The three providers with empty keys are asked in list order and fail, then startapp
        // loads. showAdsAtTop moves the banner to the top.
        mFetched = "{\"showAdsAtTop\": \"yes\", \"bannersProviders\": [{\"provider\": \"inmobi\", \"adKey\": \"\"},"
                + " {\"provider\": \"millennial\", \"adKey\": \"\"}, {\"provider\": \"mdotm\", \"adKey\": \"\"},"
                + " {\"provider\": \"startapp\", \"adKey\": \"dev;app\"}]}";
        Banners banners = start(new RelativeLayout(mActivity), "{}");
        banners.show();
        waitFor("banner shown", () -> mHost.has("onBannerShown"));
        assertEquals(List.of("{Ad Request=inmobi}", "{Ad Request=millennial}", "{Ad Request=mdotm}", "{Ad Request=startapp}",
                "{Ad Received=startapp}"), mediationEvents());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child(BannerStandard.class).getLayoutParams();
        // In a RelativeLayout the position is set by alignment rules, not gravity: top is set and
        // bottom is cleared.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void noProviderLoadingIsReported() throws Exception {
        // One provider has no key and the other an empty one, so both are tried, the host gets
        // onBannerFailed, and the layout stays empty.
        Banners banners = start(new FrameLayout(mActivity), "{\"bannersProviders\": \"[{\\\"provider\\\": \\\"mdotm\\\"},"
                + " {\\\"provider\\\": \\\"admob\\\", \\\"adKey\\\": \\\"\\\"}]\"}");
        banners.show();
        waitFor("failure", () -> mHost.has("onBannerFailed"));
        assertEquals(List.of("{Ad Request=mdotm}", "{Ad Request=admob}"), mediationEvents());
        assertEquals(0, mLayout.getChildCount());
    }

    @Test
    public void offlineNoProviderIsAsked() throws Exception {
        // With no active network, the failure is reported without asking any provider.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Banners banners = start(new FrameLayout(mActivity), "{\"bannersProviders\": \"[{\\\"provider\\\": \\\"applovin\\\"}]\"}");
        banners.show();
        waitFor("failure", () -> mHost.has("onBannerFailed"));
        assertTrue(mediationEvents().isEmpty());
    }

    @Test
    public void blockingViewTakesTheTouchesBehindTheBanner() throws Exception {
        // The blocking view goes in first, so the banner is drawn above it. It spans the width at
        // the bottom and consumes touches, and hide removes both views.
        mFetched = "{\"showBlockingAdsView\": \"yes\", \"bannersProviders\": [{\"provider\": \"applovin\"}]}";
        Banners banners = start(new FrameLayout(mActivity), "{}");
        banners.show();
        waitFor("banner shown", () -> mHost.has("onBannerShown"));
        assertTrue(mLayout.getChildAt(0) instanceof BlockingView);
        assertTrue(mLayout.getChildAt(1) instanceof AppLovinAdView);
        BlockingView blocking = (BlockingView) mLayout.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, blocking.getLayoutParams().width);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) blocking.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(blocking.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        banners.hide();
        waitFor("hidden", () -> mLayout.getChildCount() == 0);
    }

    @Test
    public void houseAdOpensThePromotedApp() throws Exception {
        // A house ad shows the promoted package name as text, and a click opens its store page.
        mFetched = "{\"bannersProviders\": [{\"provider\": \"houseads\", \"adKey\": \"com.other.game\"}]}";
        Banners banners = start(new FrameLayout(mActivity), "{}");
        banners.show();
        waitFor("banner shown", () -> mHost.has("onBannerShown"));
        TextView houseAd = (TextView) child(TextView.class);
        assertEquals("com.other.game", houseAd.getText().toString());
        // Showing the ad logs a view event, and the click logs a second event without "View".
        assertTrue(mHost.has("logEvent House ads View {Bundle Id=com.other.game}"));
        houseAd.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.other.game"),
                shadowOf(mActivity).getNextStartedActivity().getData());
        assertTrue(mHost.has("logEvent House ads {Bundle Id=com.other.game}"));
        assertFalse(mHost.has("logEvent TT Mediation Banner Ads"));
    }
}
