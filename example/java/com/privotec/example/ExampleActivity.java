/*
 * Wires the activity into the SDK and forwards Android's lifecycle to it. onCreate registers the
 * activity through the static ServiceManager setters, and only then calls start, which returns the
 * manager that every later method uses. The banners setter also gets the FrameLayout that became
 * the content view, so banners land in that layout. The SDK reports back through the delegate
 * methods, which only print. onPSDKReady is the one exception: it raises mReady, which
 * ExampleRunner polls through isReady, and it asks for a banner.
 */
package com.privotec.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.privotec.publishingsdk.core.AnalyticsDelegate;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.util.Map;

/**
 * A game's activity that hosts the SDK: it sets the delegates, starts the SDK from its
 * assets/psdk.json, forwards its lifecycle, and prints what the SDK tells it.
 */
public class ExampleActivity extends Activity implements StartupDelegate, AnalyticsDelegate, LocationMgrDelegate,
        AppshelfDelegate, BannersDelegate, RewardedAdsDelegate {

    /**
     * Set once in onCreate; every lifecycle method dereferences it, so they rely on onCreate
     * having run first.
     */
    private ServiceManager mSdk;
    /**
     * Volatile, so a write in onPSDKReady is visible to a reader on another thread calling
     * isReady.
     */
    private volatile boolean mReady;

    /**
     * ExampleRunner imports this statically, so the runner's lines and the activity's lines share
     * the "example: " prefix.
     */
    static void print(String line) {
        System.out.println("example: " + line);
    }

    /**
     * False until onPSDKReady; ExampleRunner polls it for up to 15 seconds before it tears the
     * activity down.
     */
    public boolean isReady() {
        return mReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);

        // All four delegates are registered before start is called below.
        ServiceManager.setLocationMgrDelegate(this);
        ServiceManager.setAppshelfDelegate(this);
        ServiceManager.setBannersDelegateAndLayout(layout, this);
        ServiceManager.setRewardedAdsDelegate(this);
        // The activity is passed both as the Activity and as the StartupDelegate that receives
        // onConfigurationReady and onPSDKReady.
        mSdk = ServiceManager.start(this, this, null);
        print("ServiceManager.start returned " + (mSdk != null ? "the SDK" : "null"));
        mSdk.initializeAnalyticsWithDelegate(this);
        // Tells the splash that the game has finished its own setup.
        mSdk.getSplash().appIsReady();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdk.getAppLifeCycleMgr().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume returns a value, which is printed as is.
        print("resumed as " + mSdk.getAppLifeCycleMgr().onResume());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.getAppLifeCycleMgr().onPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.getAppLifeCycleMgr().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.getAppLifeCycleMgr().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result means the SDK handled the press, so the default back handling, which would
        // finish the activity, runs only on false.
        if (!mSdk.getAppLifeCycleMgr().onBackPressed()) {
            super.onBackPressed();
        }
    }

    // StartupDelegate
    @Override public void onConfigurationReady() { print("onConfigurationReady"); }

    /** Once the SDK is ready, the game shows its banner. */
    @Override
    public void onPSDKReady() {
        print("onPSDKReady");
        // The flag is set before the banner is requested, so isReady already reports true when
        // show runs.
        mReady = true;
        mSdk.getBanners().show();
    }

    // AnalyticsDelegate
    @Override public void init(String trackingId) { print("analytics init " + trackingId); }
    @Override public void endSession() { print("analytics endSession"); }
    /**
     * timedEvent is not printed, so timed and plain events look the same in the output.
     */
    @Override public void logEvent(String event, Map<String, String> params, boolean timedEvent) {
        print("analytics " + event + " " + params);
    }
    @Override public void endLogEvent(String event, Map<String, String> params) { print("analytics end " + event); }

    // LocationMgrDelegate
    @Override public void onLocationLoaded(String location) { print("onLocationLoaded " + location); }
    /**
     * Only the location is printed; the error is dropped.
     */
    @Override public void onLocationFailed(String location, PublishingSDKErrors error) { print("onLocationFailed " + location); }
    @Override public void onShown(String location) { print("onShown " + location); }
    @Override public void onClosed(String location) { print("onClosed " + location); }

    // AppshelfDelegate
    @Override public void onPlaySound(String path) { print("onPlaySound " + path); }
    @Override public void onStartAnimationEnded() { print("onStartAnimationEnded"); }

    // BannersDelegate
    @Override public void onBannerShown() { print("onBannerShown"); }
    @Override public void onBannerFailed() { print("onBannerFailed"); }

    // RewardedAdsDelegate
    @Override public void adIsReady() { print("rewarded adIsReady"); }
    @Override public void adIsNotReady() { print("rewarded adIsNotReady"); }
    @Override public void adWillShow() { print("rewarded adWillShow"); }
    @Override public void adDidClose() { print("rewarded adDidClose"); }
    @Override public void adShouldReward() { print("rewarded adShouldReward"); }
    @Override public void adShouldNotReward() { print("rewarded adShouldNotReward"); }
}
