package com.privotec.mobile.services;

import android.app.Activity;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's settings, read once from the properties file that the game ships in its assets.
 */
@Singleton
public class ConfigurationService {

	private static final String TAG = ConfigurationService.class.getSimpleName();
	public static final String CONFIGURATION_FILE_NAME = "configuration.properties";

	private Properties mProperties = new Properties();

	@Inject
	public ConfigurationService(Activity activity) {
		try (InputStream is = activity.getAssets().open(CONFIGURATION_FILE_NAME)) {
			mProperties.load(is);
		} catch (IOException e) {
			Log.e(TAG, "failed to read " + CONFIGURATION_FILE_NAME + ", exception: " + e.getMessage());
		}
	}

	/**
	 * Returns null for a key that the file doesn't hold.
	 */
	public String get(String key) {
		return mProperties.getProperty(key);
	}
}
