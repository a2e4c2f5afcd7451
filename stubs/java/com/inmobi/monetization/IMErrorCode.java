// Stand-in for the InMobi SDK's IMErrorCode: why a banner or interstitial failed to load.
package com.inmobi.monetization;

public enum IMErrorCode {
    /** The request had no app id. */
    INVALID_REQUEST
}
