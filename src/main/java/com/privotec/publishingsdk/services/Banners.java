/*
 * Banner control for the host: show the banner or hide it.
 */
package com.privotec.publishingsdk.services;

public interface Banners {
    void show();

    void hide();
}
