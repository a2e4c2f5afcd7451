/*
 * Adapts AdColony's listener callbacks to AdsProviderDelegate calls, each tagged
 * PROVIDER_ADCOLONY. Construction already registers that provider with the delegate. Availability
 * maps to ready or not ready, a shown attempt maps to a close, and a reward's success maps to
 * reward or no reward.
 */
package com.privotec.publishingsdk.rewardedads;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

/**
 * Turns AdColony's availability, playback and reward callbacks into AdsProviderDelegate calls.
 */
public class AdColonyDelegate implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener {

	private AdsProviderDelegate mAdsProviderDelegate;

	public AdColonyDelegate(AdsProviderDelegate adsProviderDelegate) {
		mAdsProviderDelegate = adsProviderDelegate;
		mAdsProviderDelegate.registerProvider(AdsProviderDelegate.PROVIDER_ADCOLONY);
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		// zoneId is ignored, so a change in any zone is reported as this one provider's state.
		if (available) {
			mAdsProviderDelegate.adIsReady(AdsProviderDelegate.PROVIDER_ADCOLONY);
		} else {
			mAdsProviderDelegate.adIsNotReady(AdsProviderDelegate.PROVIDER_ADCOLONY);
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		mAdsProviderDelegate.adWillShow(AdsProviderDelegate.PROVIDER_ADCOLONY);
	}

	/**
	 * An attempt that never started is not reported as closed.
	 */
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		if (ad.shown()) {
			mAdsProviderDelegate.adDidClose(AdsProviderDelegate.PROVIDER_ADCOLONY);
		}
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		// A failed reward is passed on as adShouldNotReward rather than dropped.
		if (reward.success()) {
			mAdsProviderDelegate.adShouldReward(AdsProviderDelegate.PROVIDER_ADCOLONY);
		} else {
			mAdsProviderDelegate.adShouldNotReward(AdsProviderDelegate.PROVIDER_ADCOLONY);
		}
	}
}
