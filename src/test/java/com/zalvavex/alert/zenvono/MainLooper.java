package com.zalvavex.alert.zenvono;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the paused main looper until a condition holds (callbacks of loopj's pool arrive as posts). */
public final class MainLooper {
	private MainLooper() {
	}

	public static void idleUntil(Callable<Boolean> condition) {
		// The 15 s is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached in 15 s");
				}
				shadowOf(Looper.getMainLooper()).idle();
				// The pause lets background pool threads post their callbacks before the next
				// check.
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			// Runtime exceptions and assertion failures from the condition pass through unchanged;
			// only checked ones are wrapped.
			throw e;
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// A final idle runs work that was posted together with the change that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets posted work and delayed runnables due within ms run. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}
}
