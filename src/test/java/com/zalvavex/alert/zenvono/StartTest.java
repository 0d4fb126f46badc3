/*
 * Builds the launcher activity through setup with the backend started once for the class. It then
 * checks that the activity is the static instance and has a handler. It also checks that the SDK
 * core reports init finished and the float ball is added, and that the process was not killed. No
 * log message may contain either of the two error phrases checked.
 */
package com.zalvavex.alert.zenvono;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import com.calrolin.android.sdks.SdkCore;
import com.dalrolio.ram.BattleAlert;
import com.zenvono.pay.ZenvoNoPaySDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The launcher activity starts the SDKs and ActivityChecker lets the app live. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Test
	public void launcherStartsTheSdksAndTheFloatBall() {
		ActivityController<BattleAlert> c = Robolectric.buildActivity(BattleAlert.class).setup();
		BattleAlert act = c.get();
		assertTrue(act == BattleAlert.getInstance());
		assertNotNull(BattleAlert.getHandler());
		assertTrue(SdkCore.isInitFinish());
		assertFalse("ActivityChecker ended the app", ShadowProcess.wasKilled(Process.myPid()));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("is wrong") || item.msg.contains("not declared"));
		}
		assertTrue(ZenvoNoPaySDK.isAdd);
		// Takes the activity through pause, stop and destroy only after every check passes; a
		// failed assertion skips this teardown.
		c.pause().stop().destroy();
	}
}
