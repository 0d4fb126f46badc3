/*
 * A dialog with no title whose content is a FrameLayout holding the given WebView at full size;
 * after the content is set, the window itself is stretched to the full screen.
 */
package com.dalrolio.ext;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Untitled dialog that fills the screen with one WebView (WebDialog's page).
 */
public class CommonDialog extends Dialog {
	/**
	 * FILL is shared both as the WebView's params and as the content view's params.
	 */
	public static final LayoutParams FILL = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	public CommonDialog(Context context, WebView webView) {
		super(context);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout content = new FrameLayout(context);
		content.addView(webView, FILL);
		setContentView(content, FILL);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
