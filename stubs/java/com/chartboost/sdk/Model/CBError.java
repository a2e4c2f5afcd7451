// Stand-in for the Chartboost SDK's CBError: the reasons a Chartboost cache or show fails.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        /** Chartboost was not started with a non-empty app id and signature. */
        INTERNAL,
        /** Nothing is cached at the location that was shown. */
        NO_AD_FOUND
    }
}
