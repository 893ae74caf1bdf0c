package unnamed;

/**
 * Listener of a full-screen ad (loadFullScreenAd).
 */
public abstract class FullScreenAdCallback extends AdListener {
}
