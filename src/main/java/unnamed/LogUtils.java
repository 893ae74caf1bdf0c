/*
 * Passes tag and message unchanged to Logger.d, exactly as LogUtil does.
 */
package unnamed;

/**
 * Debug log, forwarded to Logger.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Logger.d(tag, message);
    }
}
