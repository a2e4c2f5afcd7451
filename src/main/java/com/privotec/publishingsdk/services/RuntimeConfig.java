/*
 * Exposes the runtime configuration's current status.
 */
package com.privotec.publishingsdk.services;

public interface RuntimeConfig {
    RuntimeConfigStatus getStatus();
}
