// Stand-in for Pangle's ad loader (com.bytedance.sdk.openadsdk.TTAdNative, not served). A load
// answers on the main looper, after the call has returned: the requested ads, or an error for a
// request without an ad id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_NO_AD_ID = 40006;
    public final Context context;

    public TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adSlot.adId == null || adSlot.adId.isEmpty()) {
                    listener.onError(ERROR_NO_AD_ID, "ad id is empty");
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < adSlot.adCount; i++) {
                    ads.add(new TTNativeExpressAd());
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /**
     * onTimeout is never called here, unlike Pangle's loader, which reports a splash that takes
     * too long to load.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adSlot.adId == null || adSlot.adId.isEmpty()) {
                    listener.onError(ERROR_NO_AD_ID, "ad id is empty");
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
