/* Stand-in for the Facebook SDK 3.x LoggingBehavior (not the real SDK). */
package com.facebook;

public enum LoggingBehavior {
	/**
	 * Only one of the SDK's behaviours.
	 */
	INCLUDE_ACCESS_TOKENS
}
