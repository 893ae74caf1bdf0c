package unnamed;

/**
 * Build switches of the app's own code (not the generated com.my.app.BuildConfig).
 */
public final class BuildConfig {
    /**
     * Turns on Logger output and the Umeng SDK log.
     */
    public static final boolean LOG_ENABLED = true;
}
