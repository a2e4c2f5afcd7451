/*
 * Marker interface for the interstitials service; it declares no methods.
 */
package com.privotec.publishingsdk.services;

public interface Interstitials {
}
