/*
 * Adapts an AppLovin interstitial to the AdMob custom-event interface. requestInterstitialAd
 * stores the activity and listener, gets the SDK instance keyed by the server parameter, and loads
 * one interstitial asynchronously into mCachedAd, reporting success or failure to the listener.
 * showInterstitial expects a successful load first: it builds a dialog from the same SDK and
 * activity, renders the cached ad, and forwards display and hide events as present and dismiss
 * callbacks. destroy releases nothing.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdMobMediationInterEvent implements CustomEventInterstitial {
	private AppLovinSdk mSdk;
	private Activity mActivity;
	private AppLovinAd 		mCachedAd ;
	private CustomEventInterstitialListener	mListener;


	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener,Activity activity, String label, final String serverParameter,MediationAdRequest mediationAdRequest, Object types) {
		mActivity = activity;
		mListener = listener;
		AppLovinSdkSettings settings = new AppLovinSdkSettings();
		settings.setVerboseLogging(true);

		// The server parameter is passed as the SDK key, so each request uses whatever key the
		// mediation configuration supplies.
		mSdk = AppLovinSdk.getInstance(serverParameter, settings, activity);
		mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener(){

			@Override
			public void adReceived(
					AppLovinAd ad) {
				// Kept so that showInterstitial can render this exact ad later.
				mCachedAd = ad;
				mListener.onReceivedAd();
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				mListener.onFailedToReceiveAd();
			}

		});



	}


	@Override
	public void showInterstitial()
	{
		AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(mSdk, mActivity);
		
		dialog.setAdDisplayListener( new AppLovinAdDisplayListener()
		{
		    @Override
			public void adHidden(AppLovinAd ad)
		    {
		    	mListener.onDismissScreen();
		    }

			@Override
			public void adDisplayed(AppLovinAd ad) {
		    	mListener.onPresentScreen();

			}

		});

		dialog.showAndRender(mCachedAd);
	}


	@Override
	public void destroy() {

	}


}
