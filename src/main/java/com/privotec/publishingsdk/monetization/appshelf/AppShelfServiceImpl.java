/*
 * Downloads an app shelf HTML page for each configured location on a background thread, saves it
 * under the cache dir, and opens the saved page in WebViewService when show is called. Locations
 * come from initLocations and are downloaded again on each NEW_SESSION resume. Each download,
 * whether it succeeds or fails, is reported to mDelegate with this as caller and is followed by
 * notifyAll on this. WebViewService reports shown and closed back through the
 * LocationInternalDelegate methods, which forward them for mShownLocation.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one app shelf page per location, downloaded into the cache dir, and shows it through
 * WebViewService. A location is ready once its page is saved. Each download result is reported to
 * mDelegate and ends with notifyAll on this, which AppLifeCycleMgr waits on for sessionStart.
 */
public class AppShelfServiceImpl extends AppLifeCycleDelegate implements AppShelfService, Language, LocationInternalDelegate {
	private static final String TAG = AppShelfServiceImpl.class.getSimpleName();
	/**
	 * Location name that downloadLocations moves to the front of the download order.
	 */
	private static final String LOCATION_SESSION_START = "sessionStart";

	private String mStore;
	/**
	 * Tried only when the page can't be fetched from mServerDomain; null disables that second try.
	 */
	private String mFallbackDomain;
	private String mServerDomain;
	private String mLanguage;
	private String mOrientation;
	private PublishingSDKAppInfo mAppInfo;
	private LocationInternalDelegate mDelegate;
	private AppshelfDelegate mAppshelfDelegate;
	/**
	 * When true, the page opens in its own activity and onShown is raised right after opening.
	 */
	private boolean mOpenOnNewActivity;
	private PublishingSDKFileUtils mFileUtils = new PublishingSDKFileUtils();

	/**
	 * Maps a location name to its app shelf id. A non-null initLocations argument replaces this
	 * map rather than merging into it.
	 */
	private Map<String, String> mLocations = new HashMap<String, String>();
	/**
	 * Synchronized because the download thread adds to it while other threads read it in
	 * isLocationReady.
	 */
	private Set<String> mReadyLocations = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Set on the UI thread in show and read by onShown and onClosed, which ignore their location
	 * argument.
	 */
	private String mShownLocation;

	private AppShelfServiceImpl(AppLifeCycleMgr appLifeCycleMgr, String store, String fallbackDomain, String serverDomain,
			String language, String orientation, PublishingSDKAppInfo appInfo, LocationInternalDelegate delegate,
			AppshelfDelegate appshelfDelegate, boolean openOnNewActivity) {
		mStore = store;
		mFallbackDomain = fallbackDomain;
		mServerDomain = serverDomain;
		mLanguage = language;
		mOrientation = orientation;
		mAppInfo = appInfo;
		mDelegate = delegate;
		mAppshelfDelegate = appshelfDelegate;
		mOpenOnNewActivity = openOnNewActivity;
		// Registering is what makes onResume reach this service.
		appLifeCycleMgr.register(this);
	}

	@Override
	public void initLocations(Map<String, String> locations) {
		// A null map keeps the earlier locations, and the download still runs for them.
		if (locations != null) {
			mLocations = locations;
		}
		downloadLocations();
	}

	/**
	 * A new session downloads the pages again, in the language set by then.
	 */
	@Override
	public void onResume(AppLifeCycleResumeState resumeState) {
		if (resumeState == AppLifeCycleResumeState.NEW_SESSION) {
			downloadLocations();
		}
	}

	/**
	 * sessionStart goes first, so the first notify that AppLifeCycleMgr may wait for is its own.
	 */
	private void downloadLocations() {
		// A LinkedHashMap keeps insertion order, and putAll re-puts sessionStart without moving
		// it. For example, {a, sessionStart, b} is downloaded as sessionStart, a, b. The copy also
		// leaves the thread unaffected by a later initLocations.
		final Map<String, String> locations = new LinkedHashMap<String, String>();
		if (mLocations.containsKey(LOCATION_SESSION_START)) {
			locations.put(LOCATION_SESSION_START, mLocations.get(LOCATION_SESSION_START));
		}
		locations.putAll(mLocations);
		// One thread downloads the locations one after another, each blocking on its HTTP call, so
		// results arrive in that order.
		new Thread(new Runnable() {
			public void run() {
				for (Map.Entry<String, String> location : locations.entrySet()) {
					downloadLocation(location.getKey(), location.getValue());
				}
			}
		}).start();
	}

	private void downloadLocation(String location, String appShelfId) {
		String page = downloadPage(mServerDomain, appShelfId);
		// A null page from the server domain triggers exactly one more try on the fallback domain.
		if (page == null && mFallbackDomain != null) {
			page = downloadPage(mFallbackDomain, appShelfId);
		}
		String pageDir = getPageDir(appShelfId);
		// The dir and file are written only when a page came back, and any of the three steps
		// failing reports failure. The location is marked ready only after the file is saved, so
		// show opens only saved pages.
		if (page != null && mFileUtils.makeDir(pageDir) && mFileUtils.saveStringToFile(pageDir + "/index.html", page)) {
			mReadyLocations.add(location);
			mDelegate.onLocationLoaded(location, this);
		} else {
			Log.e(TAG, "failed to get the app shelf page of location: " + location + ", appShelfId: " + appShelfId);
			mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, this);
		}
		// notifyAll requires holding this monitor. It runs after both outcomes, so a waiter wakes
		// either way.
		synchronized (this) {
			notifyAll();
		}
	}

	private String downloadPage(String domain, String appShelfId) {
		StringBuilder url = new StringBuilder();
		url.append("https://").append(domain).append("/appshelf/").append("?store=").append(mStore)
				.append("&bundleId=").append(mAppInfo.getAppId()).append("&language=").append(mLanguage)
				.append("&orientation=").append(mOrientation).append("&appShelfId=").append(appShelfId);
		// A null domain makes HttpConnector use the full url as built here.
		return new HttpConnector(null).startDownload(url.toString());
	}

	private String getPageDir(String appShelfId) {
		// Pages are kept by app shelf id, so two locations with the same id share one folder.
		return mAppInfo.getCacheDir() + "/ttpsdk/appshelf/" + appShelfId;
	}

	@Override
	public boolean isLocationConfigured(String location) {
		return mLocations.containsKey(location);
	}

	@Override
	public boolean isLocationReady(String location) {
		return mReadyLocations.contains(location);
	}

	/**
	 * Opens the location's page on the UI thread. A page opened on its own activity is reported
	 * shown at once, since that activity doesn't report back.
	 */
	@Override
	public boolean show(final String location) {
		// Not ready means no saved page yet, which includes a location that was never configured.
		// The call then returns false and nothing opens.
		if (!isLocationReady(location)) {
			return false;
		}
		// This is the same path downloadLocation saved the page to.
		final String pageUrl = "file://" + getPageDir(mLocations.get(location)) + "/index.html";
		mAppInfo.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mShownLocation = location;
				new WebViewService(AppShelfServiceImpl.this, mAppshelfDelegate).openWebViewWithUrl(pageUrl,
						mAppInfo.getActivity(), mStore, mOpenOnNewActivity);
				if (mOpenOnNewActivity) {
					// The null caller doesn't matter, since onShown ignores both arguments and
					// forwards mShownLocation.
					onShown(location, null);
				}
			}
		});
		return true;
	}

	@Override
	public void setLanguage(String language) {
		mLanguage = language;
	}

	/////////////////////// LocationInternalDelegate methods ////////////////////////////////
	@Override
	public void onLocationLoaded(String location, Object caller) {
		// Reports again with this as caller, so mDelegate sees this service rather than the inner
		// source.
		mDelegate.onLocationLoaded(location, this);
	}

	@Override
	public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
		mDelegate.onLocationFailed(location, error, this);
	}

	/**
	 * WebViewService reports without a location; the shown one is meant.
	 */
	@Override
	public void onShown(String location, Object caller) {
		mDelegate.onShown(mShownLocation, this);
	}

	@Override
	public void onClosed(String location, Object caller) {
		mDelegate.onClosed(mShownLocation, this);
	}
}
