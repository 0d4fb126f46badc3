/*
 * Resolves app resources by type and name at run time through Resources.getIdentifier, always in
 * the given context's package.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.text.Html;

public class ResourceUtil {
	public static int getIdentifier(Context aContext, String type,
			String name) {
		// Returns 0 when no resource matches, which the typed helpers pass straight back.
		return aContext.getResources().getIdentifier(name, type,
				aContext.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, "id", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, "drawable", name);
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, "string", name);
	}

	public static String getString(Context context, String name) {
		int sid = getIdentifier(context, "string", name);
		// A missing string gives "" instead of an exception.
		if (sid > 0) {
			return context.getResources().getString(sid);
		}
		return "";
	}

	public static CharSequence getHtmlText(Context context, String name) {
		return getColoredHtml(context, name, "#000000");
	}

	public static CharSequence getColoredHtml(Context context, String name,
			String color) {
		// The string resource is parsed as HTML inside the font tag, so markup in it is kept; the
		// color goes in unquoted, e.g. "#000000".
		return Html.fromHtml("<font color=" + color + ">"
				+ getString(context, name) + "</font>");
	}

	public static int getColor(Context context, String name) {
		int cid = getIdentifier(context, "color", name);
		// An unknown name yields id 0, which getColor rejects with Resources.NotFoundException.
		return context.getResources().getColor(cid);
	}

	public static int getArrayId(Context context, String name) {
		return getIdentifier(context, "array", name);
	}
	
	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, "style", name);
	}
}
