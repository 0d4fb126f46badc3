package com.calrolin.android.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One option of a "select" input: the key is posted, the value is shown.
 */
public class InputSelectData implements Comparable<InputSelectData> {

	private String key = null;
	private String value = null;

	public InputSelectData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * A new list of the map's options; empty for a null map.
	 */
	public static List<InputSelectData> getFromMap(Map<String, String> options) {
		// Always a new list, in the map's own iteration order. Changing it leaves the map alone.
		List<InputSelectData> list = new ArrayList<InputSelectData>();
		if (options != null) {
			for (Map.Entry<String, String> e : options.entrySet()) {
				list.add(new InputSelectData(e.getKey(), e.getValue()));
			}
		}
		return list;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Orders by key, numerically when both keys are numbers.
	 */
	@Override
	public int compareTo(InputSelectData another) {
		// Keys that both parse compare as numbers, so "9" sorts before "10". If either key does
		// not parse, both compare as strings, where "10" sorts before "9".
		try {
			return Double.compare(Double.parseDouble(key), Double.parseDouble(another.key));
		} catch (NumberFormatException e) {
			return key.compareTo(another.key);
		}
	}
}
