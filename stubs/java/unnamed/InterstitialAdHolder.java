// Stand-in: the interstitial returned to an AdLoadListener; works as InterstitialAd.
package unnamed;

public class InterstitialAdHolder extends InterstitialAd {

    public InterstitialAdHolder(String unitId) {
        super(unitId);
    }
}
