/*
 * Callback that receives a bitmap together with the URL it was requested for.
 */
package com.calrolin.sentry;

import android.graphics.Bitmap;

public abstract class ProtocolBitmapResponse {
	public abstract void handleResponse(String url, Bitmap bitmap);
}
