/*
 * key("sound") returns "app_sound"; the prefix keeps these keys apart from CacheKeys' cache_ ones.
 */
package unnamed;

/**
 * Storage key namespace of the app's own settings in AppDataStore.
 */
public class PrefKeys {
    public static final String PREFIX = "app_";

    public static String key(String name) {
        return PREFIX + name;
    }
}
