package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calrolin.android.model.User;
import com.dalrolio.ram.BattleAlert;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J8-J11: login page, account selector, Facebook and Google login, account page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private BattleAlert game;
	private final List<String> results = new ArrayList<String>();
	private final UserCore.UserLoginCallback callback = new UserCore.UserLoginCallback() {
		public void onLoginSuccess(User u, boolean isRegister) {
			results.add(u.getUsername() + (isRegister ? " registered" : " logged in"));
		}

		public void onCancel() {
			results.add("cancel");
		}
	};

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(BattleAlert.class).setup().get();
	}

	private Intent next(Activity from, String cls) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls)) {
				return i;
			}
		}
		throw new AssertionError(cls + " not started");
	}

	private UserPage loginPage() {
		UserCore.checkLogin(game, callback);
		return Robolectric.buildActivity(UserPage.class, next(game, UserPage.class.getName())).setup().get();
	}

	private void type(Activity a, String id, String text) {
		((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).setText(text);
	}

	private void click(Activity a, String id) {
		a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
	}

	private void waitResult() {
		Looper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
	}

	@Test
	public void passwordLoginFromTheLoginPage() {
		UserPage page = loginPage();
		type(page, "mobilev2_337_user_login_username_val", "player1");
		type(page, "mobilev2_337_user_login_password_val", "secret1");
		click(page, "mobilev2_337_user_btn_dologin");
		waitResult();
		assertEquals("[player1 logged in]", results.toString());
		assertTrue(UserCore.isLogin());
		assertTrue(page.isFinishing());
	}
}
