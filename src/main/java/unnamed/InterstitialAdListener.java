package unnamed;

/**
 * Interstitial listener handling the close and the failed load.
 */
public abstract class InterstitialAdListener extends AdListener {
}
