/* Stand-in for the Facebook SDK 3.x SessionLoginBehavior (not the real SDK); the stand-in login does not use it. */
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY.
	 */
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
