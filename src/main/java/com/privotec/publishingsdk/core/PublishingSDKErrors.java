/*
 * Error codes for location failure callbacks; a single generic value exists.
 */
package com.privotec.publishingsdk.core;

public enum PublishingSDKErrors {
    PSDK_CORE_BASE_ERROR
}
