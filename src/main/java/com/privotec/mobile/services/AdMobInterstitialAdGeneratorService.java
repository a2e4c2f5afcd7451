/*
 * Wraps a Google Mobile Ads interstitial so native code can request, show and track it through
 * mActionUtilsWrapperJni. The constructor builds the ad and a listener that reports load success,
 * load failure and close. requestInterstitialAd starts a load only while mWaitingForInterstitialAd
 * is clear. That flag stays set from the request until the ad closes or fails to load.
 * showInterstitialAd posts show to the UI thread.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privotec.mobile.services.di.DI;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AdMobInterstitialAdGeneratorService extends
		InterstitialAdGeneratorService {

	private static final String TAG = AdMobInterstitialAdGeneratorService.class
			.getName();

	private InterstitialAd mInterstitial;

	/**
	 * True from onAdOpened until onAdClosed or onResume clears it; both check it first, so the
	 * native close callback fires at most once per showing.
	 */
	private boolean mInterstitialIsShown = false;

	public AdMobInterstitialAdGeneratorService(Activity activity,
			String interstitialAdKey) {
		super();

		Log.d(TAG, "AdMobInterstitialAdGeneratorService interstitialAdKey: "
				+ interstitialAdKey);
		mActivity = activity;
		mInterstitial = new InterstitialAd(activity);
		mInterstitial.setAdUnitId(interstitialAdKey);
		mInterstitialAdKey = interstitialAdKey;

		mInterstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				Log.d(TAG, "onAdClosed");
				if (mInterstitialIsShown) {
					mInterstitialIsShown = false;
					mWaitingForInterstitialAd = false;
					mActionUtilsWrapperJni.onInterstitialAdClose();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(TAG, "onAdFailedToLoad with error: " + errorCode);
				// A failed load clears the waiting flag so a new request can start; a successful
				// load leaves it set until the ad is closed.
				mWaitingForInterstitialAd = false;
				mActionUtilsWrapperJni.onInterstitialAdReceived(false);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded");
				mActionUtilsWrapperJni.onInterstitialAdReceived(true);
			}

			@Override
			public void onAdOpened() {
				Log.d(TAG, "onPresentScreen");
				mInterstitialIsShown = true;
			}
		});
	}

	private void loadAd() {
		// The load is posted to the UI thread, so it runs after requestInterstitialAd has already
		// returned true.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AdRequest adRequest = createAdRequest();
				mInterstitial.loadAd(adRequest);
			}

			private AdRequest createAdRequest() {
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				ConfigurationService configurationService = DI
						.getRootInjector().getInstance(
								ConfigurationService.class);
				// "testDevice" is read as a JSON array of device ids, e.g. ["a","b"] registers two
				// test devices; a missing or unparseable value registers none.
				String testDeviceString = configurationService.get("testDevice");
				if (testDeviceString != null) {

					Set<String> testDevicesList = jsonArrayStringToSetArray(testDeviceString);
					// the helper returns null for an empty or malformed list
					if (testDevicesList != null) {
						Iterator<String> it = testDevicesList.iterator();
						while (it.hasNext()) {
							adRequestBuilder.addTestDevice(it.next());
						}
					}
				}
				// Child-directed treatment defaults to on; only the value "no" in any letter case,
				// e.g. "NO", turns it off.
				boolean adsForChildDirectedTreatment = true;
				String childDirectedTreatment = configurationService
						.get("adsForChildDirectedTreatment");
				if (childDirectedTreatment != null
						&& !childDirectedTreatment.isEmpty()
						&& childDirectedTreatment
								.equalsIgnoreCase("no")) {
					adsForChildDirectedTreatment = false;
				}
				adRequestBuilder
						.tagForChildDirectedTreatment(adsForChildDirectedTreatment);
				
				return adRequestBuilder.build();
			}
		});
	}

	/**
	 * Returns null for null, empty or unparseable input; otherwise the array's elements with
	 * duplicates collapsed, e.g. ["x","x","y"] gives {x, y}.
	 */
	public static Set<String> jsonArrayStringToSetArray(
			String jsonArrayToString) {
		Set<String> set = null;
		if (jsonArrayToString != null && jsonArrayToString.length() != 0) {
			set = new HashSet<String>();
			try {
				JSONArray jsonArray = new JSONArray(jsonArrayToString);
				for (int i = 0; i < jsonArray.length(); i++) {
					set.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				// A parse error discards elements already added instead of returning a partial
				// set.
				set = null;
			}
		}
		return set;
	}

	/**
	 * Returning to the activity while an ad is marked shown reports the close the same way
	 * onAdClosed does.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "onResume mInterstitialIsShown: " + mInterstitialIsShown);
		if (mInterstitialIsShown) {
			mInterstitialIsShown = false;
			mWaitingForInterstitialAd = false;
			mActionUtilsWrapperJni.onInterstitialAdClose();
		}
	}

	@Override
	public boolean requestInterstitialAd() {
		boolean ans = false;
		Log.d(TAG, "requestNewInterstitialAd mWaitingForInterstitialAd: "
				+ mWaitingForInterstitialAd);
		if (!mWaitingForInterstitialAd) {
			try {
				loadAd();
				ans = true;
				mWaitingForInterstitialAd = true;
			} catch (Exception ex) {
				Log.d(TAG, "requestNewInterstitialAd exception: "
						+ ex.getMessage());
			}
		}
		return ans;
	}

	@Override
	public void showInterstitialAd() {
		Log.d(TAG, "showInterstitialAd");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mInterstitial.show();
			}
		});
	}

}
