/*
 * Full-screen activity that shows an app shelf page in a transparent WebView and passes what the
 * page asks for to the receiver in the same package. The page URL arrives in EXTRA_URL and is
 * loaded at the first window focus. Links with the privotec scheme are parsed into key/value maps
 * and routed to one of three actions: closing, playing a sound, or reporting the end of the start
 * animation. Each event leaves as a package-scoped broadcast that carries the sender's process id.
 * Closing by page link, back key or close intent finishes the activity after a short delay and
 * releases the shared media player.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class WebViewActivity extends Activity {
	private static final String TAG = WebViewActivity.class.getSimpleName();

	private WebView mWebView = null;
	/**
	 * Static, so one player is shared by every instance. playSound and finishActivity release it
	 * before replacing or dropping it.
	 */
	static private MediaPlayer mMediaPlayer;
	private static String mAppshelfDir;
	/**
	 * Set once a close has been requested. From then on the WebViewClient swallows every
	 * navigation until the delayed finish runs.
	 */
	private boolean mDone = false;
	private boolean mLoaded = false;

	public static final int APPSHELF_ACTIVITY_INTENT_REQUESTCODE = 100;
	public static final String ACTION_APPSHELF_LINK = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_LINK";
	public static final String ACTION_APPSHELF_SHOW = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_SHOW";
	public static final String ACTION_APPSHELF_PLAY_SOUND = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_PLAY_SOUND";
	public static final String ACTION_APPSHELF_START_ANIMATION_ENDED = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_START_ANIMATION_ENDED";

	public static final String EXTRA_URL = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.url";
	public static final String EXTRA_CLOSE = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.close";
	public static final String EXTRA_APP_SHELF_DIR = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.appShelfDir";
	public static final String EXTRA_APP_SHELF_DELEGATE = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.appShelfDelegate";
	public static final String EXTRA_APP_LINK = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.applink";

	public static final int APPSHELF_RESULT_CLOSE_BY_BACK_BUTTON = 1;
	public static final int APPSHELF_RESULT_CLOSE_BY_CLOSE_BUTTON = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The action passed to the constructor is overwritten by setAction, so receivers see
		// ACTION_APPSHELF_SHOW. WebViewService's onReceive does nothing for that action.
		Intent intent = new Intent("AppShelfLinkIntent");
		intent.setAction(ACTION_APPSHELF_SHOW);
		intent.putExtra("appShelf", "shown");
		sendBroadcastToService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The launcher sets FLAG_ACTIVITY_SINGLE_TOP, so a repeat start that carries EXTRA_CLOSE
		// arrives here instead of creating a new instance.
		if (intent.getBooleanExtra(EXTRA_CLOSE, false)) {
			stopWebView();
		}
	}

	/**
	 * Posts the finish to the current thread's looper 200 ms later. Unlike
	 * finishActivityWithDelay, it does not set mDone.
	 */
	public void stopWebView() {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity();
			}
		}, 200);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The page is loaded once, at the first focus; a later focus change keeps it.
		if (!hasFocus || mLoaded) {
			return;
		}
		mLoaded = true;

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// Assumes the launch intent carries extras, because getExtras() returns null when it has
		// none.
		String url = getIntent().getExtras().getString(EXTRA_URL);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mDone) {
					return true;
				}
				if (url.startsWith("file://")) {
					mAppshelfDir = url.substring("file://".length(), url.lastIndexOf("/"));
				}

				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if (scheme.compareTo("privotec") == 0) {
					Map<String, String> map = new HashMap<String, String>();
					String[] urlSplit = url.split("\\?");
					if (urlSplit.length > 1) {
						String[] split = urlSplit[1].split("&");
						for (String pair : split) {
							String[] keyValue = pair.split("=");
							try {
								String key = URLDecoder.decode(keyValue[0], "UTF-8");
								String value = "";
								if (keyValue.length > 1) {
									value = URLDecoder.decode(keyValue[1], "UTF-8");
								}
								map.put(key, value);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					if (url.startsWith("privotec://appshelf")) {
						closeByHtml(map);
					} else if (url.startsWith("privotec://playSound")) {
						playSound(map);
					} else if (url.startsWith("privotec://startAnimationEnded")) {
						startAnimationEndedEvent();
					} else {
						Log.d(TAG, "unknown url: " + url);
					}
					// Every privotec link is consumed, including unknown ones. Other schemes
					// return false, so the WebView loads them itself.
					return true;
				}
				return false;
			}
		});

		mWebView.loadUrl(url);
	}

	void playSound(Map<String, String> map) {
		String appShelfDir = getIntent().getExtras().getString(EXTRA_APP_SHELF_DIR);
		String soundFile = map.get("soundFile");
		String url = "file://" + appShelfDir + "/" + soundFile;
		Uri uri = Uri.parse(url);

		// Releasing the previous player first means a new sound cuts off one that is still
		// playing.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = MediaPlayer.create(this, uri);
		// create() returns null when the sound file can't be loaded
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	void startAnimationEndedEvent() {
		Intent intent = new Intent("AppShelfLinkIntent");
		intent.setAction(ACTION_APPSHELF_START_ANIMATION_ENDED);
		sendBroadcastToService(intent);
	}

	void finishActivityWithDelay(long timeInMilliSec) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishActivity();
			}
		}, timeInMilliSec);

		// mDone is set right after scheduling, so page navigation stays blocked for the whole
		// delay.
		mDone = true;
	}

	void finishActivity() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		finish();
	}

	void closeByHtml(Map<String, String> map) {
		Intent intent = new Intent("AppShelfLinkIntent");
		intent.setAction(ACTION_APPSHELF_LINK);
		// Values absent from the link become null extras. The receiver rebuilds the same map from
		// these keys.
		intent.putExtra("close", map.get("close"));
		intent.putExtra("scroll", map.get("scroll"));
		intent.putExtra("skinType", map.get("skinType"));
		intent.putExtra("id", map.get("id"));
		intent.putExtra("link", map.get("link"));
		intent.putExtra("appName", map.get("appName"));
		intent.putExtra("appNumber", map.get("appNumber"));
		intent.putExtra("totalAppsCount", map.get("totalAppsCount"));
		intent.putExtra("promoBoxType", map.get("promoBoxType"));

		sendBroadcastToService(intent);

		// The result is set before finishing, so the caller's onActivityResult receives the
		// close-button code.
		setResult(APPSHELF_RESULT_CLOSE_BY_CLOSE_BUTTON);
		finishActivityWithDelay(300);
	}

	@Override
	public void onBackPressed() {
		forceAppshelfClose(APPSHELF_RESULT_CLOSE_BY_BACK_BUTTON);
	}

	private void forceAppshelfClose(int result) {
		Intent intent = new Intent("AppShelfLinkIntent");
		// The hard-coded close=yes sends the receiver down its close branch. skinType and the app
		// fields stay unset.
		intent.putExtra("close", "yes");
		intent.putExtra("scroll", "no");

		setResult(result);

		intent.setAction(ACTION_APPSHELF_LINK);
		sendBroadcastToService(intent);
		finishActivityWithDelay(300);
	}

	private void sendBroadcastToService(Intent intent) {
		// The pid lets the receiver ignore broadcasts from other processes, and setPackage limits
		// delivery to this app's package.
		intent.putExtra("processId", Integer.toString(android.os.Process.myPid()));
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
