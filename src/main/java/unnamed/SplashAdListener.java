/*
 * Callbacks a splash screen implements; all six are abstract, so each implementer must handle
 * every outcome.
 */
package unnamed;

/**
 * Events of a splash ad. A load ends in onLoaded, onLoadFailed, onError or onTimeout; a shown ad
 * ends in onClose or onShowFailed.
 */
public interface SplashAdListener {
    void onLoaded();

    void onLoadFailed();

    void onShowFailed();

    void onError();

    void onTimeout();

    void onClose();
}
