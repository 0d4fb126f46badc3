/* Stand-in for the Facebook SDK 3.x TokenCachingStrategy (not the real SDK): only the type restoreSession takes. */
package com.facebook;

/**
 * None of the SDK's abstract methods.
 */
public abstract class TokenCachingStrategy {
}
