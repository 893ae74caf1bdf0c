/*
 * Each constant carries a config key: getName returns that key, such as interstitial_full, while
 * Enum.name() still returns the constant name, such as INTERSTITIALFULL.
 */
package unnamed;

/**
 * Ad formats the app requests. The name matches the "ad_type" of the remote config and is part of
 * the per-type keys in AppDataStore.
 */
public enum AdType {
    REWARDED_VIDEO("rewarded_video"),
    INTERSTITIALFULL("interstitial_full"),
    NATIVE("native"),
    SPLASH("splash");

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
