package com.privotec.mobile.services;

import android.app.Activity;

/**
 * An interstitial network of the game. Results go to the game's native side through
 * mActionUtilsWrapperJni.
 */
public abstract class InterstitialAdGeneratorService {

	protected Activity mActivity;
	protected String mInterstitialAdKey;
	/**
	 * True from a request until its ad failed or was closed; one load at a time.
	 */
	protected boolean mWaitingForInterstitialAd = false;
	protected ActionUtilsWrapperJni mActionUtilsWrapperJni = new ActionUtilsWrapperJni();

	public abstract void onResume();

	public abstract boolean requestInterstitialAd();

	public abstract void showInterstitialAd();
}
