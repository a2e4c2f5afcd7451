// Stand-in for the AppLovin SDK's AppLovinAd: an ad handed out by AppLovinAdService.loadNextAd.
package com.applovin.sdk;

public interface AppLovinAd {
}
