// Stand-in for the Millennial Media SDK's MMAd: what a RequestListener's events are about (a banner or an interstitial).
package com.millennialmedia.android;

public interface MMAd {
}
