/*
 * Stand-in for Google Analytics v3 Tracker (not the real SDK). send() records the hit (the fields
 * set on the tracker, the tracking id "&tid" and the hit's own fields) in memory; a test reads them
 * with getSent().
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	/** A null value removes the field. */
	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		sent.add(hit);
	}

	/** Test hook: the hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getSent() {
		return new ArrayList<Map<String, String>>(sent);
	}
}
