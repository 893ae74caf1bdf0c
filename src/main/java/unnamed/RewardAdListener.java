/*
 * Gives every rewarded-ad callback a default that calls the next name, so a page overrides
 * whichever name it uses, and unless that override calls super the event stops there. Starting at
 * onLoaded, the defaults run every name in order through onAdShown. Starting at onError, they run
 * through onLoadFail. onClose starts no chain.
 */
package unnamed;

/**
 * Events of a rewarded ad: one "loaded" or one "failed" per load, then onClose after the ad was
 * shown (the ad tells whether the reward was earned). Pages name the loaded and failed events
 * differently; each default hands on to the next name, so the first one a page overrides runs.
 */
public abstract class RewardAdListener {

    public void onLoaded() {
        onAdLoaded();
    }

    public void onAdLoaded() {
        onReady();
    }

    public void onReady() {
        onAdReady();
    }

    public void onAdReady() {
        onShow();
    }

    public void onShow() {
        onReward();
    }

    public void onReward() {
        onCached();
    }

    public void onCached() {
        onAdShown();
    }

    public void onAdShown() {
    }

    public void onError() {
        onAdFailed();
    }

    public void onAdFailed() {
        onLoadFailed();
    }

    public void onLoadFailed() {
        onFail();
    }

    public void onFail() {
        onLoadFail();
    }

    public void onLoadFail() {
    }

    public void onClose() {
    }
}
