/*
 * Singleton that picks an ad unit id for an ad type. Each lookup reads the store-review flag and
 * both unit lists from AppDataStore at call time, so a config applied later takes effect on the
 * next request, with no cache to clear. Every alias returns getUnitId's result, including its ""
 * fallback.
 */
package unnamed;

import java.util.List;

/**
 * Answers the ad unit to request for an ad type in a scene. The units come from the remote config
 * (see UmengHelper.applyRemoteConfig): the review list while the app is in store review, the
 * release list otherwise. Callers use several names for the same lookup; all go to getUnitId.
 */
public class AdConfig {
    public static final String TAG = "AdConfig";
    /**
     * volatile so the double-checked getInstance sees a fully built instance.
     */
    public static volatile AdConfig instance;

    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The first configured unit of the type, or "" when the remote config lists none. The scene
     * only labels the request in the log.
     */
    public String getUnitId(AdType adType, String scene) {
        // Both lists must be non-null. Example: with the review flag on and two review units
        // listed, the first is returned and the second is never used.
        List<String> ids = AppDataStore.getInstance().isStoreReview()
                ? AppDataStore.getInstance().getReviewAdUnitIds(adType)
                : AppDataStore.getInstance().getReleaseAdUnitIds(adType);
        // An empty string, never null, is returned when no unit is configured.
        String unitId = ids.isEmpty() ? "" : ids.get(0);
        Logger.d(TAG, adType.getName() + " scene:" + scene + " unit:" + unitId);
        return unitId;
    }

    public String getAdId(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String getAdUnitId(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String getAdPlacement(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String getPlacement(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String getConfig(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String getAdConfig(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String create(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }

    public String forType(AdType adType, String scene) {
        return getUnitId(adType, scene);
    }
}
