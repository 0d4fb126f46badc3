/*
 * Inflates the welcome layout, puts the user's username in its message view and shows it in a
 * dialog with no title. Nothing is kept after the call, so each call builds a new dialog.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrolin.android.model.User;
import com.calrolin.android.utils.ResourceUtil;

/**
 * Small welcome dialog naming the logged-in user, closed by its OK button.
 */
public class WelcomeDialog {

	public static void showWelcome(Activity activity, User user) {
		View root = LayoutInflater.from(activity).inflate(
				ResourceUtil.getLayoutId(activity, "mobilev2_337_user_welcome"), null);
		((TextView) root.findViewById(ResourceUtil.getId(activity,
				"mobilev2_337_user_welcome_msg"))).setText(user.getUsername());

		final Dialog dialog = new Dialog(activity);
		// This must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		root.findViewById(ResourceUtil.getId(activity, "mobilev2_337_user_welcome_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is final so this listener can close it.
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
