/*
 * Both names call TimeUtils.formatDuration, so 5000 ms gives 00:00:05 from either.
 */
package unnamed;

/**
 * Countdown texts in the same HH:mm:ss form as TimeUtils.
 */
public class TimeFormatter {

    public static String format(long millis) {
        return TimeUtils.formatDuration(millis);
    }

    public static String formatDuration(long millis) {
        return TimeUtils.formatDuration(millis);
    }
}
