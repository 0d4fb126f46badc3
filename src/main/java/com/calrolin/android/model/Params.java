package com.calrolin.android.model;

import android.net.Uri;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * Holds request parameters as string pairs and converts them to a URL query, POST bytes,
 * name/value pairs or RequestParams.
 */
public class Params {

	/**
	 * ConcurrentHashMap rejects null keys and values, so nulls must be filtered before every put.
	 */
	ConcurrentHashMap<String, String> param = null;

	public Params() {
		param = new ConcurrentHashMap<String, String>();
	}

	public Params(HashMap<String, String> h) {
		// Copying a map that holds a null key or value throws NullPointerException.
		param = new ConcurrentHashMap<String, String>(h);
	}

	public void addParameter(String k, String v) {
		// A null value becomes "" so the key is still kept and sent; a null key still throws.
		v = v == null ? "" : v;
		param.put(k, v);
	}

	/**
	 * Pair order follows the map's iteration order, not insertion order. Example: {a="1 b"} gives
	 * "a=1%20b".
	 */
	public String toUrl() {
		Set<Map.Entry<String, String>> entries = param.entrySet();
		Uri.Builder uriBuilder = new Uri.Builder();
		for (Map.Entry<String, String> entry : entries) {
			uriBuilder
					.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		Uri uri = uriBuilder.build();
		return uri.getEncodedQuery();
	}

	/**
	 * Returns the live map, so writes through it change this object and still may not be null.
	 */
	public Map<String, String> getMap() {
		return param;
	}

	public List<NameValuePair> getParams() {
		List<NameValuePair> res = new ArrayList<NameValuePair>();
		Set<String> keys = param.keySet();
		for (String k : keys) {
			String v = param.get(k);
			if (v != null) {
				res.add(new BasicNameValuePair(k, v));
			}
		}
		return res;
	}

	public boolean hasKey(String k) {
		return param.containsKey(k);
	}

	public RequestParams getAsyncParams() {
		return new RequestParams(param);
	}
	
	/**
	 * if empty
	 * @return
	 */
	public boolean isEmpty(){
		return (param==null||param.isEmpty()==true);
	}

	/**
	 * Values from p win for shared keys, and p's extra keys are added; p is not changed. A null p
	 * leaves this as it is. Returns this for chaining.
	 */
	public Params merge(Params p) {
		if (p == null) {
			return this;
		}

		Set<String> keys_orig = param.keySet();
		for (String ko : keys_orig) {
			if (p.hasKey(ko)) {
				param.put(ko, p.getMap().get(ko));
			}
		}
		Set<String> keys_new = p.getMap().keySet();
		for (String kn : keys_new) {
			param.put(kn, p.getMap().get(kn));
		}
		return this;
	}

	public byte[] getPostData() {
		// The UTF-8 bytes of the encoded query, used as a form body.
		return EncodingUtils.getBytes(this.toUrl(), "UTF-8");
	}

	/**
	 * The query must already be encoded. Repeated names keep only their first value. Example:
	 * "a=1&a=2&b" gives a="1", b="".
	 */
	public static Params parse(String query) {
		Params res = new Params();

		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.encodedQuery(query);
		Uri uri = uriBuilder.build();
		Set<String> ks = getQueryParameterNames(uri);
		for (String k : ks) {
			res.addParameter(k, uri.getQueryParameter(k));
		}
		return res;
	}

	/**
	 * Names are taken in first-seen order, decoded, and duplicates collapse. Example: "x=1&y&x=3"
	 * gives [x, y].
	 */
	private static Set<String> getQueryParameterNames(Uri uri) {
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException(
					"This isn't a hierarchical URI.");
		}

		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}

		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = next == -1 ? query.length() : next;

			int separator = query.indexOf('=', start);
			// An '=' after the next '&' belongs to a later pair, so this name ends at the '&'.
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			names.add(Uri.decode(name));

			// Move start past the '&' to the next pair.
			start = end + 1;
		} while (start < query.length());

		return Collections.unmodifiableSet(names);
	}

}
