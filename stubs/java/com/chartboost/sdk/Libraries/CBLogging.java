// Stand-in for the Chartboost SDK's CBLogging: the logging level given to Chartboost.setLoggingLevel.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level {
        ALL
    }
}
