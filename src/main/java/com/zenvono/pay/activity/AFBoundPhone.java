/*
 * Lets the logged-in user bind a phone in two steps: the get-code button posts uid and phone to
 * uc/sendcode, and the bind button adds the typed code and posts to uc/bindphone. Both clicks
 * build one parameter map in onClick and hand it to send, which disables the pressed button, posts
 * through HttpRequest and reads the JSON answer by its code and data keys. Any other view wired to
 * this listener, here the back view, closes the page.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * Binds a phone to the logged-in user: an SMS code is asked for the number, then number and code
 * go to uc/bindphone. Closes once bound.
 */
public class AFBoundPhone extends Activity implements View.OnClickListener {

	private EditText phone;
	private EditText code;
	private View     getCode;
	private View     bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "anfan_bound_phone"));
		((TextView) findViewById(ResourceUtil.getViewId(this, "anfan_title_tv")))
				.setText(ResourceUtil.getString(this, "anfan_bind_phone_one"));
		findViewById(ResourceUtil.getViewId(this, "anfan_back")).setOnClickListener(this);
		phone = (EditText) findViewById(ResourceUtil.getViewId(this, "et_phone"));
		code = (EditText) findViewById(ResourceUtil.getViewId(this, "et_code"));
		getCode = findViewById(ResourceUtil.getViewId(this, "anfan_btn_getcode"));
		bound = findViewById(ResourceUtil.getViewId(this, "anfan_bound_phone_boundbtn"));
		getCode.setOnClickListener(this);
		bound.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons send requests; the back view is the one other view given this
		// listener.
		if (v != getCode && v != bound) {
			finish();
			return;
		}
		HashMap params = new HashMap();
		// Precondition: a UserCore login exists, since getUserInfo returns null while logged out.
		params.put("uid", ZenvoNoPaySDK.getUserInfo().getUid());
		params.put("phone", phone.getText().toString().trim());
		if (v == getCode) {
			send(getCode, "uc/sendcode", params, "anfan_auth_code_sent", false);
		} else {
			// Only the bind request carries the code; the send-code request holds uid and phone
			// alone.
			params.put("code", code.getText().toString().trim());
			send(bound, "uc/bindphone", params, "anfan_bind_phone_five", true);
		}
	}

	// The button stays off while its request runs; a refusal shows the server's DATA text.
	private void send(final View button, String path, HashMap params, final String okText,
			final boolean finishOnOk) {
		// onFinish turns the button back on after success or failure, so a second tap cannot post
		// a duplicate while one request is running.
		button.setEnabled(false);
		new HttpRequest().send(this, ApiUrl.build(path), new ResponseCallback() {
			@Override
			public void onSuccess(String requestUrl, String resultContent) {
				try {
					JSONObject json = new JSONObject(resultContent);
					// Code 0 means success; any other code shows the server's data text and keeps
					// the page open.
					if (json.getInt(ResponseKeys.CODE) == 0) {
						toast(ResourceUtil.getString(AFBoundPhone.this, okText));
						// Only a bind closes the page; after a code is sent the user still has to
						// type it here.
						if (finishOnOk) {
							finish();
						}
					} else {
						toast(json.optString(ResponseKeys.DATA));
					}
				} catch (JSONException e) {
					// An answer that is not JSON, or has no code key, is shown as a network error.
					toast(ResourceUtil.getString(AFBoundPhone.this, "anfan_network_error"));
				}
			}

			@Override
			public void onFailure(String requestUrl, String resultContent) {
				toast(ResourceUtil.getString(AFBoundPhone.this, "anfan_network_error"));
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
			}
		}, params);
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
