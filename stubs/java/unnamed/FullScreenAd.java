// Stand-in: the full-screen ad returned by loadFullScreenAd; works as InterstitialAd.
package unnamed;

public class FullScreenAd extends InterstitialAd {

    public FullScreenAd(String unitId) {
        super(unitId);
    }
}
