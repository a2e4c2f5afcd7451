// Stand-in for the StartApp SDK's AdEventListener: the result of a load.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
