/*
 * Enumerates four status values: InProgress, Aborted, Done and Error.
 */
package com.privotec.publishingsdk.services;

public enum RuntimeConfigStatus {
    InProgress,
    Aborted,
    Done,
    Error
}
