/*
 * Lets a user continue with an account another app of this SDK already logged in. saveLoginUser
 * writes the login user's JSON and this app's package marker. showUserSelector lists the package
 * markers, turns them into ShareUserInfo rows, and reports exactly one outcome to the callback.
 * The last dialog shown is kept in a static field so dismissUserSelector can close it from
 * elsewhere. clearLoginUser deletes only the share file and leaves the marker in place.
 */
package com.calrolin.android.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.Settings;
import com.calrolin.android.model.ShareUserInfo;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.FileUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the accounts logged in by other apps of this SDK. Each app keeps its user JSON in the
 * world-readable file web337sharedata and marks itself with an empty file named after its package
 * in /mobile337/packages on external storage; ShareUserInfo reads both.
 */
public class UserSelectDialog {

	private static final String SHARE_FILE = "web337sharedata";
	private static final String PACKAGES_DIR = "/mobile337/packages";

	/**
	 * Only the most recent dialog is kept; showing another one replaces the reference.
	 */
	private static Dialog dialog = null;

	public interface SelectCallback {
		void onNoUser();

		void onUserSelected(User user);
	}

	/**
	 * Reads Settings.getContext(), so it needs the SDK context to be set already.
	 */
	public static boolean hasSelectableUsers() {
		return !getSelectableUsers(Settings.getContext()).isEmpty();
	}

	/**
	 * Cancel (button or back) gives onNoUser; a picked row gives onUserSelected.
	 */
	public static void showUserSelector(Context context, final SelectCallback callback) {
		final List<ShareUserInfo> users = getSelectableUsers(context);
		// With no marker packages, the callback fires at once and no dialog is built.
		if (users.isEmpty()) {
			callback.onNoUser();
			return;
		}

		View root = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "mobilev2_337_user_selectuser"), null);
		ListView list = (ListView) root.findViewById(ResourceUtil.getId(context,
				"mobilev2_337_user_selectuserlist"));
		View cancel = root.findViewById(ResourceUtil.getId(context,
				"mobilev2_337_user_select_cancel"));

		final Dialog d = new Dialog(context);
		dialog = d;
		// requestWindowFeature must come before setContentView, or Android throws.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(root);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				callback.onNoUser();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel(), unlike dismiss(), fires the cancel listener, so the button, the back
				// key and an outside tap all end in onNoUser.
				d.cancel();
			}
		});
		list.setAdapter(new UserAdapter(context, users));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dismiss() does not fire the cancel listener, so a picked row gives only
				// onUserSelected.
				d.dismiss();
				callback.onUserSelected(users.get(position).getUser());
			}
		});
		d.show();
	}

	public static void dismissUserSelector() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even if the dialog was already closed, so the static field keeps no finished
		// dialog.
		dialog = null;
	}

	/**
	 * Shares the current login user with the other apps.
	 */
	public static void saveLoginUser(Context context) {
		// Expects a logged-in user, since u is used with no null check.
		User u = UserCore.getLoginUser();
		try {
			FileOutputStream fos = context.openFileOutput(SHARE_FILE, Context.MODE_WORLD_READABLE);
			fos.write(u.toJsonStr().getBytes());
			fos.close();
		} catch (IOException e) {
			LogUtil.error("Write share file error");
		}
		// no marker without external storage
		File marker = FileUtil.getExternalFile(PACKAGES_DIR + "/" + context.getPackageName());
		if (marker != null) {
			FileUtil.writeFile(marker, "");
		}
	}

	public static void clearLoginUser(Context context) {
		context.deleteFile(SHARE_FILE);
	}

	private static List<ShareUserInfo> getSelectableUsers(Context context) {
		List<String> packages = new ArrayList<String>();
		// Each file name in the directory is taken as a package name, including this app's own
		// marker written by saveLoginUser.
		File dir = FileUtil.getExternalFile(PACKAGES_DIR);
		if (dir != null && dir.isDirectory()) {
			for (String name : dir.list()) {
				packages.add(name);
			}
		}
		return ShareUserInfo.getAppInfo(context, packages);
	}

	private static class UserAdapter extends BaseAdapter {
		private Context context;
		private List<ShareUserInfo> users;

		UserAdapter(Context context, List<ShareUserInfo> users) {
			this.context = context;
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates against the parent with attachToRoot false, so the row keeps its layout
				// params; no holder is used, so the three views are looked up on every bind.
				convertView = LayoutInflater.from(context).inflate(
						ResourceUtil.getLayoutId(context, "mobilev2_337_user_listitem"), parent, false);
			}
			ShareUserInfo info = users.get(position);
			((ImageView) convertView.findViewById(ResourceUtil.getId(context,
					"mobilev2_337_user_itemappicon"))).setImageDrawable(info.getIcon());
			((TextView) convertView.findViewById(ResourceUtil.getId(context,
					"mobilev2_337_user_itemusername"))).setText(info.getUser().getUsername());
			((TextView) convertView.findViewById(ResourceUtil.getId(context,
					"mobilev2_337_user_itemappname"))).setText(info.getName());
			return convertView;
		}
	}
}
