package com.privotec.publishingsdk.core;

/**
 * Services that take a language; ServiceManager.setLanguage passes the new one on.
 */
public interface Language {
    void setLanguage(String language);
}
