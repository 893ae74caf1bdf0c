// Stand-in: the rewarded video returned by loadRewardedVideo; works as RewardedAd.
package unnamed;

public class RewardedVideoAd extends RewardedAd {

    public RewardedVideoAd(String unitId) {
        super(unitId);
    }
}
