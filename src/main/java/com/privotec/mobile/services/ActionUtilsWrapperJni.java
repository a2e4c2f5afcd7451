package com.privotec.mobile.services;

/**
 * The game's native side. The game loads the library that holds these functions before the
 * services call them.
 */
public class ActionUtilsWrapperJni {
	public native void onInterstitialAdReceived(boolean success);

	public native void onInterstitialAdClose();

	public native void onChartboostCached(String location);

	/**
	 * Answers whether the interstitial at location may be displayed.
	 */
	public native boolean onChartboostLoad(String location, boolean success);

	public native void onChartboostClose(String location);
}
