// Stand-in for the InMobi SDK's AnimationType: how a banner changes to its next ad.
package com.inmobi.commons;

public enum AnimationType {
    ANIMATION_OFF
}
