package com.calrolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map of a channel's unconfirmed requests kept in its own preferences file: every put and
 * remove is written through, so entries survive restarts. entrySet is a snapshot, so entries
 * may be removed while it is walked.
 */
public class PendingStore<K, V> extends AbstractMap<K, V> {
	private final Map<K, V> map = new HashMap<K, V>();
	private final SharedPreferences prefs;

	/**
	 * Built only through of(), which fills the map from the file before it is returned.
	 */
	private PendingStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static PendingStore<String, String> of(Context context, String name) {
		PendingStore<String, String> store = new PendingStore<String, String>(
				context.getSharedPreferences("com.calrolin.android.pending." + name,
						Context.MODE_PRIVATE));
		// Every stored value is read back as text, whatever type the file holds it as.
		for (Map.Entry<String, ?> e : store.prefs.getAll().entrySet()) {
			store.map.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return store;
	}

	@Override
	public synchronized V put(K key, V value) {
		V old = map.put(key, value);
		// commit() writes at once, so the entry is on disk before put returns; a null key or value
		// is stored as the text "null".
		prefs.edit().putString(String.valueOf(key), String.valueOf(value)).commit();
		return old;
	}

	@Override
	public synchronized V remove(Object key) {
		V old = map.remove(key);
		// The entry is removed from the file even when the map did not hold it.
		prefs.edit().remove(String.valueOf(key)).commit();
		return old;
	}

	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		// A copy, so callers may remove entries while walking it without a
		// ConcurrentModificationException.
		return new HashMap<K, V>(map).entrySet();
	}
}
