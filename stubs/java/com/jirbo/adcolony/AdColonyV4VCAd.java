// Stand-in for the AdColony SDK's AdColonyV4VCAd: plays one rewarded video of a zone.
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyV4VCAd extends AdColonyAd {
    private final String mZoneId;
    private AdColonyAdListener mListener;

    public AdColonyV4VCAd(String zoneId) {
        mZoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * With an available ad: posts started, the reward, attempt finished (shown), then the zone's
     * availability again. Without: posts attempt finished (not shown).
     */
    public void show() {
        if (!AdColony.takeAd(mZoneId)) {
            Log.w("AdColony", "show: no ad available in zone " + mZoneId);
            AdColony.post(this::finished);
            return;
        }
        Log.i("AdColony", "show zone " + mZoneId);
        AdColony.post(() -> {
            AdColonyAdListener listener = mListener;
            if (listener != null) {
                listener.onAdColonyAdStarted(this);
            }
        });
        AdColony.post(() -> AdColony.reward(
                new AdColonyV4VCReward(true, AdColony.REWARD_NAME, AdColony.REWARD_AMOUNT)));
        AdColony.post(() -> {
            mShown = true;
            finished();
        });
        AdColony.post(() -> AdColony.makeAvailable(mZoneId));
    }

    private void finished() {
        AdColonyAdListener listener = mListener;
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
