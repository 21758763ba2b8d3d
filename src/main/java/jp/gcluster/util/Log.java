/*
 * Forwards debug and warning lines to android.util.Log; the one-argument d and stackTrace use the
 * fixed tag, and the others take the caller's tag.
 */
package jp.gcluster.util;

/**
 * The application's log, written through android.util.Log.
 */
public class Log {
	private static final String TAG = "gcluster";

	private Log() {}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void stackTrace(Throwable e) {
		android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
	}
}
