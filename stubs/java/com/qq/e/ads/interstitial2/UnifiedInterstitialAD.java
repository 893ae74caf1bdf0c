// Stand-in for GDT's (Tencent ads) interstitial (com.qq.e.ads.interstitial2.UnifiedInterstitialAD,
// not served). A load answers on the main looper, after the call has returned: received, rendered
// (and video cached for the full-screen form), or onNoAD for an empty placement id. A show of a
// valid ad reports opened, exposure, then closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    public static final int ERROR_NO_PLACEMENT = 4001;

    public final String posId;
    public final UnifiedInterstitialADListener listener;
    public boolean loaded;
    public boolean shown;
    public int bidEcpm = -1;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    public final void load(boolean fullScreen) {
        post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD(new AdError(ERROR_NO_PLACEMENT, "placement id is empty"));
                    return;
                }
                loaded = true;
                shown = false;
                listener.onADReceive();
                if (fullScreen) {
                    listener.onVideoCached();
                }
                listener.onRenderSuccess();
            }
        });
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    /**
     * The price the mediation set for this ad, -1 while none is set.
     */
    public int getECPM() {
        return bidEcpm;
    }

    public void setBidECPM(int ecpm) {
        bidEcpm = ecpm;
    }

    /**
     * The activity is ignored and nothing is drawn, and the close is posted at once; GDT's ad
     * stays on screen until the user closes it.
     */
    public void show(Activity activity) {
        if (!isValid()) {
            return;
        }
        shown = true;
        listener.onADOpened();
        listener.onADExposure();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
