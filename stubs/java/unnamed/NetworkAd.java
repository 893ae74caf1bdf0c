// Stand-in for the ad network (the GroMore mediation SDK) behind the app's ad objects. A load
// answers asynchronously, posted to the main looper after the load call has returned, with one
// "loaded" or one "failed"; an ad shows once (reported to AdShowTracker) and closes right after.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public abstract class NetworkAd {
    public static final String TAG = "NetworkAd";
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int FAILED = 3;
    public static final int SHOWN = 4;

    /**
     * Set only by tests: while true every load fails.
     */
    public static boolean failLoads = false;

    public final AdType adType;
    public final String unitId;
    public int state = IDLE;

    public NetworkAd(AdType adType, String unitId) {
        this.adType = adType;
        this.unitId = unitId;
    }

    public void load() {
        if (state != IDLE) {
            return;
        }
        state = LOADING;
        Logger.d(TAG, "load " + adType.getName() + " unit:" + unitId);
        post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    state = FAILED;
                    onLoadFailed();
                } else {
                    state = LOADED;
                    onLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return state == LOADED;
    }

    /**
     * Shows a loaded ad once and reports it; false for an ad that is not loaded or was shown.
     */
    public boolean markShown() {
        if (state != LOADED) {
            Logger.d(TAG, "show ignored " + adType.getName() + " state:" + state);
            return false;
        }
        state = SHOWN;
        AdShowTracker.getInstance().onAdShown(adType);
        return true;
    }

    public abstract void onLoaded();

    public abstract void onLoadFailed();

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
