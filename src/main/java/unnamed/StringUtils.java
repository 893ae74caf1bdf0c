/*
 * Null-tolerant emptiness check, and a lookup in a fixed list of reserved attribute keys.
 */
package unnamed;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * Keys Umeng keeps for itself; an event attribute with one of these names is rejected.
     */
    public static final String[] RESERVED_KEYS = {"id", "ts", "du"};

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isReservedKey(String key) {
        for (String reserved : RESERVED_KEYS) {
            // Exact, case-sensitive match; a null key gives false because equals is called on the
            // reserved string.
            if (reserved.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
