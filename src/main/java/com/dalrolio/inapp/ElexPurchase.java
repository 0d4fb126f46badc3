/*
 * init registers the login and pay callbacks with Web337 and then starts the SDK with the game
 * activity. Every callback only writes to the game log, except a successful login, which also
 * calls ZenvoNoPaySDK.onLogin. pay starts a PayCore purchase for the engine's item under a fresh
 * random order id and the fixed currency.
 */
package com.dalrolio.inapp;

import com.calrolin.android.Web337;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.User;
import com.calrolin.android.pay.PayCore;
import com.dalrolio.ram.BattleAlert;
import com.zenvono.pay.ZenvoNoPaySDK;

import java.util.UUID;

/**
 * The game's 337 purchase bridge: login and pay init through Web337, orders through PayCore.
 * Results are reported to the game log.
 */
public class ElexPurchase {
	/** the engine sends no currency and the SDK exposes none publicly */
	private static final String CURRENCY = "USD";

	public static void init() {
		Web337.setUserCallback(new Web337.LoginCallback() {
			// isRegist marks a login that has just created an account, and the log line notes it.
			public void onLoginSuccess(User user, boolean isRegist) {
				BattleAlert.log("337 login success:" + user.getUid() + (isRegist ? " (registered)" : ""));
				ZenvoNoPaySDK.onLogin(BattleAlert.getInstance());
			}

			public void onCancel() {
				BattleAlert.log("337 login cancel");
			}
		});
		Web337.setPayCallback(new Web337.PayCallback() {
			public void onInitFinish(Msg msg) {
				BattleAlert.log("337 pay init:" + msg.getCode() + " " + msg.getMsg());
			}

			public void onFailed(Msg msg) {
				BattleAlert.log("337 pay failed:" + msg.getCode() + " " + msg.getMsg());
			}

			public void onComplete(Order order) {
				BattleAlert.log("337 pay complete:" + order.getOrderid());
			}

			public void onCancel() {
				BattleAlert.log("337 pay cancel");
			}

			public void onPayFinish(Order order) {
				BattleAlert.log("337 pay finish:" + order.getChannel() + " " + order.getProductId() + " " + order.getGross() + " " + order.getCurrency());
			}
		});
		// go runs after both callbacks are set, so its earliest results already reach them.
		Web337.go(BattleAlert.getInstance());
	}

	public static void pay(String name, int price, String productId, int quantity) {
		// Each call gets its own random order id, which is logged with the product so a purchase
		// can be matched to later callback lines.
		String cpOrderID = UUID.randomUUID().toString();
		BattleAlert.log("337 pay " + productId + " x" + quantity + " order " + cpOrderID);
		// The int price is passed as its decimal text, so 499 becomes "499", with no change of
		// unit.
		PayCore.beginPay(BattleAlert.getInstance(), quantity, name, String.valueOf(price), CURRENCY, productId, cpOrderID);
	}
}
