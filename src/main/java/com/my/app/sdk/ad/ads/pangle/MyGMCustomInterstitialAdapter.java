/*
 * Adapts the TTAdSdk interstitial express ad to the GMCustomInterstitialAdapter mediation
 * interface. load requests one ad for the slot id taken from the service config and reports the
 * outcome through callLoadFail or callLoadSuccess. The first returned ad is kept in interstitialAd
 * for showAd to display, so showAd depends on a prior successful load.
 */
package com.my.app.sdk.ad.ads.pangle;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.interstitial.GMCustomInterstitialAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class MyGMCustomInterstitialAdapter extends GMCustomInterstitialAdapter {
    /**
     * Assigned only in onNativeExpressAdLoad, so it stays null until a non-empty ad list arrives.
     */
    public TTNativeExpressAd interstitialAd;

    public MyGMCustomInterstitialAdapter() {
    }

    @Override
    public void load(Context context, GMAdSlotInterstitial gmAdSlotInterstitial, GMCustomServiceConfig gmCustomServiceConfig) {
        // 获取广告单元id。
        String slotId = gmCustomServiceConfig.getADNNetworkSlotId();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

        // 创建广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setAdCount(1)
                .setAdId(slotId).build();

        // 请求广告，调用插屏广告异步请求接口
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                callLoadFail(new GMCustomAdError(code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list reports neither success nor failure, so the load gets no
                // result callback at all.
                if (ads != null && ads.size() > 0) {
                    interstitialAd = ads.get(0);
                    callLoadSuccess();
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        interstitialAd.showInteractionExpressAd(activity);
    }
}
