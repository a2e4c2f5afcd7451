package com.privotec.example;

import static com.privotec.example.ExampleActivity.print;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.di.DI;
import com.privotec.publishingsdk.admob.StartAppInterstitialAdaptor;

import backend.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example under Robolectric, the host here: the back end stand-in on the port reserved
 * for the run (the one in the example's psdk.json), the example activity until the SDK is ready
 * and its services have reported, then the game shell and an AdMob custom event.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /** Runs the main looper until the condition holds or the time is up. */
    private static void run(long millis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void run() {
        BackendServer server = new BackendServer(new File("example/server"));
        print("back end stand-in on https://localhost:" + server.start(Integer.getInteger("example.port")));

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        run(15000, controller.get()::isReady);
        run(2000, () -> false);
        controller.pause().stop().destroy();

        // the game shell: its native side, its injector, Chartboost through it
        System.loadLibrary("actionutils");
        DI.init(controller.get());
        ChartboostServiceImpl chartboost = DI.getRootInjector().getInstance(ChartboostServiceImpl.class);
        chartboost.initialized(controller.get(), "game-chartboost-id", "game-chartboost-signature");
        chartboost.cacheInterstitial("Level");
        run(500, () -> false);

        // an AdMob custom event, requested as the mediation would
        new StartAppInterstitialAdaptor().requestInterstitialAd(new CustomEventInterstitialListener() {
            @Override public void onReceivedAd() { print("custom event onReceivedAd"); }
            @Override public void onFailedToReceiveAd() { print("custom event onFailedToReceiveAd"); }
            @Override public void onPresentScreen() { print("custom event onPresentScreen"); }
            @Override public void onDismissScreen() { print("custom event onDismissScreen"); }
        }, controller.get(), "example", "example-dev;example-app", new MediationAdRequest(), null);
        run(500, () -> false);
        server.stop();
    }
}
