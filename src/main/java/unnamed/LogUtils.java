package unnamed;

import android.util.Log;

/**
 * The app's log, over android.util.Log. AppController sets the two flags from the manifest's
 * "debug" level: verbose (info) and debug lines are written only when their flag is on; warnings,
 * errors and exceptions always are.
 */
public class LogUtils {

	public static boolean verboseEnabled = false;

	public static boolean debugEnabled = true;

	private static final String TAG = "LogUtils";

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (verboseEnabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printThrowable(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
