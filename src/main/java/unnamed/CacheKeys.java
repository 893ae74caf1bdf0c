/*
 * A cache key is PREFIX followed by a name, which keeps these entries apart from PrefKeys' app_
 * keys.
 */
package unnamed;

/**
 * Prefix of the keys under which server objects are cached in AppDataStore.
 */
public class CacheKeys {
    public static final String PREFIX = "cache_";
}
