/*
 * Declares JNI setup and teardown hooks, an atomic init flag, and an error logger for failed
 * setup.
 */
package com.torsavia.nativebitmap;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBitmap {

	private static final AtomicBoolean initialized = new AtomicBoolean(false);

	private static native void nInit();

	private static native void release();

	public static void logInitFailure() {
		// Logs at error level under the NativeBitmap tag.
		Log.e("NativeBitmap", "init failed! unSupport os version!");

	}
}
