package unnamed;

/**
 * Interstitial listener of the page schedule in BaseActivity (it only handles the close).
 */
public abstract class AdCallback extends AdListener {
}
