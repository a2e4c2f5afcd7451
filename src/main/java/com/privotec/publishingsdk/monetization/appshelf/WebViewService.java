/*
 * Controls the app shelf from the receiver side: it either opens the shelf page in WebViewActivity
 * or overlays a WebView on the calling activity's window. It then turns the page's close and
 * app-link requests into app launches, analytics events and delegate callbacks. In overlay mode,
 * the WebView's own client parses privotec links; in activity mode, the same data comes back as
 * broadcasts handled by onReceive. Most fields are static, so an instance built with the no-arg
 * constructor shares the delegates, activity, store and shelf directory stored by the instance
 * that opened the shelf. openWebViewWithUrl therefore has to run before any broadcast arrives.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class WebViewService extends BroadcastReceiver {

	private static final String TAG = WebViewService.class.getSimpleName();

	private static LocationInternalDelegate mDelegate = null;
	private static AppshelfDelegate mAppshelfdelegate = null;
	/**
	 * Unlike most fields, this one belongs to the instance, so only the instance whose key
	 * listener fired reports true.
	 */
	private boolean mClosedByBackButton = false;

	/**
	 * Holds the launch intent of the activity path. closeWebView acts only when this is null, and
	 * closeByHtml clears it first.
	 */
	private static Intent mIntent = null;

	private ViewGroup mMainLayer = null;
	private WebView mWebView = null;
	private static String mAppshelfDir = null;

	private static Activity mActivity = null;
	private static String mStore = null;

	public WebViewService() {
		super();
	}

	public WebViewService(LocationInternalDelegate delegate, AppshelfDelegate appshelfdelegate) {
		mDelegate = delegate;
		mClosedByBackButton = false;
		mAppshelfdelegate = appshelfdelegate;
	}

	public void openWebViewWithUrl(String url, Activity activity, String store, boolean onNewActivity) {
		mStore = store;
		mActivity = activity;

		mAppshelfDir = url.substring("file://".length(), url.lastIndexOf("/"));

		if (onNewActivity) {
			startAppShelfOnNewActivity(url, activity);
		} else {
			startAppShelf(url, activity);
		}
		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null, true);
	}

	private void startAppShelfOnNewActivity(String url, Activity activity) {
		mIntent = new Intent(activity, WebViewActivity.class);
		String formattedUrl = formatAppShelfUrl(url, activity);

		mIntent.putExtra(WebViewActivity.EXTRA_URL, formattedUrl);

		mAppshelfDir = url.substring("file://".length(), url.lastIndexOf("/"));
		mIntent.putExtra(WebViewActivity.EXTRA_APP_SHELF_DIR, mAppshelfDir);
		// SINGLE_TOP makes a repeat start reach onNewIntent of the running activity rather than
		// stacking a second one.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activity.startActivityForResult(mIntent, WebViewActivity.APPSHELF_ACTIVITY_INTENT_REQUESTCODE);
	}

	private void startAppShelf(String url, Activity activity) {
		mWebView = new WebView(activity);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// The WebView is added to the decor view's root, so it covers the whole window rather than
		// a content layout.
		mMainLayer =  (ViewGroup) activity.getWindow().getDecorView().getRootView();

		if(mMainLayer != null) {

			mMainLayer.addView(mWebView);

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
							String soundFile = map.get("soundFile");
							// A missing or empty soundFile is ignored. Otherwise the delegate gets
							// the shelf directory plus the file name, for example
							// /data/shelf/tap.mp3.
							if (soundFile != null && soundFile.length() != 0 && mAppshelfdelegate != null) {
								mAppshelfdelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
							}
						} else if (url.startsWith("privotec://startAnimationEnded")) {
							if (mAppshelfdelegate != null) {
								mAppshelfdelegate.onStartAnimationEnded();
							}
						} else {
							Log.d(TAG, "unknown url: " + url);
						}
						return true;
					}
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (mDelegate != null) {
						// Runs on every page finish, so each load reports onShown with null
						// arguments.
						mDelegate.onShown(null, null);
					}
					super.onPageFinished(view, url);
				}
			});

			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reached only while the overlay WebView holds focus, which requestFocus below
					// gives it. Back-key events are consumed so the overlay can close itself.
					if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
						closeByBackPress();
						return true;
					} else {
						return false;
					}
				}
			});

			// The screen size is appended only here, after the client and key listener are in
			// place.
			url = formatAppShelfUrl(url, activity);

			mWebView.loadUrl(url);

			mWebView.requestFocus();
		}
	}

	private String formatAppShelfUrl(String url, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		StringBuilder uri = new StringBuilder(url);
		// Sizes are in dp: 1080x1920 pixels at density 3.0 give ?width=360&height=640, followed by
		// the SDK version pair. Starting with '?' assumes url has no query yet.
		uri.append("?width=").append((int) (metrics.widthPixels / metrics.density)).append("&height=")
				.append((int) (metrics.heightPixels / metrics.density)).append("&").append(ServiceManager.PSDK_VERSION_KEY)
				.append("=").append(ServiceManager.PSDK_VERSION_VALUE);

		return uri.toString();
	}

	private void closeByHtml(Map<String, String> map) {
		// Clearing mIntent first lets closeWebView run even when the shelf came through the
		// activity path, so the delegate still receives onClosed.
		mIntent = null;

		closeWebView();

		String close = map.get("close");
		String scroll = map.get("scroll");
		String skinType = map.get("skinType");

		// Any close value, even an empty one, counts as a plain close. Without a close value, the
		// link opens an app through mStore and mActivity, and both the open and the close are
		// logged.
		if (close != null) {
			ServiceManager.instance().getAnalytics().endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
			logAppShelfClose(scroll, skinType);
		} else {
			String id = map.get("id");
			String link = map.get("link");
			String appName = map.get("appName");
			String appNumber = map.get("appNumber");
			String totalAppCount = map.get("totalAppsCount");
			String promoBoxType = map.get("promoBoxType");

			Log.d(TAG, "onReceive appShelf link id: " + id + ", link: " + link + ", appName: " + appName + ", appNumber: " 
			+ appNumber + ", scroll: " + scroll);

			AppLauncher launcher = new AppLauncher();
			launcher.OpenAppImpl(mStore, id, link, mActivity);

			ServiceManager.instance().getAnalytics().endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
			logAppOpen(appName, appNumber, totalAppCount, promoBoxType, skinType);
			logAppShelfClose(scroll, skinType);
		}
	}

	private void closeByBackPress() {
		mClosedByBackButton = true;

		ServiceManager.instance().getAnalytics().endLogEvent(Analytics.ANALYTICS_APPSHELF_EVENT_USAGE, null);
		// Back-key closes carry no scroll or skin data, so both are logged as unknown.
		logAppShelfClose("unknown", "unknown");
		closeWebView();
	}

	public boolean isClosedByBackButton() {
		return mClosedByBackButton;
	}

	public void closeWebView() {
		// mActivity must already be set by openWebViewWithUrl. runOnUiThread runs the task at once
		// if called on the UI thread.
		if (mIntent == null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeWebViewOnUiThread();
				}
			});
		}
	}

	public void closeWebViewOnUiThread() {
		// mWebView is null in the activity path, where only the delegate callback applies.
		if (mWebView != null) {
			// Blanking the page, clearing cache and history, and removing the key listener happen
			// before removal, so the detached view keeps no page state or key handling.
			mWebView.loadUrl("about:blank");
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.setOnKeyListener(null);
			mWebView.setFocusable(false);
			mMainLayer.removeView(mWebView);
			mWebView = null;
		}
		if (mDelegate != null) {
			mDelegate.onClosed(null, null);
			// Nulling the delegate makes onClosed fire at most once for each delegate passed to
			// the constructor.
			mDelegate = null;
		}
	}

	private void logAppOpen(String appName, String appNumber, String totalappsCount, String promoType, String skinType) {
		Map<String, String> params = new HashMap<String, String>(2);

		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_APP_NAME, appName);
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_APP_NUMBER, appNumber);
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_TOTAL_APPS_COUNT, totalappsCount);
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_OPEN_PROMO_BOX_TYPE, promoType);
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE, skinType);

		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_OPEN, params, false);
	}

	private void logAppShelfClose(String scroll, String skinType) {
		Map<String, String> params = new HashMap<String, String>(1);

		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_CLOSED_SCROLL, scroll);
		params.put(Analytics.ANALYTICS_APPSHELF_PARAM_APPSHELF_SKIN_TYPE, skinType);

		ServiceManager.instance().getAnalytics().logEvent(Analytics.ANALYTICS_APPSHELF_EVENT_CLOSED, params, false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// ACTION_APPSHELF_SHOW, sent from the activity's onResume, is ignored. The comparisons
		// expect getAction() to be non-null.
		if (intent.getAction().compareTo(WebViewActivity.ACTION_APPSHELF_SHOW) == 0) { // do nothing
		} else if (intent.getAction().compareTo(WebViewActivity.ACTION_APPSHELF_PLAY_SOUND) == 0) {
			String soundFile = intent.getExtras().getString("soundFile");
			if (soundFile != null && soundFile.length() != 0 && mAppshelfdelegate != null) {
				mAppshelfdelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
			}
		} else if (intent.getAction().compareTo(WebViewActivity.ACTION_APPSHELF_START_ANIMATION_ENDED) == 0) {
			if (mAppshelfdelegate != null) {
				mAppshelfdelegate.onStartAnimationEnded();
			}
		} else {
			// Every other action, including ACTION_APPSHELF_LINK, is treated as a link event.
			// processId must be present and numeric, or parseInt throws.
			Bundle bundle = intent.getExtras();
			int pid = Integer.parseInt(bundle.getString("processId"));
			// Broadcasts from another process are dropped, so only an activity in this process can
			// close this shelf.
			if (pid == android.os.Process.myPid()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("close", bundle.getString("close"));
				map.put("skinType", bundle.getString("skinType"));
				map.put("scroll", bundle.getString("scroll"));
				map.put("id", bundle.getString("id"));
				map.put("link", bundle.getString("link"));
				map.put("appName", bundle.getString("appName"));
				map.put("appNumber", bundle.getString("appNumber"));
				map.put("totalAppsCount", bundle.getString("totalAppsCount"));
				map.put("promoBoxType", bundle.getString("promoBoxType"));

				closeByHtml(map);
			}
		}
	}

}
