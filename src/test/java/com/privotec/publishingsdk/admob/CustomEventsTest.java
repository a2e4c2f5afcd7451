/*
 * Drives three interstitial adapters and the Millennial banner adapter through the calls that
 * mediation makes, and checks the listener callbacks each one produces. MediationListener writes
 * every callback into a Recorder used here as a plain event log. requestShowDestroy runs the
 * request, show and destroy steps in order, waiting for receipt before show and for dismissal
 * before destroy.
 */
package com.privotec.publishingsdk.admob;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.privotec.publishingsdk.Recorder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom events driven as the AdMob mediation drives them: a request with the server
 * parameter, then show, then destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    private Activity mActivity;
    /**
     * Only add, has, count, events and clear are used here; none of its delegate methods are
     * called.
     */
    private Recorder mMediation = new Recorder();
    /**
     * Written by the view callback so the banner test can inspect the view it was handed.
     */
    private View mBanner;

    /** The mediation's listener. */
    private class MediationListener implements CustomEventInterstitialListener, CustomEventBannerListener {
        @Override public void onReceivedAd() { mMediation.add("onReceivedAd"); }
        /**
         * The view is stored before the event is recorded, so once waitFor sees the event, mBanner
         * is already set.
         */
        @Override public void onReceivedAd(View view) { mBanner = view; mMediation.add("onReceivedAd view"); }
        @Override public void onFailedToReceiveAd() { mMediation.add("onFailedToReceiveAd"); }
        @Override public void onClick() { mMediation.add("onClick"); }
        @Override public void onPresentScreen() { mMediation.add("onPresentScreen"); }
        @Override public void onDismissScreen() { mMediation.add("onDismissScreen"); }
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void requestShowDestroy(CustomEventInterstitial event, String serverParameter) {
        // Each call gets a fresh listener and request, with null extras.
        event.requestInterstitialAd(new MediationListener(), mActivity, "label", serverParameter, new MediationAdRequest(), null);
        waitFor("ad", () -> mMediation.has("onReceivedAd"));
        event.showInterstitial();
        waitFor("dismiss", () -> mMediation.has("onDismissScreen"));
        // Comparing the whole list also proves that no click or failure callback was made along
        // the way.
        assertEquals(List.of("onReceivedAd", "onPresentScreen", "onDismissScreen"), mMediation.events());
        // Destroyed only after dismissal, the order mediation follows.
        event.destroy();
    }

    @Test
    public void appLovinInterstitialIsReceivedShownAndDismissed() {
        requestShowDestroy(new AdMobMediationInterEvent(), "applovin-sdk-key");
    }

    @Test
    public void millennialInterstitialIsReceivedShownAndDismissed() {
        MillenialInterstitialAdaptor event = new MillenialInterstitialAdaptor();
        requestShowDestroy(event, "mm-apid");
    }

    @Test
    public void startAppInterstitialIsReceivedShownAndDismissed() {
        requestShowDestroy(new StartAppInterstitialAdaptor(), "dev;app");
    }

    @Test
    public void missingServerParameterFails() {
        // The StartApp adapter reports failure before returning, so this is asserted without
        // waiting, and a null request is enough to reach that point.
        new StartAppInterstitialAdaptor().requestInterstitialAd(new MediationListener(), mActivity, "label", "", null, null);
        assertEquals(List.of("onFailedToReceiveAd"), mMediation.events());
        // Cleared so the count below sees only the other two adapters' failures.
        mMediation.clear();
        new AdMobMediationInterEvent().requestInterstitialAd(new MediationListener(), mActivity, "label", "", null, null);
        new MillenialInterstitialAdaptor().requestInterstitialAd(new MediationListener(), mActivity, "label", "", null, null);
        // These two report their failures later, so the test polls until both have arrived.
        waitFor("failures", () -> mMediation.count("onFailedToReceiveAd") == 2);
    }

    @Test
    public void millennialBannerHandsOverItsSizedView() {
        MillenialBannerAdaptor event = new MillenialBannerAdaptor();
        event.requestBannerAd(new MediationListener(), mActivity, "label", "mm-apid", new AdSize(), new MediationAdRequest(), null);
        waitFor("banner", () -> mMediation.has("onReceivedAd view"));
        // 320 dp converted with the activity's display metrics; at density 1 this is 320 pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mActivity.getResources().getDisplayMetrics());
        assertEquals(width, mBanner.getLayoutParams().width);
        // A click on the handed-over view must reach the mediation as onClick.
        mBanner.performClick();
        waitFor("click", () -> mMediation.has("onClick"));
        event.destroy();

        // The same adaptor, reused after destroy, reports an empty server parameter as a failed
        // request.
        event.requestBannerAd(new MediationListener(), mActivity, "label", "", new AdSize(), new MediationAdRequest(), null);
        waitFor("failure", () -> mMediation.has("onFailedToReceiveAd"));
    }
}
