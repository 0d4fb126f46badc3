/*
 * Stand-in for the Play Store purchase screen (not the real SDK). Opened by InAppBillingStore's
 * BUY_INTENT, it answers at once with the outcome the store put in its extras: RESULT_OK with the
 * purchase data when paid, RESULT_CANCELED (RESPONSE_CODE 1) otherwise.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtras(getIntent());
		// Answers at once, with no purchase screen shown.
		setResult(getIntent().getIntExtra("RESPONSE_CODE", 1) == 0 ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
