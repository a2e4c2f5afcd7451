package com.privotec.mobile.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The player's data, kept across runs in the game's shared preferences. put takes effect in
 * storage on save.
 */
@Singleton
public class UserDataService {

	public static final String USER_DATA_NAME = "userData";

	private SharedPreferences.Editor mEditor;

	@Inject
	public UserDataService(Activity activity) {
		mEditor = activity.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE).edit();
	}

	public void put(String key, String value) {
		mEditor.putString(key, value);
	}

	public void save() {
		mEditor.commit();
	}
}
