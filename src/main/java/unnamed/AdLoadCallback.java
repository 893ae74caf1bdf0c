/*
 * onAdLoaded forwards to onLoad; failed and closed keep the empty defaults.
 */
package unnamed;

/**
 * Interstitial listener whose callers act in onLoad, which is the loaded event.
 */
public abstract class AdLoadCallback extends AdListener {

    public void onLoad() {
    }

    @Override
    public void onAdLoaded() {
        onLoad();
    }
}
