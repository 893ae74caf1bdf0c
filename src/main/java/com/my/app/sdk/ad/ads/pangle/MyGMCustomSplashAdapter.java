/*
 * Adapts the TTAdSdk splash ad to the GMCustomSplashAdapter mediation interface. load requests one
 * splash ad for the service config's slot id and reports the outcome through callLoadSuccess or
 * callLoadFail. On success the ad is kept in splashAd, and showAd later adds its view to the
 * container supplied by the mediation layer, so showAd depends on a successful load.
 */
package com.my.app.sdk.ad.ads.pangle;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.splash.GMCustomSplashAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import unnamed.Logger;

public class MyGMCustomSplashAdapter extends GMCustomSplashAdapter {
    public final static String TAG = "MyGMCustomSplashAdapter";
    /**
     * Error code sent with the "timeout" message when the SDK calls onTimeout, because that
     * callback carries no code of its own.
     */
    public final static int TIMEOUT_ERROR_CODE = -1;

    public TTSplashAd splashAd;

    public MyGMCustomSplashAdapter() {
    }

    @Override
    public void load(Context context, GMAdSlotSplash gmAdSlotSplash, GMCustomServiceConfig gmCustomServiceConfig) {
        // 获取广告单元id。
        String slotId = gmCustomServiceConfig.getADNNetworkSlotId();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

        // 创建广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setAdCount(1)
                .setAdId(slotId).build();

        // Errors and timeouts are logged and reported as a failed load; splashAd keeps its previous
        // value.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.log(TAG, String.format("onError : code:%d,message:%s", i, s));
                callLoadFail(new GMCustomAdError(i, s));
            }

            @Override
            public void onTimeout() {
                Logger.log(TAG, "onTimeout");
                callLoadFail(new GMCustomAdError(TIMEOUT_ERROR_CODE, "timeout"));
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // Stored before callLoadSuccess so that showAd can find the ad once success has
                // been reported.
                splashAd = ttSplashAd;
                callLoadSuccess();
            }
        });
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        // The splash view fills the container, using MATCH_PARENT for both width and height.
        viewGroup.addView(splashAd.getSplashView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

}
