/*
 * Response handler for the notice request. It parses the server's array of notices into
 * NoticeManager's shared list, starts the manager's shared iterator and shows the first notice.
 * Closing each dialog then shows the next one through NoticeCancelListener.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvono.pay.entity.Announcement;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.util.Logger;

final class NoticeCallback implements ResponseCallback {

	final         NoticeManager outer;
	private final Activity activity;

	NoticeCallback(NoticeManager outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String requestUrl, String resultContent) {
		try {
			// An empty response, a non-zero code or an empty array each end with nothing shown and
			// the previous list left in place.
			if (TextUtils.isEmpty(resultContent)) {
				return;
			}
			JSONObject jsonObject = new JSONObject(resultContent);
			int resultCode = jsonObject.getInt(ResponseKeys.CODE);
			String data = jsonObject.getString(ResponseKeys.DATA);


			if (resultCode != 0) {
				return;
			}
			JSONArray arr = new JSONArray(data);
			if (arr.length() <= 0) {
				return;
			}
			// A fresh list replaces the previous one; a missing or wrongly typed field in any item
			// throws, and after the JSON catch below nothing is shown.
			this.outer.notices = new ArrayList();

			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				Announcement notice = new Announcement();
				notice.id = item.getInt("id");
				notice.content = item.getString("announcement");
				notice.alwaysShow = item.getInt("alwaysShow");
				notice.closeApp = item.getInt("closeApp");
				outer.notices.add(notice);
			}

			if (outer.notices.isEmpty()) {
				return;
			}
			// The iterator is kept on the manager so that NoticeCancelListener can carry on from
			// this point.
			outer.noticeIterator = outer.notices.iterator();
			outer.showNotice((Announcement) outer.noticeIterator.next(), activity);
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
	}

	@Override
	public final void onFailure(String requestUrl, String resultContent) {
		Logger.log("NoticeMgr", requestUrl);
	}

	@Override
	public final void onFinish() {
	}
}
