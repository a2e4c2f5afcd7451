/*
 * Shows a sequence of image splash screens over the activity's content view and removes them once
 * the sequence has ended and the app has called appIsReady. show() resets the index, draws the
 * first image and starts a thread that waits on this object's monitor for appIsReady, then on
 * mSplashIsDoneSync for removeSplash's notify. When both waits end, the thread posts to
 * mRemoveSplashHandler. The view is then removed and the lifecycle manager told on the handler's
 * thread. showSplash loads and rotates each image, then uses the Timer to post back to
 * mShowSplashHandler after that image's delay, while onResume with RESTART_APP reruns the whole
 * sequence through mShowHandler.
 */
package com.privotec.publishingsdk.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.services.Splash;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The handlers are anonymous inner classes bound to the Looper of the thread that constructs this
 * object.
 */
@SuppressLint("HandlerLeak")
public class SplashImpl extends AppLifeCycleDelegate implements Splash {
    /**
     * Monitor for the handshake between removeSplash and the waiting thread started in show.
     */
    private Object mSplashIsDoneSync = new Object();
    /**
     * Each pair holds an image path and how long in milliseconds it stays before the next one is
     * shown.
     */
    private List<Pair<String, Long>> mSplashScreens;
    private String mOrientation;

    private AppLifeCycleMgr mAppLifeCycleMgr;
    private static final String TAG = SplashImpl.class.getSimpleName();

    /**
     * Receives messages from the Timer thread, so each next image is drawn on this handler's
     * thread.
     */
    public Handler mShowSplashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mShowSplashHandler splash");
            showSplash();
        }
    };
    public Handler mShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mShowHandler splash ");
            show();
        }
    };

    /**
     * Runs once both waits in show have ended; resetting the flag makes a later restart wait for
     * its own sequence again.
     */
    public Handler mRemoveSplashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mRemoveSplashHandler splash ");
            removeSplash();
            mAppLifeCycleMgr.onSplashScreenDone();
            mSplashIsDone = false ;
        }
    };
    private Activity mActivity;
    private int mCurrentDisplayImageIndex;
    private ViewGroup mLayout;
    private ImageView mSplashView;
    private Timer mTimer;
    /**
     * Read and written under this object's monitor in appIsReady and in the thread started by
     * show.
     */
    private boolean mAppIsReady = false;

    private boolean mSplashIsDone = false;

    /**
     * Registering with the manager is what delivers onResume here; mLayout is the content frame
     * the splash view is added to.
     */
    public SplashImpl(Activity activity, AppLifeCycleMgr mgr, String orientation) {
        mActivity = activity;
        mTimer = new Timer();
        mOrientation = orientation ;
		mLayout = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mAppLifeCycleMgr = mgr;
        mAppLifeCycleMgr.register(this);
    }

    // ------------------- IMPL -----------------
    private void setSplashScreens(List<Pair<String, Long>> splashScreens) {
        mSplashScreens = splashScreens;
    }

    private void show(){
        mCurrentDisplayImageIndex = 0;
        showSplash();
        calcTotalSplashTime();
        new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (SplashImpl.this) {
                        // The flag check avoids waiting forever when appIsReady already ran, since
                        // its notify would have been lost.
                        if (mAppIsReady == false) {
                            SplashImpl.this.wait();
                        }
                    }
                    Log.d(TAG, "waiting for splashes!");
                    synchronized (mSplashIsDoneSync) {
                        // If the sequence ended before the app was ready, removeSplash was never
                        // called, so this wait is skipped. Removal then happens from here.
                        if (mSplashIsDone == false) {
                            mSplashIsDoneSync.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // On interruption the removal is still posted below.
                    Log.e(TAG, "Wait for appIsReady, InterruptedException: " + e.getMessage());
                }
                Log.d(TAG, "closing splashes !");
                // call the splash close on the main thread
                mRemoveSplashHandler.obtainMessage(1).sendToTarget();

            }

        }).start();
    }

    private long calcTotalSplashTime() {
        long totalSplashTime = 0;
        // Sums every delay, e.g. (a, 1500) and (b, 2000) give 3500; an empty list gives 0.
        for (int i = 0; i < mSplashScreens.size(); i++) {
            Pair<String, Long> pair = mSplashScreens.get(i);
            totalSplashTime += pair.second;
        }
        return totalSplashTime;
    }

    private void showSplash() {
        // Past the last image: removal happens here only if the app is ready, otherwise the thread
        // in show posts it after appIsReady.
        if (mCurrentDisplayImageIndex >= mSplashScreens.size()) {
            mSplashIsDone = true;
            if (mAppIsReady) {
                removeSplash();
            }
        } else {
            Pair<String, Long> pair = mSplashScreens.get(mCurrentDisplayImageIndex);
            String path = pair.first;
            long minTime = pair.second;
            InputStream ims;

            try {

                // One view is created and reused for every image until removeSplash clears it.
                if (mSplashView == null) {
                    mSplashView = new ImageView(mActivity);
                    mLayout.addView(mSplashView);
                    mLayout.bringChildToFront(mSplashView);
                }
                mSplashView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);
                mSplashView.setAdjustViewBounds(false);
                ims = readImageFromFile(path);
                Bitmap bmpOriginal = BitmapFactory.decodeStream(ims);
                ims.close();
                mActivity.getResources().getDisplayMetrics();
                // Create a texture big enough to contain
                // the 90 degrees rotated image
                Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getHeight(),
                        bmpOriginal.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bmResult);
                tempCanvas.rotate(-90, bmpOriginal.getWidth() / 2,
                        bmpOriginal.getHeight() / 2);
                // The offset (height - width) / 2 on both axes centers the rotated image in the
                // swapped-size bitmap; a 1080x1920 image gives a 1920x1080 bitmap drawn at offset
                // 420.
                tempCanvas.drawBitmap(bmpOriginal, (bmpOriginal.getHeight()-bmpOriginal.getWidth())/2, (bmpOriginal.getHeight()-bmpOriginal.getWidth())/2, null);
                mSplashView.setImageBitmap(bmResult);

            } catch (IOException ex) {
                // The image is skipped; the sequence goes on below.
                ex.printStackTrace();
            }
            // The index advances even when loading failed, so a missing image still delays the
            // sequence by its time.
            mCurrentDisplayImageIndex++;
            Log.d(TAG, "next splash in: " + minTime);
            // The task only posts a message, keeping view changes off the Timer's own thread.
            mTimer.schedule(new TimerTask() {
                                public void run() {
                                    mShowSplashHandler.obtainMessage(1).sendToTarget();
                                }
                            },
                    minTime //Next splash shown after this period of time
            );
        }
    }
		
	/**
	 * Tries the app's assets first, then treats the path as a file system path; a failure to open
	 * the file is logged and rethrown to showSplash.
	 */
	private InputStream readImageFromFile(String path) throws IOException {
		InputStream ims = null;
		try {
			ims = mActivity.getAssets().open(path);
			if (ims != null)
				return ims;
		} catch (IOException e) {
		}

		if (ims == null) {
			try {
				ims = new BufferedInputStream(new FileInputStream(path));
			} catch (IOException ex) {
				Log.d(TAG, "showSplash exception on FileInputStream for path:" + path);
				throw ex;
			}
			if (ims != null)
				return ims;
		}
		Log.e(TAG, "showSplash didn't find file " + path);

		return null;
	}

    /**
     * The view check lets this run more than once; notify wakes the thread in show if it is
     * waiting for the sequence to end.
     */
    private void removeSplash() {
        if (mSplashView != null) {
            mLayout.removeView(mSplashView);
            mSplashView = null;
        }
        synchronized (mSplashIsDoneSync) {
            mSplashIsDoneSync.notify();
        }
    }

    // ----------------- Public -----------------

    @Override
    public void appIsReady() {
        // Setting the flag under the same monitor the waiting thread checks means that thread
        // either sees true or is already waiting and receives the notify.
        synchronized (this) {
            Log.d(TAG, "appIsReady splash ");
            notify();
            mAppIsReady = true;
        }
    }

    // ---------------- AppLifeCycleDelegate -------------------


    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {

        // Only a full app restart reruns the sequence; show runs on mShowHandler's thread.
        if (resumeState == AppLifeCycleResumeState.RESTART_APP) {
            Log.d(TAG, "onResume splash restart app");
            mCurrentDisplayImageIndex = 0;
            mShowHandler.obtainMessage(1).sendToTarget();
        }

    }

    @Override
    public void onPaused() {

    }


}
