/*
 * Wraps an interstitial ad provider whose class is picked by name at runtime. The constructor
 * loads that class by reflection and builds it with the app's activity, the ad key and this
 * service as its delegate. cacheAd, stopAds and show forward to the provider, and do nothing
 * (cacheAd returns false) when it could not be built. The provider reports back through the
 * LocationInternalDelegate methods, which relay each event to the inherited mDelegate with this
 * service as caller, so upstream code sees the service instead of the provider.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NativeInterstitialsAdsService extends InterstitialsAdsService implements LocationInternalDelegate{

	/**
	 * Set only when every reflective step in createAdsProvider succeeds, and left null after any
	 * caught failure.
	 */
	InterstitialsAdsProviders mInterstitialsAdsProviders;
	
	@SuppressWarnings("unchecked")
	public NativeInterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] networkAvailable, ConfigurationFetcherHelper configurationFetcher, String adKey, String implClassName, String name, LocationInternalDelegate delegate) {
		super(appInfo, networkAvailable, configurationFetcher, adKey, name, delegate);
		
		// Runs after the superclass constructor because createAdsProvider reads the inherited
		// mAppInfo for the activity.
		createAdsProvider(implClassName, adKey);
	}

	private void createAdsProvider(String implClassName, String adKey) {
		Class<? extends InterstitialsAdsProviders> objectClass;
		Constructor<? extends InterstitialsAdsProviders> ctor;
		try {
			objectClass = (Class<? extends InterstitialsAdsProviders>) Class.forName(implClassName);
		} catch (ClassNotFoundException e) {
			// Stack index 0 is getStackTrace and index 1 is createAdsProvider, so index 2 names
			// the caller; when called from the constructor the log prefix reads "<init>".
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage());
			return;
		}
		
		try {
			// The provider class must declare a constructor taking exactly (Activity, String,
			// LocationInternalDelegate). setAccessible lets a non-public one be used.
			ctor = objectClass.getDeclaredConstructor(Activity.class, String.class, LocationInternalDelegate.class);
			ctor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
			return;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
			return;
		}
		
		try {
			// Passing this as the delegate routes the provider's callbacks into the four relay
			// methods below.
			mInterstitialsAdsProviders = ctor.newInstance(mAppInfo.getActivity(), adKey, this);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
			return;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
			return;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			return;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InstantiationException: " + e.getMessage());
			return;
		}
	}

	@Override
	public boolean cacheAd() {
		// The field stays null after any failure in createAdsProvider; such a service loads nothing.
		return mInterstitialsAdsProviders != null && mInterstitialsAdsProviders.cacheAd();
	}

	@Override
	public void stopAds() {
		if (mInterstitialsAdsProviders != null) {
			mInterstitialsAdsProviders.stopAds();
		}
	}

	@Override
	public void show() {
		if (mInterstitialsAdsProviders != null) {
			mInterstitialsAdsProviders.show();
		}
		
	}

	@Override
	public void onLocationLoaded(String location, Object caller) {
		mDelegate.onLocationLoaded(location, this);
	}

	@Override
	public void onLocationFailed(String location, PublishingSDKErrors error, Object caller) {
		mDelegate.onLocationFailed(location, error, this);
	}
	
	@Override
	public void onShown(String location, Object caller) {
		mDelegate.onShown(location, this);
	}
	
	@Override
	public void onClosed(String location, Object caller) {
		// A null caller from the provider is passed on as null instead of this, so an upstream
		// listener that matches callers by identity will not match this service for that close.
		mDelegate.onClosed(location, caller == null ? null : this);
	}
}
