// Stand-in for the legacy Google AdMob SDK's AdSize: the banner size the mediation host passes to a custom event banner.
package com.google.ads;

public final class AdSize {
}
