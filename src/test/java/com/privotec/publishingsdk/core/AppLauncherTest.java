/*
 * Checks how AppLauncher.OpenAppImpl picks what to open for another app. It opens the app itself
 * when a launchable activity of that package is known, otherwise the given link, and otherwise the
 * store page of the named store. Each test calls it on a Robolectric activity and reads back the
 * next intent recorded by the application's shadow, so a call that opens nothing leaves that queue
 * empty.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    private Activity mActivity;
    private AppLauncher mLauncher = new AppLauncher();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pops the next started intent from the shadow's queue. It returns null when nothing was
     * started since the last pop.
     */
    private Intent opened() {
        return shadowOf(mActivity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void installedAppIsLaunched() {
        ComponentName game = new ComponentName("com.other.game", "com.other.game.MainActivity");
        // The activity and its MAIN/LAUNCHER filter together make the package resolve to a launch
        // intent, as an installed app would.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(game, launcher);

        mLauncher.OpenAppImpl("google", "com.other.game", "other.example.com", mActivity);
        Intent intent = opened();
        assertEquals(game, intent.getComponent());
        // Masking keeps only the new-task bit, so other flags the launcher adds do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void linkOpensWhenTheAppIsNotInstalled() {
        mLauncher.OpenAppImpl("google", "com.other.game", "other.example.com/get", mActivity);
        assertEquals(Uri.parse("http://other.example.com/get"), opened().getData());
        mLauncher.OpenAppImpl("google", "com.other.game", "http://other.example.com/get", mActivity);
        assertEquals(Uri.parse("http://other.example.com/get"), opened().getData());
        mLauncher.OpenAppImpl("google", "com.other.game", "https://promo.example/a", mActivity);
        assertEquals(Uri.parse("https://promo.example/a"), opened().getData());
    }

    @Test
    public void storePageOpensWithoutALink() {
        // An empty link and a null link both fall back to the store page. For google that is the
        // Play details URL with the package as id; for amazon it is the Amazon download URL with
        // the package as p.
        mLauncher.OpenAppImpl("google", "com.other.game", "", mActivity);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.other.game"), opened().getData());
        mLauncher.OpenAppImpl("amazon", "com.other.game", null, mActivity);
        Intent intent = opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.other.game"), intent.getData());
    }

    @Test
    public void unknownStoreOpensNothing() {
        // A store other than google or amazon starts no activity when there is no link.
        mLauncher.OpenAppImpl("samsung", "com.other.game", null, mActivity);
        assertNull(opened());
    }
}
