package com.privotec.mobile.services.di;

import android.app.Activity;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Holds the game's root injector, created once from its Activity.
 */
public class DI {

	private static Injector mRootInjector;

	/**
	 * The first call creates the injector; later calls return it and ignore their argument.
	 */
	public static synchronized Injector init(final Activity activity) {
		if (mRootInjector == null) {
			mRootInjector = Guice.createInjector(new AbstractModule() {
				@Override
				protected void configure() {
					bind(Activity.class).toInstance(activity);
				}
			});
		}
		return mRootInjector;
	}

	public static Injector getRootInjector() {
		return mRootInjector;
	}
}
