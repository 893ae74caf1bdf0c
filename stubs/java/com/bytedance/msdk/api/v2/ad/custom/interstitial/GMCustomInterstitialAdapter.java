// Stand-in for GroMore's custom interstitial adapter base
// (com.bytedance.msdk.api.v2.ad.custom.interstitial).
package com.bytedance.msdk.api.v2.ad.custom.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.base.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public abstract class GMCustomInterstitialAdapter extends GMCustomBaseAdapter {

    public abstract void load(Context context, GMAdSlotInterstitial adSlot, GMCustomServiceConfig serviceConfig);

    public abstract void showAd(Activity activity);

    /**
     * Like the other call methods here, only records; GroMore's base forwards each event to the
     * mediation.
     */
    public final void callInterstitialShow() {
        report("show");
    }

    public final void callInterstitialAdClick() {
        report("click");
    }

    public final void callInterstitialAdLeftApplication() {
        report("leftApplication");
    }

    public final void callInterstitialClosed() {
        report("closed");
    }
}
