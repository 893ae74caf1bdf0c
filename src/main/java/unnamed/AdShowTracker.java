/*
 * Singleton with no fields of its own: the last-show times and the intervals live in AppDataStore
 * and are read fresh on every check, so all callers share them. onAdShown writes the timestamp
 * that canShow later compares with the configured interval.
 */
package unnamed;

/**
 * Keeps the time each ad type was last shown in AppDataStore and tells whether the show interval
 * from the remote config has passed since then.
 */
public class AdShowTracker {
    public static final String TAG = "AdShowTracker";
    public static volatile AdShowTracker instance;

    public static AdShowTracker getInstance() {
        if (instance == null) {
            synchronized (AdShowTracker.class) {
                if (instance == null) {
                    instance = new AdShowTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Called by pages right after showing a rewarded video.
     */
    public void onAdShown() {
        // The no-argument form always records a rewarded video; other types need the typed
        // overload.
        onAdShown(AdType.REWARDED_VIDEO);
    }

    public void onAdShown(AdType adType) {
        Logger.d(TAG, "shown:" + adType.getName());
        AppDataStore.getInstance().setAdLatestShowTimeMillis(adType, System.currentTimeMillis());
    }

    /**
     * Same strict test as NativeAdView: the time since the last show must exceed the interval
     * (both in ms). An interval of 0, the default, sets no limit.
     */
    public boolean canShow(AdType adType) {
        int interval = AppDataStore.getInstance().getAdShowIntervals(adType);
        // Example: with an interval of 60000 and the last show exactly 60000 ms ago, time is not
        // greater, so the answer is false; one millisecond later it is true.
        long time = System.currentTimeMillis() - AppDataStore.getInstance().getAdLatestShowTimeMillis(adType);
        return interval <= 0 || time > interval;
    }
}
