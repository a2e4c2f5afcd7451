// Stand-in for the StartApp SDK's AdDisplayListener: the events of a shown interstitial.
package com.startapp.android.publish;

public interface AdDisplayListener {
    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adHidden(Ad ad);
}
