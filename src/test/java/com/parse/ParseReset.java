package com.parse;

/** Robolectric creates the application for each test: Parse must be reset before the next one. */
public class ParseReset {
	public static void reset() {
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// If destroy throws, the plugin singletons are still reset for the next test.
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
