// Stand-in for the ad network's interstitial (full-screen) ad: see NetworkAd. A shown ad reports
// onAdClosed once; showing it again does nothing.
package unnamed;

import android.content.Context;

public class InterstitialAd extends NetworkAd {
    public AdListener listener;

    public InterstitialAd(String unitId) {
        super(AdType.INTERSTITIALFULL, unitId);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onLoadFailed() {
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    public void show(Context context) {
        if (!markShown()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
