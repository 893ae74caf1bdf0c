/*
 * Formats durations as countdown text.
 */
package unnamed;

import java.util.Locale;

/**
 * Countdown texts. A negative time shows as zero.
 */
public class TimeUtils {

    /**
     * Milliseconds as HH:mm:ss, for example 3723000 gives "01:02:03".
     */
    public static String formatDuration(long millis) {
        // Clamping first turns negatives into 00:00:00, and leftover milliseconds are dropped, so
        // 1999 gives 00:00:01; past 99 hours the hours field just widens.
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatCountdown(long millis) {
        return formatDuration(millis);
    }
}
