/*
 * Sends show and readiness requests to one of three ad sources, chosen by location name. The
 * "interstitial" name goes to InterstitialsImpl, names that AppShelfService reports as configured
 * go there, and names listed in Chartboost's configuration go to ChartboostImpl. Each source
 * reports back with itself as caller, and the callbacks are matched by identity before they are
 * forwarded to LocationMgrDelegate. Caching runs on the UI thread, and a cacheAd that returns
 * false is retried every 60 seconds until one succeeds. Each configuration fetch passes the result
 * to both services, starts the first interstitial cache once, and rebuilds the Chartboost location
 * set.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import android.os.Handler;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.LocationMgrStatus;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.monetization.chartboost.ChartboostImpl;
import com.privotec.publishingsdk.monetization.interstitials.InterstitialsImpl;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

public class LocationMgrImpl implements LocationInternalDelegate, ConfigurationFetcherDelegate, LocationMgr {

	public static final String INTERSTITIAL_LOCATION_NAME = "interstitial";
	public static final String LOCATION_SESSION_START = "sessionStart";
	private PublishingSDKAppInfo mAppInfo;
	private InterstitialsImpl mInterstitials;
	private ChartboostImpl mChartboost;
	private AppShelfService mAppShelfService;
	private LocationMgrDelegate mDelegate;
	/**
	 * Starts true and is cleared on the first configuration fetch that finds mInterstitials set,
	 * so the immediate cacheInterstitial(0) happens only once.
	 */
	private boolean mCacheInterstitial;
	/**
	 * Rebuilt by cacheChartboostLocations, and used by isLocationReady and show to decide whether
	 * a name belongs to Chartboost.
	 */
	private Set<String> mChartboostLocations;
	protected Map<String, String> mLocations;
	
	private LocationMgrImpl(final PublishingSDKAppInfo appInfo, final AppLifeCycleMgr appLifeCycleMgr, LocationMgrDelegate delegate, Map<String, String> configuration) {
		mAppInfo = appInfo;
		mDelegate = delegate;
		mCacheInterstitial = true;
		mChartboostLocations = new HashSet<String>();
		ServiceManager.instance().getConfigurationFetcher().addConfigurationFetcherDelegate(this);
	}
	
	private void setAppshelfService(AppShelfService appShelfService) {
		mAppShelfService = appShelfService;
	}

	private void createInterstitialService(Map<String, String> configuration, final AppLifeCycleMgr appLifeCycleMgr, String language) {
		mInterstitials = new InterstitialsImpl(mAppInfo, configuration, appLifeCycleMgr, language, this);
	}
	
	private void createChartboostService(Map<String, String> configuration) {
		mChartboost = new ChartboostImpl(mAppInfo, configuration, this);
		ServiceManager.instance().getAppLifeCycleMgr().register(mChartboost);
	}

	private void initLocations(Map<String, String> locations) {
		// mAppShelfService must be set before this call, or the JUnit assertion throws
		// AssertionFailedError.
		Assert.assertNotNull(mAppShelfService);
		
		mLocations = locations;
		mAppShelfService.initLocations(locations);
	}
	
	public boolean isLocationReady(String location) {
		boolean ready = false;
		// Checks run in a fixed order (interstitial name, then AppShelf, then Chartboost), so a
		// name configured in both AppShelf and Chartboost is always answered by AppShelf.
		if (location.compareTo(INTERSTITIAL_LOCATION_NAME) == 0) {
			if (mInterstitials != null) {
				ready = mInterstitials.isLocationReady(location);
			}
		} else if ((mAppShelfService != null) && (mAppShelfService.isLocationConfigured(location))) {
			ready = mAppShelfService.isLocationReady(location);
		} else if ((mChartboost != null) && (mChartboostLocations.contains(location))) {
			ready = mChartboost.isLocationReady(location);
		}
		
		return ready;
	}
	
	private void cacheChartboostLocations() {
		// Clearing first means names dropped from a new configuration stop routing to Chartboost,
		// while every listed name is cached again right away.
		mChartboostLocations.clear();
		String chartboostLocations = mChartboost.getLocationConfiguration();
		
		if (chartboostLocations != null) {
			// Items are trimmed: "a, b" stores "a" and "b".
			String[] chartboostLocationsArray = chartboostLocations.trim().split("\\s*,\\s*");
			
			// A blank configuration string trims to empty and splits into one empty name, which is
			// then added and cached like any other.
			for (final String location : chartboostLocationsArray) {
				mChartboostLocations.add(location);
				cacheChartboost(location, 0);
			}
		}
	}
	
	/**
	 * With delay <= 0 the cache runs at once on the UI thread. Otherwise a Handler created inside
	 * that runnable, and so bound to the UI looper, runs it after the delay. A false result
	 * reschedules after 60 000 ms, giving a retry every minute.
	 */
	private void cacheInterstitial(final long delay) {
		mAppInfo.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				if (delay <= 0) {
					if (!mInterstitials.cacheAd(INTERSTITIAL_LOCATION_NAME)) {
						cacheInterstitial(1000 * 60);
					}
				} else {
					
					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
					   public void run() {
					      if (!mInterstitials.cacheAd(INTERSTITIAL_LOCATION_NAME)) {
								cacheInterstitial(1000 * 60);
							}
					   }
					}, delay);
					
				}
			}
		});
		
		
	}
	
	/**
	 * Same scheme as cacheInterstitial, but for one Chartboost location, so each listed name keeps
	 * its own retry chain.
	 */
	private void cacheChartboost(final String location, final long delay) {
		mAppInfo.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				if (delay <= 0) {
					if (!mChartboost.cacheAd(location)) {
						cacheChartboost(location, 1000 * 60);
					}
				} else {
					
					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
					   public void run() {
					      if (!mChartboost.cacheAd(location)) {
									cacheChartboost(location, 1000 * 60);
								}
					   }
					}, delay);
					
				}
			}
		});
		
		
	}

	@Override
	public LocationMgrStatus show(String location) throws Exception {
		// The interstitial name never yields NotConfigured: a missing service or no network gives
		// NotReady. Only names that no source claims return NotConfigured.
		if (location.compareTo(INTERSTITIAL_LOCATION_NAME) == 0) {		
			if ((mInterstitials != null) && mInterstitials.isNetworkAvailable()) {
				return mInterstitials.show(location) ? LocationMgrStatus.Ready : LocationMgrStatus.NotReady;
			} else {
				return LocationMgrStatus.NotReady;
			}
		} else {
			if ((mAppShelfService != null) && (mAppShelfService.isLocationConfigured(location))) {
				return mAppShelfService.show(location) ? LocationMgrStatus.Ready : LocationMgrStatus.NotReady;
			} else if ((mChartboost != null) && (mChartboostLocations.contains(location))) {
				// Chartboost is checked for readiness before show, while AppShelf's own show
				// result decides its status.
				if (mChartboost.isLocationReady(location)) {
					return mChartboost.show(location) ? LocationMgrStatus.Ready : LocationMgrStatus.NotReady;
				} else {
					return LocationMgrStatus.NotReady;
				}
			} else {
				return LocationMgrStatus.NotConfigured;
			}
		}
	}
	
	/////////////////////// LocationInternalDelegate methods ////////////////////////////////
	@Override
	public void onLocationLoaded(String location, Object caller) {
		// Callbacks whose caller is not one of the three held instances are dropped.
		if ((caller == mAppShelfService) ||
			(caller == mInterstitials) ||
			(caller == mChartboost)) {
			mDelegate.onLocationLoaded(location);
		}
	}

	@Override
	public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
		
		// Interstitial failures are recognised by location name and not by caller. A retry is
		// queued in 60 s before the delegate is told. AppShelf failures are forwarded without a
		// retry, and failures from any other caller are dropped.
		if (INTERSTITIAL_LOCATION_NAME.equals(location)) {
			cacheInterstitial(1000 * 60);
			mDelegate.onLocationFailed(INTERSTITIAL_LOCATION_NAME, error);
		} else {
			if (caller == mAppShelfService) {
				mDelegate.onLocationFailed(location, error);
			} else if (caller == mChartboost) {
				cacheChartboost(location, 1000 * 60);
				mDelegate.onLocationFailed(location, error);
			}
		}
	}
	
	@Override
	public void onShown(String location, Object caller) {
		// Forwarded whatever the caller is, unlike loaded and failed events.
		mDelegate.onShown(location);
	}
	
	@Override
	public void onClosed(String location, Object caller) {
		if (caller == mInterstitials) {
			// A delay of 1 ms takes the Handler branch, so the recache runs on a later UI loop
			// pass instead of inside this callback.
			cacheInterstitial(1);
		} else if (caller == mChartboost) {
			// Chartboost recaches at once on the calling thread, and only a failed attempt falls
			// back to the 60 s retry chain.
			if (!mChartboost.cacheAd(location)) {
				cacheChartboost(location, 1000 * 60);
				}
            }
		
		// The delegate hears about every close, whichever source sent it.
		mDelegate.onClosed(location);
	}

	@Override
	public void onConfigurationFetched(boolean succeed) {
		// The interstitial service gets the fetch result before its first cache is requested.
		if (mInterstitials != null) {
			mInterstitials.onConfigurationFetched(succeed);
		
			if (mCacheInterstitial) {
				mCacheInterstitial = false;
				cacheInterstitial(0);
			}
		}
		
		if (mChartboost != null) {
			mChartboost.onConfigurationFetched(succeed);
			cacheChartboostLocations();
		}
	}
}
