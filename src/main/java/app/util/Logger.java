package app.util;

import android.util.Log;

/**
 * Log output for the app, switched off as a whole through {@link #enabled}.
 */
public final class Logger {
	public static boolean enabled = true;

	private Logger() {
	}

	public static void d(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (enabled) Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (enabled) Log.e(tag, msg);
	}
}
