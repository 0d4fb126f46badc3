/* Stand-in for the Facebook SDK 3.x SessionDefaultAudience (not the real SDK); the stand-in login does not use it. */
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * The SDK also has NONE, FRIENDS and EVERYONE.
	 */
	ONLY_ME
}
