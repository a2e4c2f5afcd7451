// Stand-in for the legacy Google AdMob SDK's MediationAdRequest: the request details the mediation host passes to a custom event.
package com.google.ads.mediation;

public final class MediationAdRequest {
}
