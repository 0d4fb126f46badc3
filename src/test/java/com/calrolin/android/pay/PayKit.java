package com.calrolin.android.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrolin.android.Settings;
import com.calrolin.android.Web337;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.widget.PopuView;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test support for the pay tests: the game's callback, screen lookups, and the browser's side of the pay page. */
final class PayKit {
	/**
	 * App key that every test passes to init().
	 */
	static final String KEY = "zv-pay-1001";

	private PayKit() {
	}

	/** Records what the pay SDK tells the game (check() reports from its own thread). */
	static class Cb implements PayCore.PayCallback, Web337.PayCallback {
		/**
		 * Volatile, so a value written by the SDK's reporting thread is seen by the test thread
		 * that polls it, without locking.
		 */
		volatile Msg init, failed;
		volatile boolean cancel;
		/**
		 * Copy-on-write, so a test can poll size() and read get(0) while another thread appends.
		 */
		final List<Order> complete = new CopyOnWriteArrayList<Order>();

		public void onInitFinish(Msg msg) { init = msg; }
		public void onCancel() { cancel = true; }
		/**
		 * Records nothing, so tests can see finished payments only through onComplete.
		 */
		public void onPayFinish(Order order) { }
		public void onFailed(Msg msg) { failed = msg; }
		public void onComplete(Order order) { complete.add(order); }
	}

	static String uid(String prefix) {
		// Adds the first eight characters of a random UUID, e.g. "pay-1a2b3c4d". Each test gets
		// its own uid, so backend orders and log rows of earlier tests never match.
		return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
	}

	static Activity game() {
		// A bare Activity taken through setup() (create, start, resume), used as the game screen.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** PayCore.init as the game calls it, with the uid handed over first, run until onInitFinish. */
	static Cb init(Activity game, String uid, String appkey) {
		final Cb cb = new Cb();
		// The uid goes in before init, in the order the game uses.
		Settings.setCommonUid(uid);
		PayCore.init(game, appkey, cb);
		// Any onInitFinish ends the wait. The Msg it carries is not checked here.
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() { return cb.init != null; }
		});
		return cb;
	}

	static Intent started() {
		// Each call removes one intent from the application's queue and returns null when none is
		// pending.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The PopuView the last create() started, brought up. */
	static PopuView popup() {
		// Runs tasks already posted to the main looper, so a start that was posted rather than
		// made directly is queued before it is read.
		MainLooper.idleFor(0);
		return Robolectric.buildActivity(PopuView.class, started()).setup().get();
	}

	static View v(Activity a, String id) {
		// An unknown name gives id 0, which matches no view, so callers get null. Tests use that
		// null to assert that a view is absent.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static String text(Activity a, String id) {
		return ((TextView) v(a, id)).getText().toString();
	}

	static <T extends View> List<T> all(Activity a, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// Walks depth first from the decor view, so matches come in layout order, and get(0) in
		// tests means the first one in that order.
		collect(a.getWindow().getDecorView(), type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// A ViewGroup of the requested type is added and then still searched, so its nested
		// matches follow it.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	static View button(Activity a, String label) {
		for (TextView t : all(a, TextView.class)) {
			// Exact, case-sensitive match on the shown text. Buttons count because they extend
			// TextView, and the first match in layout order wins.
			if (label.contentEquals(t.getText())) {
				return t;
			}
		}
		// Fails the test, naming the label, instead of returning null.
		throw new AssertionError("no " + label);
	}

	static List<String> channels(List<Channels> list) {
		List<String> names = new ArrayList<String>();
		for (Channels c : list) {
			// Keeps list order, so tests compare the screen's order and not just which channels
			// are present.
			names.add(c.getChannel());
		}
		return names;
	}

	static List<String> channels(AdapterView<?> grid) {
		List<Channels> list = new ArrayList<Channels>();
		// Reads the adapter rather than the rows on screen, so cells outside the visible area are
		// included.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			list.add((Channels) grid.getAdapter().getItem(i));
		}
		return channels(list);
	}

	/** Taps the grid cell at position i, as a finger would. */
	static void tap(AdapterView<?> grid, int i) {
		// Builds a fresh row for the cell and passes the position as both position and id, as a
		// touch would.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// Runs the click's posted follow-ups, such as popups and page loads, before returning.
		MainLooper.idleFor(0);
	}

	static void tap(AdapterView<?> grid, String channel) {
		// A channel missing from the grid gives index -1, which is passed on unchanged.
		tap(grid, channels(grid).indexOf(channel));
	}

	/** Opens the currency Pulldown and picks the code in its list. */
	static void pickCurrency(View pulldown, String code) {
		pulldown.performClick();
		// This is the newest popup in the whole app. If the click opened none, it is an older
		// popup or null.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pw.getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			// Matches getName() against the code, e.g. "TWD". Every matching row gets a click.
			if (((com.calrolin.android.model.Currency) list.getItemAtPosition(i)).getName().equals(code)) {
				// No row view is passed, so the listener goes by position only.
				list.performItemClick(null, i, i);
			}
		}
	}

	static Callable<Boolean> clickable(final View v) {
		return new Callable<Boolean>() {
			// Polled with idleUntil. Tests wait on it before opening a currency control.
			public Boolean call() { return v.isClickable(); }
		};
	}

	/**
	 * What the pay page WebView was given to post: the form's Params object, which fillParams completes
	 * (Robolectric's WebView keeps no record of postUrl).
	 */
	static Map<String, String> posted() {
		// Reads the static field "params" by name, so renaming that field breaks this only at run
		// time. Being static, it holds the last form set in this process.
		return ((Params) ReflectionHelpers.getStaticField(PaymentView.class, "params")).getMap();
	}

	/** Posts a form to the pay page as the WebView's browser would; returns the page. */
	static String post(String url, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// Pairs are joined with & and both sides are UTF-8 URL-encoded, e.g. "Ann Lee" becomes
			// "Ann+Lee".
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With output enabled, HttpURLConnection sends a POST by default.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Throws IOException on an error status, so the test fails without a page.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which stops the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** How many requests to path (ending) the backend logged with the param at that value. */
	static int logged(String path, String param, String value) throws Exception {
		// Re-reads the whole backend state on each call and counts every matching row, repeats
		// included.
		JSONArray log = new JSONObject(Backend.state()).getJSONArray("log");
		int n = 0;
		for (int i = 0; i < log.length(); i++) {
			JSONObject r = log.getJSONObject(i);
			// endsWith lets path be a suffix of the logged path. A param absent from a row reads
			// as "" through optString.
			n += r.getString("path").endsWith(path) && value.equals(r.getJSONObject("params").optString(param)) ? 1 : 0;
		}
		return n;
	}

	/** Waits until the backend logged n such requests, then lets their answers arrive. */
	static void idleUntilLogged(final String path, final String param, final String value, final int n) throws Exception {
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception { return logged(path, param, value) >= n; }
		});
		// A logged request does not mean its answer has reached the app. 300 ms of real time lets
		// the response arrive before idleFor(0) runs its callbacks; too short a sleep lets callers
		// assert early.
		Thread.sleep(300);
		MainLooper.idleFor(0);
	}

	/** The backend's order of the uid (the newest), as its state holds it. */
	static JSONObject order(String uid) throws Exception {
		// Orders sit in a JSON object keyed by id, with no order kept, so the newest is found by
		// comparing "created" as a double.
		JSONObject orders = new JSONObject(Backend.state()).getJSONObject("orders"), last = null;
		for (java.util.Iterator<String> it = orders.keys(); it.hasNext();) {
			JSONObject o = orders.getJSONObject(it.next());
			// On a tie the first one seen is kept. When the uid has no order, null is returned.
			if (uid.equals(o.getString("uid")) && (last == null || o.getDouble("created") > last.getDouble("created"))) {
				last = o;
			}
		}
		return last;
	}
}
