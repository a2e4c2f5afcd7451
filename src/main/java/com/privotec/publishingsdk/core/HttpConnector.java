package com.privotec.publishingsdk.core;

import android.util.Log;

import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP(S) GET. A url without a scheme is taken as a path on the domain given at construction.
 */
public class HttpConnector implements Connector {
    private static final String TAG = HttpConnector.class.getSimpleName();
    /**
     * Applied to both connecting and reading, so a stalled server makes the call give up after
     * about 15 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private String mDomain;

    public HttpConnector(String domain) {
        mDomain = domain;
    }

    /**
     * Returns the body on 200. Any other status or failure is logged and gives null.
     */
    @Override
    public String startDownload(String url) {
        if (mDomain != null && !url.contains("://")) {
            url = "https://" + mDomain + url;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "startDownload " + url + " failed with status " + status);
                return null;
            }
            InputStream is = connection.getInputStream();
            // convertStreamToString closes the stream, and disconnect in finally releases the
            // connection on every path.
            return new PublishingSDKFileUtils().convertStreamToString(is);
        } catch (IOException e) {
            Log.e(TAG, "startDownload " + url + " failed, exception: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
