/*
 * Holds at most one preloaded ad: preloadInterstitial starts loading it, and takeReadyAd hands it
 * over once it reports ready and clears the slot.
 */
package unnamed;

import android.app.Activity;

/**
 * Loads an interstitial ahead of the page schedule that will ask for one. Runs only when the
 * remote config enables preloading for the type, at most once per preloading interval. AdManager
 * hands the ad out once it has loaded.
 */
public class InterstitialPreloader {
    public static final String TAG = "InterstitialPreloader";
    public static volatile InterstitialPreloader instance;
    public InterstitialAd preloadedAd;
    public long latestPreloadTimeMillis;

    public static InterstitialPreloader getInstance() {
        if (instance == null) {
            synchronized (InterstitialPreloader.class) {
                if (instance == null) {
                    instance = new InterstitialPreloader();
                }
            }
        }
        return instance;
    }

    public void preloadInterstitial(Activity activity) {
        if (!AppDataStore.getInstance().isAdPreloadingEnabled(AdType.INTERSTITIALFULL)) {
            Logger.d(TAG, "preloading disabled");
            return;
        }
        long now = System.currentTimeMillis();
        // With an interval of 60,000 ms, a second call 30 s after a preload returns here, and one
        // at 70 s replaces the held ad with a new load. Once the ad has been taken the slot is
        // empty, so the next call loads at once.
        if (preloadedAd != null && now - latestPreloadTimeMillis < AppDataStore.getInstance().getAdPreloadingIntervals(AdType.INTERSTITIALFULL)) {
            return;
        }
        // The time is taken before load(), so a load that later fails still counts toward the
        // interval.
        latestPreloadTimeMillis = now;
        preloadedAd = new InterstitialAd(AdConfig.getInstance().getUnitId(AdType.INTERSTITIALFULL, ""));
        preloadedAd.load();
    }

    /**
     * The preloaded ad if it has loaded (it is handed out once), else null.
     */
    public InterstitialAd takeReadyAd() {
        InterstitialAd ad = preloadedAd;
        if (ad == null || !ad.isReady()) {
            return null;
        }
        preloadedAd = null;
        return ad;
    }
}
