/*
 * Sends GET and POST requests, turning response bodies into strings or handing the bytes on
 * unchanged. Each failure is logged, passed to the callback if there is one, and then reported to
 * ErrorReporter with the URL and the caller's own parameters rather than the merged ones.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.calrolin.android.Settings;
import com.calrolin.android.id.Zone;
import com.calrolin.android.model.Params;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Static HTTP helpers sharing one AsyncHttpClient; every request carries the common parameters
 * from buildParams. Answers arrive on the main thread, also for requests made from other threads.
 */
public class HttpUtil extends BaseHelper {
	public interface StringCallback {
		public void onFailure(Throwable e, String errResponse);

		public void onSuccess(String result);
	}

	public interface ByteCallback {
		public void onFailure(Throwable e, byte[] errResponse);

		public void onSuccess(byte[] result);
	}

	/**
	 * Created at class load; every static method goes through this one instance and its client.
	 */
	private static final HttpUtil INSTANCE = new HttpUtil();

	private final AsyncHttpClient client;

	public HttpUtil() {
		// A context per request: loopj 1.4.8 shares one, so requests running at once mixed their
		// target hosts and connections.
		client = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext shared,
					HttpUriRequest request, String type, ResponseHandlerInterface handler, Context context) {
				// A BasicHttpContext with a parent keeps attributes written during one request in
				// the child, while lookups still fall through, so attributes set on the shared
				// context stay visible to every request.
				return super.newAsyncHttpRequest(c, new BasicHttpContext(shared), request, type, handler, context);
			}
		};
	}

	public static void post(final String url, final Params params,
			final StringCallback callback) {
		INSTANCE.client.post(url, buildParams(params).getAsyncParams(),
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						INSTANCE.logger.logInfo("POST REQUEST FAILED. "
								+ error.getMessage());
						if (callback != null) {
							// A missing body becomes ""; bodies are decoded with the platform
							// default charset.
							String response = responseBody == null ? ""
									: new String(responseBody);
							callback.onFailure(error, response);
						}
						// The report follows the callback and carries the original params, not
						// those built by buildParams.
						ErrorReporter.getInstance().reportError(error, url,
								params);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (callback != null) {
							String response = responseBody == null ? ""
									: new String(responseBody);
							callback.onSuccess(response);
						}
					}
				});
	}

	public static void get(final String url, final Params params,
			final StringCallback callback) {
		INSTANCE.client.get(url, buildParams(params).getAsyncParams(),
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (callback != null) {
							String response = responseBody == null ? ""
									: new String(responseBody);
							callback.onSuccess(response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						INSTANCE.logger.logInfo("GET REQUEST FAILED. "
								+ error.getMessage());
						if (callback != null) {
							String response = responseBody == null ? ""
									: new String(responseBody);
							callback.onFailure(error, response);
						}
						ErrorReporter.getInstance().reportError(error, url,
								params);
					}
				});
	}

	public static void getBytes(final String url, final Params params,
			final ByteCallback callback) {
		INSTANCE.client.get(url, buildParams(params).getAsyncParams(),
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (callback != null) {
							// The raw body goes through unchanged and may be null, which callers
							// must handle, as BitmapCache does.
							callback.onSuccess(responseBody);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						INSTANCE.logger.logInfo("GET REQUEST FAILED. "
								+ error.getMessage());
						if (callback != null) {
							callback.onFailure(error, responseBody);
						}
						ErrorReporter.getInstance().reportError(error, url,
								params);
					}
				});
	}

	/**
	 * Builds a new Params instead of adding to the caller's object: base values are merged first,
	 * then system, version and, only when a common server is set, serverid. E.g. params {id=7}
	 * with version "2.0" and no server become {id=7, system=android, version=2.0}.
	 */
	private static Params buildParams(Params baseParams) {
		Params result = new Params();
		result.merge(baseParams);
		result.addParameter("system", "android");
		result.addParameter("version", Settings.getVersion());
		if (!Cutil.checkNull(Zone.commonServer)) {
			result.addParameter("serverid", Zone.commonServer);
		}
		return result;
	}
}
