// Stand-in for the ad network's rewarded video: see NetworkAd. A shown ad plays through, so it
// reports the reward earned (isRewarded() true) and then onClose once; closed early, no reward.
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd extends NetworkAd {
    public RewardAdListener listener;
    public Map<String, Object> extras = new HashMap<>();
    public boolean rewarded = false;

    /**
     * Set only by tests: while true the user closes every shown ad before its end.
     */
    public static boolean closeEarly = false;

    public RewardedAd(String unitId) {
        super(AdType.REWARDED_VIDEO, unitId);
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onLoadFailed() {
        if (listener != null) {
            listener.onError();
        }
    }

    public void show(Context context) {
        if (!markShown()) {
            return;
        }
        Logger.d(TAG, "rewarded shown, extras:" + extras);
        post(new Runnable() {
            @Override
            public void run() {
                rewarded = !closeEarly;
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * Extra data (scene "target", card id) reported with the show.
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras.putAll(extras);
    }

    public void setExtra(Map<String, Object> extras) {
        setExtras(extras);
    }

    public void setExtraInfo(Map<String, Object> extras) {
        setExtras(extras);
    }

    public void setParams(Map<String, Object> extras) {
        setExtras(extras);
    }

    public void report(Map<String, Object> extras) {
        setExtras(extras);
    }

    /**
     * True once the shown video has been watched to the end.
     */
    public boolean isRewarded() {
        return rewarded;
    }

    public boolean isCompleted() {
        return isRewarded();
    }
}
