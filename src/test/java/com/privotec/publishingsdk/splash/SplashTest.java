/*
 * Robolectric tests of the splash screen, which the SDK adds as an ImageView to the activity's
 * content view. Each test gets a fresh ServiceManager and activity, starts the SDK through
 * TestHost.unityStart with a global section and a list of splash images, and resumes it. Tests
 * then poll the content view for the shown bitmap's width and the Recorder for onPSDKReady. They
 * check that images follow in order, that the splash stays until appIsReady and that it is removed
 * afterwards.
 */
package com.privotec.publishingsdk.splash;

import static com.privotec.publishingsdk.TestHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privotec.publishingsdk.Recorder;
import com.privotec.publishingsdk.TestHost;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public TemporaryFolder mFiles = new TemporaryFolder();
    private Activity mActivity;
    /**
     * One test replaces this with its own Recorder before calling start, which hands over whatever
     * mHost holds at that moment.
     */
    private Recorder mHost = new Recorder();
    /** Widths of the images shown, in order; each is shown turned by 90 degrees. */
    private List<Integer> mShownWidths = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.resetServiceManager();
        // setup() runs the activity through create, start and resume, so its content view exists
        // for the splash to attach to.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the SDK with the splash images, extra global settings after a comma in global. */
    private ServiceManager start(String global, String images) {
        // For global ', "restartTime": 0' and images '[]', the text ends '"orientation":
        // "portrait", "restartTime": 0}, "splash": {"enabled": "yes", "images": []}}'.
        ServiceManager sdk = TestHost.unityStart("{\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"portrait\""
                + global + "}, \"splash\": {\"enabled\": \"yes\", \"images\": " + images + "}}", mActivity, null, mHost);
        sdk.getAppLifeCycleMgr().onResume();
        return sdk;
    }

    /**
     * The first ImageView child of the content view is taken as the splash; null means the splash
     * has been removed.
     */
    private ImageView splashView() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the looper until the splash shows an image of that width. */
    private void waitForImage(int width) {
        waitFor("image " + width, () -> {
            ImageView view = splashView();
            return view != null && view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void imagesShowInTurnAndTheSplashWaitsForTheApp() throws Exception {
        File image = mFiles.newFile("second.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // This 40 by 20 bitmap is later waited for at width 20, its height, because images are
            // shown turned by 90 degrees.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // mintime is given once as a string and once as a number, and the third entry has none.
        ServiceManager sdk = start("", "[{\"imagepath\": \"Default.png\", \"mintime\": \"500\"},"
                + " {\"imagepath\": \"" + image.getAbsolutePath() + "\", \"mintime\": 500}, {\"imagepath\": \"skipped.png\"}]");
        waitForImage(32);
        waitForImage(20);
        // A further second without appIsReady must leave the splash up and onPSDKReady unsent.
        TestHost.runFor(1000);
        assertTrue("the splash stays until the app is ready", splashView() != null);
        assertFalse(mHost.has("onPSDKReady"));

        // appIsReady lets the splash finish: onPSDKReady arrives and the ImageView is gone.
        sdk.getSplash().appIsReady();
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));
        assertNull(splashView());
    }

    @Test
    public void withoutUsableImagesTheDefaultShowsForASecond() {
        ServiceManager sdk = start("", "[]");
        sdk.getSplash().appIsReady();
        waitForImage(32);
        // Timing starts when the poll first sees the image, which is at or after it appeared, so
        // 900 rather than a full second leaves slack.
        long shown = System.currentTimeMillis();
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));
        assertTrue(System.currentTimeMillis() - shown >= 900);
        assertNull(splashView());
    }

    @Test
    public void missingImageIsSkippedAndTheSequenceGoesOn() {
        // The first path does not exist; the test expects the splash to go on to the second image
        // and still finish.
        ServiceManager sdk = start("", "[{\"imagepath\": \"/no/such/image.png\", \"mintime\": \"100\"},"
                + " {\"imagepath\": \"Default.png\", \"mintime\": \"100\"}]");
        sdk.getSplash().appIsReady();
        waitForImage(32);
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));
        assertNull(splashView());
    }

    @Test
    public void splashDoneBeforeTheStartupWaitsIsWaitedForAtTheNextRestart() throws InterruptedException {
        // The Recorder below blocks inside onConfigurationReady until hostBusy is counted down.
        CountDownLatch hostBusy = new CountDownLatch(1);
        mHost = new Recorder() {
            @Override
            public void onConfigurationReady() {
                super.onConfigurationReady();
                try {
                    hostBusy.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        ServiceManager sdk = start(", \"sessionTime\": 0, \"restartTime\": 0", "[{\"imagepath\": \"Default.png\", \"mintime\": \"1000\"}]");
        sdk.getSplash().appIsReady();
        AppLifeCycleMgr mgr = sdk.getAppLifeCycleMgr();
        // the splash ends while the host is still busy with onConfigurationReady
        waitFor("splash done", () -> ShadowLog.getLogsForTag("SplashImpl").stream().anyMatch(l -> l.msg.startsWith("mRemoveSplashHandler")));
        hostBusy.countDown();
        // onPSDKReady must still come once the host is released, even though the splash ended
        // first.
        waitFor("onPSDKReady", () -> mHost.has("onPSDKReady"));

        mgr.onPaused();
        // Thread.sleep lets real time pass between pause and resume, with sessionTime and
        // restartTime set to 0 above.
        Thread.sleep(1100);
        mgr.onResume();
        // The resume must bring a second onPSDKReady, and a null view shows that the second splash
        // was removed too.
        waitFor("second onPSDKReady", () -> mHost.count("onPSDKReady") == 2);
        assertNull("the second splash was waited for", splashView());
    }
}
