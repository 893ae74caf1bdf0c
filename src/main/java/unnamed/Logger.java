/*
 * Wraps android.util.Log behind one compile-time switch; log and info are aliases of d and i.
 */
package unnamed;

import android.util.Log;

/**
 * App log, written to logcat only while BuildConfig.LOG_ENABLED is set.
 */
public class Logger {

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void d(String tag, String message) {
        if (BuildConfig.LOG_ENABLED) {
            // String.valueOf turns a null message into the text "null", so a null never reaches
            // Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (BuildConfig.LOG_ENABLED) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void e(String tag, String message) {
        if (BuildConfig.LOG_ENABLED) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
