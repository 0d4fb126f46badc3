/* Stand-in for the Fortumo SDK entry class (not the real SDK): only the logging switch. */
package com.fortumo.android;

public class Fortumo {
	static boolean loggingEnabled = false;

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}
}
