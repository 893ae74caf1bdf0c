// Stand-in for the ad network's splash ad: see NetworkAd. A shown ad closes right away through
// onClose.
package unnamed;

import android.view.ViewGroup;

public class SplashAd extends NetworkAd {
    public SplashAdListener listener;

    public SplashAd(String unitId) {
        super(AdType.SPLASH, unitId);
    }

    public void setListener(SplashAdListener listener) {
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
            listener.onLoadFailed();
        }
    }

    public void show(ViewGroup container) {
        if (!markShown()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }
}
