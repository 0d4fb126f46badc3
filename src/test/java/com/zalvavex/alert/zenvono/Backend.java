package com.zalvavex.alert.zenvono;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Test support for the backend stand-in (stubs/backend/backend.py): starts it once per JVM, or
 * reuses one already serving 127.0.0.1:80/443, and calls its test-only admin endpoints.
 */
public final class Backend {
	private static final String ADMIN = "http://127.0.0.1/__test/";
	/**
	 * Read and set only inside the synchronized start(), so it needs no volatile.
	 */
	private static boolean started = false;

	private Backend() {
	}

	/** Starts the server (target/backend holds its certificate) unless one is already up. */
	public static synchronized void start() {
		// A server that is already answering is reused, and this JVM never stops it.
		if (started || isUp()) {
			started = true;
			return;
		}
		try {
			File dir = new File("target/backend");
			// The certificate is made once and kept in target/backend for later runs.
			if (!new File(dir, "cert.pem").exists()) {
				new ProcessBuilder("bash", "stubs/backend/cert.sh", dir.getPath()).inheritIO().start().waitFor();
			}
			final Process p = new ProcessBuilder("python3", "stubs/backend/backend.py", dir.getPath())
					.redirectErrorStream(true).redirectOutput(new File(dir, "backend.log")).start();
			// Only a process this JVM started is destroyed on exit.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					p.destroy();
				}
			});
			// Polls up to 100 times at 100 ms, about 10 s, and fails at once if the process has
			// died.
			for (int i = 0; i < 100 && !isUp(); i++) {
				if (!p.isAlive()) {
					throw new IllegalStateException("backend exited, see target/backend/backend.log");
				}
				Thread.sleep(100);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (!isUp()) {
			throw new IllegalStateException("backend did not answer on 127.0.0.1:80/443");
		}
		started = true;
	}

	/** Forgets accounts, orders and the rest, and reloads data.json. */
	public static void reset() {
		call("POST", "reset", null);
	}

	/** Marks the order paid; returns its JSON as mobile_check_order gives it, null if unknown. */
	public static String pay(String orderId) {
		return call("POST", "pay?order=" + enc(orderId), null);
	}

	/** Marks the newest unpaid order of the uid (any uid when null) paid; null if there is none. */
	public static String payLatest(String uid) {
		return call("POST", "pay" + (uid == null ? "" : "?uid=" + enc(uid)), null);
	}

	/** The server state as JSON: users, orders, installs, phone_codes, usets, log (requests), ... */
	public static String state() {
		return call("GET", "state", null);
	}

	/** Replaces one top-level section of data.json (e.g. "announcements") until the next reset. */
	public static void setData(String key, String json) {
		call("POST", "data?key=" + enc(key), json);
	}

	private static boolean isUp() {
		try {
			// Up means both: the admin ping on port 80 answers "backend", and port 443 accepts a
			// connection within 1 s.
			if (!"backend".equals(call("GET", "ping", null))) {
				return false;
			}
			Socket s = new Socket();
			s.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
			s.close();
			return true;
		} catch (IOException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Body text when the status is below 400, else null; IllegalStateException when unreachable.
	private static String call(String method, String path, String body) {
		try {
			// NO_PROXY keeps any proxy set for the JVM from catching localhost calls.
			HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + path).openConnection(Proxy.NO_PROXY);
			c.setRequestMethod(method);
			c.setConnectTimeout(2000);
			c.setReadTimeout(10000);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				c.getOutputStream().write(body.getBytes("UTF-8"));
			}
			int code = c.getResponseCode();
			// The error stream can be null, which the next line reads as an empty body.
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			String text = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
			// Any status of 400 or more gives null, which pay() and payLatest() report as an
			// unknown order.
			return code < 400 ? text : null;
		} catch (IOException e) {
			throw new IllegalStateException("backend " + path, e);
		}
	}
}
