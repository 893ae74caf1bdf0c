/*
 * Adds only the empty onAdCached hook to AdListener's events.
 */
package unnamed;

/**
 * Interstitial listener with a hook for the network's "media cached" event. The ad service here
 * has no separate caching step, so a load is reported through onAdLoaded only.
 */
public abstract class AdLoadListener extends AdListener {

    public void onAdCached() {
    }
}
