/*
 * Declares no methods, so an implementer has nothing to provide.
 */
package com.privotec.publishingsdk.services;

public interface SocialGameDelegate {
}
