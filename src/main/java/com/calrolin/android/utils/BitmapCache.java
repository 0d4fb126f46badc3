/*
 * Keeps downloaded bitmaps in a process-wide map of soft references keyed by URL, so the garbage
 * collector may drop any of them under memory pressure; a cleared entry is simply downloaded
 * again.
 */
package com.calrolin.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	public interface BitmapCallback {
		public void onLoaded(Bitmap bitmap, String url);
	}

	private static BitmapCache INSTANCE = null;
	private Map<String, SoftReference<Bitmap>> cache = null;

	private BitmapCache() {
		this.cache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static BitmapCache getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BitmapCache();
		}
		return INSTANCE;
	}

	// Returns the cached bitmap, or null and loads it asynchronously.
	public Bitmap loadBitmap(final String url, final BitmapCallback callback) {
		Bitmap cached = null;
		// An invalid URL returns null with no download and no callback.
		if (URLUtil.isValidUrl(url)) {
			if (this.cache.containsKey(url)) {
				cached = this.cache.get(url).get();
			}

			if (cached == null) {
				// Each miss starts its own download, so two calls for one URL before the first
				// finishes fetch it twice; failures never reach the callback.
				HttpUtil.getBytes(url, null, new HttpUtil.ByteCallback() {

					@Override
					public void onSuccess(byte[] responseBytes) {
						// A success without a body is taken as a failed download.
						if (responseBytes == null)
							return;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						// decodeByteArray gives null for bytes that are no image; that null is
						// cached and passed on, and the empty reference makes the next call
						// download again.
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								responseBytes, 0, responseBytes.length, options);
						BitmapCache.this.cache
								.put(url, new SoftReference<Bitmap>(bitmap));
						callback.onLoaded(bitmap, url);
					}

					@Override
					public void onFailure(Throwable e, byte[] errResponse) {

					}
				});
			}
		}
		return cached;
	}
}
