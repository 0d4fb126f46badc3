/* Stand-in for the Facebook SDK 3.x SessionState (not the real SDK): the states Session goes through. */
package com.facebook;

public enum SessionState {
	/**
	 * No OPENING, OPENED_TOKEN_UPDATED or CLOSED_LOGIN_FAILED here.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
