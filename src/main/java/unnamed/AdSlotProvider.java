/*
 * Singleton that forwards getSlot to AdConfig.getUnitId, so its answer follows the same
 * review/release choice and the same "" fallback.
 */
package unnamed;

/**
 * Slot lookup used by the daily benefits page; the same answer as AdConfig.
 */
public class AdSlotProvider {
    public static volatile AdSlotProvider instance;

    public static AdSlotProvider getInstance() {
        if (instance == null) {
            synchronized (AdSlotProvider.class) {
                if (instance == null) {
                    instance = new AdSlotProvider();
                }
            }
        }
        return instance;
    }

    public String getSlot(AdType adType, String scene) {
        return AdConfig.getInstance().getUnitId(adType, scene);
    }
}
