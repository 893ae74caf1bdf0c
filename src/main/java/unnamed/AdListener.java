/*
 * All three hooks do nothing by default, so an ad can call any of them on any listener.
 */
package unnamed;

/**
 * Events of an interstitial (full-screen) ad. Callers override the ones they need; the ad sends
 * one of onAdLoaded / onAdFailed for its load, and onAdClosed after it was shown.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdClosed() {
    }
}
