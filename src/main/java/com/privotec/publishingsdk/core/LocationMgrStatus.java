/*
 * Result of LocationMgr.show: ready, not ready, or location not configured.
 */
package com.privotec.publishingsdk.core;

public enum LocationMgrStatus {
    Ready,
    NotReady,
    NotConfigured
}
