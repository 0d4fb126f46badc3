/*
 * Starts the backend, builds the launcher activity with native graphics and runs four seconds of
 * main-looper time before capturing the screen. It then takes every window the shadow window
 * manager holds and sorts them by layout type. For each window it prints the view tree, including
 * TextView texts. It draws each visible window into one black-filled bitmap the size of the decor
 * view and writes that bitmap as a PNG under target.
 */
package com.zalvavex.alert.zenvono;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrolio.ram.BattleAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The start (README): launches BattleAlert in Robolectric, the Android host here, with the backend stand-in up, as
 * the launcher would; prints the screen's windows (view tree with texts) and saves a screenshot. Run only by name:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Backend.start();
		BattleAlert act = Robolectric.buildActivity(BattleAlert.class).setup().get();
		// Runs posted and delayed main-looper work due within 4000 ms, so the capture shows more
		// than the first frame; work due later never runs.
		MainLooper.idleFor(4000);
		View decor = act.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so any part of a floating window outside that
		// area is clipped.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.drawColor(Color.BLACK);
		System.out.println("== screen of " + act.getClass().getName());
		// The list is copied into a new ArrayList, so sorting never reorders the shadow's own
		// list.
		List<View> windows = new ArrayList<View>(((ShadowWindowManagerImpl) shadowOf(act.getWindowManager())).getViews());
		Collections.sort(windows, new Comparator<View>() { // application window first, then what floats on it
			public int compare(View a, View b) {
				// Subtracting the two window type ints sorts ascending, which puts the application
				// window before the windows that float on it.
				return ((WindowManager.LayoutParams) a.getLayoutParams()).type - ((WindowManager.LayoutParams) b.getLayoutParams()).type;
			}
		});
		for (View root : windows) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			System.out.println("window type " + lp.type + " at " + lp.x + "," + lp.y + " " + root.getWidth() + "x" + root.getHeight());
			print(root, "  ");
			// Windows that are invisible or have zero width still get their header line printed
			// but are not drawn.
			if (root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
				canvas.save();
				// The decor view is drawn at the origin, while other windows are shifted by their
				// layout x and y. The save/restore pair keeps each shift from carrying into the
				// next window.
				canvas.translate(root == decor ? 0 : lp.x, root == decor ? 0 : lp.y);
				root.draw(canvas);
				canvas.restore();
			}
		}
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Prints depth first, indenting two more spaces per level. A view that is not VISIBLE is
	 * skipped together with all of its children.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
