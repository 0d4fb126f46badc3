/*
 * Sends engine message 337 through BattleAlert's handler to check the purchase flow. An empty
 * bundle runs init, which needs a logged-in user, and a bundle with msg1 to msg4 starts a payment.
 * The second test logs in through UserCore, waits for the "337 pay init:0" log line, and then
 * reads the Order given to PayCoreMobileActivity.
 */
package com.dalrolio.ext;

import static com.calrolin.android.user.LoginTest.next;
import static com.dalrolio.ext.GameBridgeTest.bundle;
import static com.dalrolio.ext.GameBridgeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.User;
import com.calrolin.android.pay.PayCoreMobileActivity;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.user.UserPage;
import com.dalrolio.ram.BattleAlert;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** Engine message 337 through RamPluginHandler to ElexPurchase (init: login then pay init; pay). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseBridgeTest {
	private BattleAlert act;

	@Before
	public void start() {
		Backend.start();
		act = Robolectric.buildActivity(BattleAlert.class).setup().get();
	}

	/**
	 * Condition for idleUntil that becomes true once any BattleAlert log line starts with the
	 * prefix; each call rescans the whole log.
	 */
	private static Callable<Boolean> logged(final String start) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BattleAlert")) {
					if (l.msg.startsWith(start)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	@Test
	public void initWithNoUserOpensTheLoginPage() {
		// No login has happened in this test, so init sends the player to UserPage.
		send(337, new Bundle());
		assertNotNull(next(act, UserPage.class));
	}

	@Test
	public void payOfAProductOpensThePayScreen() {
		// One-element array, so the anonymous callback can set a flag that the waiting condition
		// reads.
		final boolean[] in = new boolean[1];
		UserCore.setContext(act);
		UserCore.login("player1", "secret1", new UserCore.LoginCallback() {
			public void onLoginSuccess(User u) {
				in[0] = true;
			}

			public void onLoginFailed(Msg m) {
				// A failed login ends the test with the backend's message.
				fail(m.getMsg());
			}
		});
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return in[0];
			}
		});
		// init: the saved user is checked with the backend, then pay init
		send(337, new Bundle());
		MainLooper.idleUntil(logged("337 pay init:0"));
		// After a successful login and pay init, no login page is started.
		assertEquals(null, next(act, UserPage.class));

		// msg1 becomes the description, msg2 the product id, msg3 the gross and msg4 the amount,
		// as the asserts below check.
		send(337, bundle("msg1", "100 Gems", "msg2", "gems_100", "msg3", "5", "msg4", "100"));
		Order o = (Order) next(act, PayCoreMobileActivity.class).getSerializableExtra("order");
		assertEquals("gems_100", o.getProductId());
		assertEquals("100 Gems", o.getDescription());
		assertEquals("5", o.getGross());
		assertEquals("100", o.getAmount());
	}
}
