/*
 * Abstract cache of bitmaps keyed by URL; subclasses supply lookup and storage.
 */
package com.calrolin.sentry;

import android.graphics.Bitmap;

public abstract class ProtocolBitmapCache {
	public abstract boolean containsKey(String url);
	public abstract Bitmap getCachedBitmap(String url);
	public abstract void addBitmapToCache(String url, Bitmap bitmap);
}
