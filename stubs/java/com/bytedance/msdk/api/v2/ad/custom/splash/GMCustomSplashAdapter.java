// Stand-in for GroMore's custom splash adapter base (com.bytedance.msdk.api.v2.ad.custom.splash).
package com.bytedance.msdk.api.v2.ad.custom.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.ad.custom.base.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

/**
 * Lacks GroMore's splash show, click and dismiss callbacks.
 */
public abstract class GMCustomSplashAdapter extends GMCustomBaseAdapter {

    public abstract void load(Context context, GMAdSlotSplash adSlot, GMCustomServiceConfig serviceConfig);

    public abstract void showAd(ViewGroup container);
}
