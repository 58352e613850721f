/*
 * Declares the native engine's entry points as static native methods, so each signature must match
 * a function the engine exports. The path, asset, command line and device setters hand start-up
 * data over, while the surface, frame and touch methods are driven on the GL thread.
 */
package com.synotra.LEGOgame;

import android.content.res.AssetManager;

/**
 * JNI bridge to the game's native engine (libProject_Amber_Mobile, loaded by GameActivity).
 */
public class Fusion
{
	public static native void nativeSetWritePath(String path);

	public static native void nativeSetSavePath(String path);

	public static native void nativeSetCachePath(String path);

	public static native void nativeInitializeAssetManager(AssetManager assetManager);

	public static native void nativeSetCommandLine(String commandLine);

	public static native void nativeSetDeviceStrings(String model, String product, String manufacturer, String hardware);

	public static native void nativeSetAudioOutputBufferSize(int size);

	public static native void nativeSetAlertDialogResponse(int button);

	public static native boolean nativeBackButtonPressed();

	public static native void nativeSetConsumedItems(int[] consumedItems);

	/**
	 * apk is a zip file's path; length and offset are the entry's byte count and its data start
	 * within that file, as ExpansionFile passes them.
	 */
	public static native void addAPKEntry(String apk, String entry, long length, long offset);

	// GameGLSurfaceView's renderer and touch input, called on the GL thread
	public static native void nativeSurfaceCreated();

	public static native void nativeSurfaceChanged(int width, int height);

	public static native void nativeDrawFrame();

	/**
	 * The three arrays are parallel, one slot per pointer of the event; actionIndex indexes them
	 * for the pointer whose down or up the action reports.
	 */
	public static native void nativeTouchEvent(int action, int actionIndex, int[] pointerIds, float[] xs, float[] ys);
}
