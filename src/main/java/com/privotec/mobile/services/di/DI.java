package com.privotec.mobile.services.di;

import android.app.Activity;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Holds the game's root injector, created once from its Activity.
 */
public class DI {

	private static Injector sRootInjector;

	/**
	 * The first call creates the injector; later calls return it and ignore their argument.
	 */
	public static synchronized Injector init(final Activity activity) {
		if (sRootInjector == null) {
			sRootInjector = Guice.createInjector(new AbstractModule() {
				@Override
				protected void configure() {
					bind(Activity.class).toInstance(activity);
				}
			});
		}
		return sRootInjector;
	}

	public static Injector getRootInjector() {
		return sRootInjector;
	}
}
