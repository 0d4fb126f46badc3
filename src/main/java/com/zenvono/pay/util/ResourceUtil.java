package com.zenvono.pay.util;

import android.content.Context;

/**
 * The SDK's by-name resource lookups, with the zenvono name for view ids.
 */
public class ResourceUtil extends com.calrolin.android.utils.ResourceUtil {

	public static int getViewId(Context context, String name) {
		// Same lookup as getId: a resource of type id, found by name.
		return getId(context, name);
	}
}
