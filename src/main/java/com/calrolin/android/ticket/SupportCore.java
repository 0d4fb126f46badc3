package com.calrolin.android.ticket;

import com.calrolin.android.Settings;
import com.calrolin.android.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Support tickets: the readable label of each ticket type, from the ticket_type_* strings,
 * filled on first lookup once the SDK has a context.
 */
public class SupportCore {
	private static final String[] TYPES = { "notice", "payment", "account",
			"gamebug", "suggestion", "other" };

	public static Map typeMap = new HashMap<String, String>() {
		@Override
		public String get(Object type) {
			// The map fills once, on the first lookup made while a context exists. Lookups before
			// that return null and try the fill again.
			if (isEmpty() && Settings.getContext() != null) {
				for (String t : TYPES) {
					put(t, ResourceUtil.getString(Settings.getContext(), "ticket_type_" + t));
				}
			}
			return super.get(type);
		}
	};
}
