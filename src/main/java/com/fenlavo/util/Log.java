package com.fenlavo.util;

/**
 * Logging for the engine-side classes, handed on to android.util.Log.
 */
public final class Log {
	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
