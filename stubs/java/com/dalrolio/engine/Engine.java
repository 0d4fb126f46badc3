package com.dalrolio.engine;

/**
 * Stands in for the game engine's side of the bridge: reads back what the engine stand-in
 * (stubs/engine/engine.c, libengine.so) was told by ShakeHelper.onAndroidCallback and
 * WebDialog.onWebCallback.
 */
public class Engine {
	static {
		System.loadLibrary("engine");
	}

	/** shakes reported so far */
	public static native int shakeCount();

	/** WebDialog.onWebCallback calls so far */
	public static native int webCallbackCount();

	/** token of the last WebDialog.onWebCallback, null if none */
	public static native String lastWebToken();

	/** flag of the last WebDialog.onWebCallback, null if none */
	public static native String lastWebFlag();
}
