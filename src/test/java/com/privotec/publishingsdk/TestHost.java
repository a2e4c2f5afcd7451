package com.privotec.publishingsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.StartupDelegate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the tests do as a host: reset the SDK's process-wide state, start it from JSON text on a
 * worker thread while the main looper runs, and wait for what the SDK does on its own threads.
 */
public final class TestHost {

    private TestHost() {
    }

    /** ServiceManager keeps its instance and the host's delegates in static fields. */
    public static void resetServiceManager() {
        for (String name : new String[]{"mServiceManager", "mBannersDelegate", "mAppshelfDelegate", "mBannersLayout",
                "mRewardedAdsDelegate", "mSocialGameDelegate", "mLocationMgrDelegate"}) {
            try {
                Field field = ServiceManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper, its clock going on by 10 ms a turn, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the main looper running for a while, for what must not happen. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /**
     * unityStart as a game engine calls it, from a thread other than the UI thread. An exception
     * thrown by the start on the UI thread comes out of here.
     */
    public static ServiceManager unityStart(String config, Activity activity, String language, StartupDelegate delegate) {
        AtomicReference<ServiceManager> result = new AtomicReference<>();
        Thread caller = new Thread(() -> result.set(ServiceManager.unityStart(config, activity, language, delegate)));
        caller.setDaemon(true);
        caller.start();
        waitFor("unityStart", () -> !caller.isAlive());
        return result.get();
    }

    /** Writes the configuration that the back end stand-in serves for this app. */
    public static void writeConfiguration(File dataDir, String configuration) throws IOException {
        writeFile(new File(dataDir, "configuration/com.privotec.rewardedads.json"), configuration);
    }

    public static void writeFile(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
