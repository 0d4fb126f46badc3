/*
 * Lists the gifts the backend holds for the logged-in user and lets each gift's code be copied to
 * the clipboard. onCreate attaches an empty GiftAdapter to the list and at once posts the uid to
 * uc/gift. The answer's data is parsed into a JSON array, and each gift object is added to the
 * adapter, which the ListView redraws from. Any click on a view wired to the activity itself, here
 * only the back view, closes the page.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvono.pay.ResponseKeys;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.net.ApiUrl;
import com.zenvono.pay.net.HttpRequest;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.util.ResourceUtil;

import java.util.HashMap;

/**
 * Welfare page: the gifts the backend holds for the logged-in user (uc/gift), each with its code
 * and a copy button.
 */
public class AFWelfare extends Activity implements View.OnClickListener {

	private ArrayAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "anfan_gift_list"));
		((TextView) findViewById(ResourceUtil.getViewId(this, "anfan_title_tv")))
				.setText(ResourceUtil.getString(this, "anfan_float_menu_center"));
		findViewById(ResourceUtil.getViewId(this, "anfan_back")).setOnClickListener(this);
		// The adapter is set before the request starts, so the callback always has a list to fill.
		adapter = new GiftAdapter(this);
		((ListView) findViewById(ResourceUtil.getViewId(this, "anfan_list"))).setAdapter(adapter);

		HashMap params = new HashMap();
		params.put("uid", ZenvoNoPaySDK.getUserInfo().getUid());
		new HttpRequest().send(this, ApiUrl.build("uc/gift"), new ResponseCallback() {
			@Override
			public void onSuccess(String requestUrl, String resultContent) {
				try {
					JSONObject json = new JSONObject(resultContent);
					// A non-zero code shows the server's data text and leaves the list empty.
					if (json.getInt(ResponseKeys.CODE) != 0) {
						toast(json.optString(ResponseKeys.DATA));
						return;
					}
					// data is read with getString and parsed again, so it may arrive either as a
					// JSON array or as a string holding one.
					JSONArray gifts = new JSONArray(json.getString(ResponseKeys.DATA));
					for (int i = 0; i < gifts.length(); i++) {
						adapter.add(gifts.getJSONObject(i));
					}
					// An empty array leaves the list blank, and a toast tells the user there are
					// no gifts.
					if (gifts.length() == 0) {
						toast(ResourceUtil.getString(AFWelfare.this, "anfan_gift_none"));
					}
				} catch (JSONException e) {
					// Malformed JSON, or a gift entry that is not an object, ends the loop; rows
					// added before the failure stay in the list.
					toast(ResourceUtil.getString(AFWelfare.this, "anfan_network_error"));
				}
			}

			@Override
			public void onFailure(String requestUrl, String resultContent) {
				toast(ResourceUtil.getString(AFWelfare.this, "anfan_network_error"));
			}

			// Nothing is disabled while the request runs, so nothing has to be restored here.
			@Override
			public void onFinish() {
			}
		}, params);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// Rows of anfan_gift_get: gift name, its code, and a button copying the code.
	private class GiftAdapter extends ArrayAdapter<JSONObject> {

		/**
		 * Resource id 0 is passed because getView inflates its own rows; the adapter's default row
		 * creation is never used.
		 */
		GiftAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context c = getContext();
			// A recycled row is reused as it is; otherwise anfan_gift_get is inflated with no
			// parent.
			View row = convertView != null ? convertView
					: View.inflate(c, ResourceUtil.getLayoutId(c, "anfan_gift_get"), null);
			JSONObject gift = getItem(position);
			// optString gives an empty string for a gift with no code, so the row shows a blank
			// code and the copy button copies nothing.
			final String code = gift.optString("code");
			((TextView) row.findViewById(ResourceUtil.getViewId(c, "tv_gift"))).setText(gift.optString("name"));
			((TextView) row.findViewById(ResourceUtil.getViewId(c, "tv_gift_num"))).setText(code);
			// The listener is set again on each bind, so a recycled row copies the code of the
			// gift it shows now, not the gift it showed before.
			row.findViewById(ResourceUtil.getViewId(c, "btn_copy")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(code);
					toast(ResourceUtil.getString(AFWelfare.this, "anfan_gift_copied"));
				}
			});
			return row;
		}
	}
}
