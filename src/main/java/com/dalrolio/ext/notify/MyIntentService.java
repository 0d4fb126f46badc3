package com.dalrolio.ext.notify;

import android.app.IntentService;
import android.content.Intent;

import com.dalrolio.ram.BattleAlert;

/**
 * Started by UpdateHelper's download notification (extra msg = "downloadAPK"): brings the game,
 * with its download progress, back to the front.
 */
public class MyIntentService extends IntentService {

	public MyIntentService() {
		super("MyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any other intent, or none, is ignored.
		if (intent != null && "downloadAPK".equals(intent.getStringExtra("msg"))) {
			Intent game = new Intent(Intent.ACTION_MAIN);
			game.addCategory(Intent.CATEGORY_LAUNCHER);
			game.setClass(this, BattleAlert.class);
			// NEW_TASK is required to start an activity from a service; with the launcher action
			// it brings the existing task forward.
			game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(game);
		}
	}
}
