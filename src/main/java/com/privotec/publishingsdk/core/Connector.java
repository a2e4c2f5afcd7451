package com.privotec.publishingsdk.core;

/**
 * Downloads a resource; returns its body, or null on failure.
 */
public interface Connector {
    String startDownload(String url);
}
