/*
 * Lazily created singleton whose preload passes the activity straight to InterstitialPreloader.
 */
package unnamed;

import android.app.Activity;

/**
 * Preload entry of DialogManager's schedule, which then asks for a full-screen (interstitial)
 * video: the same preload as InterstitialPreloader.
 */
public class RewardVideoManager {
    public static volatile RewardVideoManager instance;

    public static RewardVideoManager getInstance() {
        // Double-checked locking: the volatile field makes the unlocked first check safe, and the
        // second check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }

    public void preload(Activity activity) {
        InterstitialPreloader.getInstance().preloadInterstitial(activity);
    }
}
