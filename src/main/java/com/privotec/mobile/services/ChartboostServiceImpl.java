/*
 * Bridges the Chartboost SDK to native code through ActionUtilsWrapperJni, per named location.
 * initialized starts the SDK with the app credentials and installs a delegate that forwards
 * interstitial events to native code. The delegate also records in userDataService whether the
 * "Startup" more-apps page is cached. The lifecycle methods forward to the SDK only after
 * initialized has stored an activity. When the SDK has nothing to do, showInterstitial and
 * cacheInterstitial answer on a Timer thread after 10 ms. mShown tracks a visible interstitial so
 * close consumes back presses only then.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Timer;
import java.util.TimerTask;

@Singleton
public class ChartboostServiceImpl {

	private static final String TAG = ChartboostServiceImpl.class
			.getSimpleName();
	private Activity mMainActivity;

	@Inject
	protected UserDataService userDataService = null;

	ActionUtilsWrapperJni mActionUtilsWrapperJni = new ActionUtilsWrapperJni();

	/**
	 * Set by showInterstitial; cleared on click or close, and on dismissal only when no
	 * interstitial remains cached for that location.
	 */
	private boolean mShown;

	public void onCreate() {

	}

	/**
	 * Returns without effect if either credential is null or empty; mMainActivity then stays null
	 * and onStart, onStop and onDestroy do nothing.
	 */
	public void initialized(Activity mainActivity, String appId,
			String appSignature) {
		if (appId == null || appSignature == null || appId.isEmpty()
				|| appSignature.isEmpty()) {
			return;
		}

		mShown = false;
		mMainActivity = mainActivity;
		Chartboost.startWithAppId(mainActivity, appId, appSignature);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(new ChartboostDelegate() {

			@Override
			public boolean shouldRequestInterstitial(String location) {
				Log.v(TAG, "shouldRequestInterstitial, location:" + location
						+ ", default: "
						+ super.shouldRequestInterstitial(location));
				// Requests are always allowed; the superclass default is only logged.
				return true;
			}

			@Override
			public void didCacheInterstitial(String location) {
				Log.v(TAG, "didCacheInterstitial, location:" + location);
				mActionUtilsWrapperJni.onChartboostCached(location);
			}

			@Override
			public boolean shouldDisplayInterstitial(String location) {
				Log.v(TAG, "shouldDisplayInterstitial, location:" + location);
				// Native code decides whether the cached interstitial is displayed, and its
				// boolean is returned to the SDK.
				return mActionUtilsWrapperJni.onChartboostLoad(location, true);
			}

			@Override
			public void didClickInterstitial(String location) {
				Log.v(TAG, "didClickInterstitial, location:" + location);
				mShown = false;
				mActionUtilsWrapperJni.onChartboostClose(location);
			}

			@Override
			public void didCloseInterstitial(String location) {
				Log.v(TAG, "didCloseInterstitial, location:" + location);
				mShown = false;
				mActionUtilsWrapperJni.onChartboostClose(location);
			}

			@Override
			public void didDismissInterstitial(String location) {
				Log.v(TAG, "didDismissInterstitial, location:" + location);
				// Re-caches the location when nothing is left, so a later showInterstitial can
				// find an ad; the native close is reported either way.
				if (!Chartboost.hasInterstitial(location)) {
					Chartboost.cacheInterstitial(location);
					mShown = false;
				}
				mActionUtilsWrapperJni.onChartboostClose(location);
			}

			@Override
			public void didDisplayInterstitial(String location) {
				Log.v(TAG, "didDisplayInterstitial, location:" + location);
			}

			@Override
			public void didFailToLoadInterstitial(String location,
					CBError.CBImpressionError error) {
				Log.v(TAG, "didFailToLoadInterstitial, location:" + location
						+ ", error: " + error);
				// A load failure goes through the same native callback as the display check, with
				// false, and its return value is ignored.
				mActionUtilsWrapperJni.onChartboostLoad(location, false);
			}

			@Override
			public boolean shouldDisplayMoreApps(String location) {
				return true;
			}

			@Override
			public boolean shouldRequestMoreApps(String location) {
				return true;
			}

			@Override
			public void didCacheMoreApps(String location) {
				Log.i(TAG, "DID CACHE MORE APPS: "
						+ (location == null ? "null" : location));
				// Persisted as "yes" once cached; initialized stores "no" before requesting the
				// cache.
				userDataService.put("cbMoreAppsReady", "yes");
				userDataService.save();
			}

			@Override
			public void didCloseMoreApps(String location) {
				Log.i(TAG, "MORE APPS CLOSED");
			}

			@Override
			public void didClickMoreApps(String location) {
				Log.i(TAG, "MORE APPS CLICKED");
			}

			@Override
			public void didDismissMoreApps(String location) {
				Log.i(TAG, "MORE APPS DISMISSED");
			}

			@Override
			public void didDisplayMoreApps(String location) {
				Log.i(TAG, "MORE APPS SHOWED");
			}

			@Override
			public void didFailToLoadMoreApps(String location,
					com.chartboost.sdk.Model.CBError.CBImpressionError error) {
				Log.i(TAG,
						"DID FAIL TO LOAD MOREAPPS "
								+ (location == null ? "null" : location)
								+ " Error: " + error.name());
			}
		});
		Chartboost.onCreate(mainActivity);
		Chartboost.onStart(mainActivity);

		// Initially, i.e. before the cache() call returns cb is not ready to
		// serve show calls.
		userDataService.put("cbMoreAppsReady", "no");
		userDataService.save();
		// Uses the fixed location "Startup", the same one showMoreApps checks.
		Chartboost.cacheMoreApps("Startup");
	}

	public void onStart() {
		if (mMainActivity != null) {
			Chartboost.onStart(mMainActivity);
		}
	}

	public void onStop() {
		if (mMainActivity != null) {
			Chartboost.onStop(mMainActivity);
		}
	}

	public void onDestroy() {
		if (mMainActivity != null) {
			Chartboost.onDestroy(mMainActivity);
		}
	}

	public void showInterstitial(final String location) {
		if (Chartboost.hasInterstitial(location)) {
			mShown = true;
			Chartboost.showInterstitial(location);
		} else {
			// With nothing cached, the failure is reported 10 ms later on a new Timer's thread,
			// not from within this call.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mActionUtilsWrapperJni.onChartboostLoad(location, false);
				}
			}, 10);
		}
	}

	/**
	 * While an interstitial is marked shown, returns the SDK's own back-press result; otherwise
	 * false, leaving the back press to the caller.
	 */
	public boolean close() {
		if (mShown) {
			return Chartboost.onBackPressed();
		} else {
			return false;
		}
	}

	public void cacheInterstitial(final String location) {
		if (!Chartboost.hasInterstitial(location)) {
			Chartboost.cacheInterstitial(location);
		} else {
			// Already cached: reports cached after 10 ms on a Timer thread, the same native call
			// didCacheInterstitial makes.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mActionUtilsWrapperJni.onChartboostCached(location);
				}
			}, 10);
		}
	}

	public void showMoreApps() {
		// Does nothing when the "Startup" more-apps page has not been cached.
		if (Chartboost.hasMoreApps("Startup")) {
			Chartboost.showMoreApps("Startup");
		}
	}
}
