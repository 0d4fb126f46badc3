/*
 * Copies a parameter map into HttpUtil Params, posts it to the url and passes the answer to a
 * ResponseCallback on the activity's UI thread. Each outcome runs onSuccess or onFailure and then
 * onFinish inside one runnable, so onFinish always follows the result.
 */
package com.zenvono.pay.net;

import android.app.Activity;
import android.text.TextUtils;

import com.calrolin.android.model.Params;
import com.calrolin.android.utils.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Async POST through HttpUtil; the callback runs on the activity's UI thread.
 */
public class HttpRequest {

	public HttpRequest() {
	}

	public void send(final Activity activity, final String url, final ResponseCallback callback,
			HashMap params) {
		Params p = new Params();
		// A null map sends a post with no parameters.
		if (params != null) {
			// addParameter sends a null value as "".
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				// Keys go through String.valueOf and values through toString; a null value stays
				// null.
				p.addParameter(String.valueOf(e.getKey()),
						e.getValue() == null ? null : e.getValue().toString());
			}
		}
		HttpUtil.post(url, p, new HttpUtil.StringCallback() {
			@Override
			public void onSuccess(final String result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null body reaches callers as an empty string, never as null.
						callback.onSuccess(url, result == null ? "" : result);
						callback.onFinish();
					}
				});
			}

			@Override
			public void onFailure(final Throwable e, final String errResponse) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The error body is preferred; only when it is empty and an exception
						// exists is the exception's message passed instead.
						callback.onFailure(url, TextUtils.isEmpty(errResponse) && e != null
								? e.getMessage() : errResponse);
						callback.onFinish();
					}
				});
			}
		});
	}
}
