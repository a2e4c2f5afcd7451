// Stand-in for the Google Mobile Ads SDK's AdRequest: keeps the child-directed flag and test devices given to its Builder.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    private final boolean mChildDirected;
    private final List<String> mTestDevices;

    private AdRequest(Builder builder) {
        mChildDirected = builder.mChildDirected;
        mTestDevices = List.copyOf(builder.mTestDevices);
    }

    /** Describes the request for the log line written by loadAd, e.g. "childDirected=true testDevices=[a]". */
    @Override
    public String toString() {
        return "childDirected=" + mChildDirected + " testDevices=" + mTestDevices;
    }

    public static final class Builder {
        private boolean mChildDirected;
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            mChildDirected = childDirected;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
