/*
 * Wraps android.util.Log so each level can be switched on or off at run time, and builds
 * printf-style messages only when that level is on. The i, w and e calls go through format, which
 * falls back to the raw format plus the argument list when String.format throws. The FUNCTION_*
 * calls go through trace, which writes a verbose line naming the calling method, read from the
 * stack.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.util.Log;

/**
 * printf-style logging with one switch per level. The FUNCTION_* calls are trace lines that name
 * the calling method.
 */
public final class UniLog {
	/**
	 * All four switches start off, so nothing is logged until the matching setter is called.
	 */
	private static boolean useTraceLog = false;
	private static boolean useInfoLog = false;
	private static boolean useWarnLog = false;
	private static boolean useErrorLog = false;

	private UniLog() {
	}

	public static void setUseTraceLog(boolean use) {
		useTraceLog = use;
	}

	public static void setUseInfoLog(boolean use) {
		useInfoLog = use;
	}

	public static void setUseWarnLog(boolean use) {
		useWarnLog = use;
	}

	public static void setUseErrorLog(boolean use) {
		useErrorLog = use;
	}

	/**
	 * A format that does not fit its arguments is logged as it is, followed by the arguments.
	 */
	private static String format(String fmt, Object... args) {
		if (fmt == null)
			fmt = "null";
		// Without arguments the format comes back untouched, so a literal '%' in a plain message
		// is never parsed.
		if (args == null || args.length == 0)
			return fmt;
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			return fmt + " " + java.util.Arrays.toString(args);
		}
	}

	public static void i(String tag, String fmt, Object... args) {
		if (useInfoLog)
			Log.i(tag, format(fmt, args));
	}

	public static void w(String tag, String fmt, Object... args) {
		if (useWarnLog)
			Log.w(tag, format(fmt, args));
	}

	public static void e(String tag, String fmt, Object... args) {
		if (useErrorLog)
			Log.e(tag, format(fmt, args));
	}

	private static void trace(String tag, String what, Object... args) {
		if (!useTraceLog)
			return;
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// Index 2 skips trace and the FUNCTION_* wrapper. When foo() calls FUNCTION_START, the
		// stack holds trace, FUNCTION_START, foo, so foo is the name logged.
		String method = stack.length > 2 ? stack[2].getMethodName() : "?";
		Log.v(tag, what + " " + method + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
	}

	public static void FUNCTION_START(String tag, Object... args) {
		trace(tag, ">>", args);
	}

	public static void FUNCTION_RETURN(String tag, Object... args) {
		trace(tag, "<<", args);
	}

	public static void FUNCTION_CALL(String tag, Object... args) {
		trace(tag, "--", args);
	}
}
