// Stand-in for GroMore's custom full-screen video adapter base
// (com.bytedance.msdk.api.v2.ad.custom.fullvideo).
package com.bytedance.msdk.api.v2.ad.custom.fullvideo;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.base.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public abstract class GMCustomFullVideoAdapter extends GMCustomBaseAdapter {

    public abstract void load(Context context, GMAdSlotFullVideo adSlot, GMCustomServiceConfig serviceConfig);

    public abstract void showAd(Activity activity);

    /**
     * Only records "show"; GroMore's base passes it on to the mediation.
     */
    public final void callFullVideoAdShow() {
        report("show");
    }

    public final void callFullVideoAdClick() {
        report("click");
    }

    public final void callFullVideoAdClosed() {
        report("closed");
    }
}
