/*
 * Adapts a UnifiedInterstitialAD, loaded and shown in full-screen mode, to the full-video custom
 * adapter. load creates the ad with one anonymous listener, tracks a load event and starts
 * loadFullScreenAD. The listener then reports receive or failure, exposure, click and close to the
 * superclass. receiveBidResult pushes a winning price into that same ad instance, and showAd
 * displays it only once it is valid, so load must run before either. Every tracked event is built
 * by buildTrackParams from the shared adPlatform, ecpm and adUnitId fields.
 */
package com.my.app.sdk.ad.ads.gdt2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.fullvideo.GMCustomFullVideoAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Bridges a UnifiedInterstitialAD loaded in full-screen mode into the full-video slot; each
 * listener callback logs and, when analytics is on, sends one event. The load result, the
 * exposure, clicks and the close are also reported to the superclass.
 */
public class MyGMCustomFullVideoAdapter extends GMCustomFullVideoAdapter {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "MyGMCustomFullVideoAdap";

    /**
     * Written by load and read by the listener, receiveBidResult and showAd; volatile makes the
     * reference written in load visible to threads that read it later.
     */
    public volatile UnifiedInterstitialAD interstitialAD;
    /**
     * Starts at 0; this class sends it with every tracked event but never assigns it, so received
     * prices do not appear in the events.
     */
    public int ecpm;

    /**
     * Platform label sent as ad_platform in every tracked event.
     */
    public String adPlatform = "GDT";
    /**
     * Sent as ad_unit_id only when it is not empty; this class does not assign it.
     */
    public String adUnitId;

    /**
     * Treats bidding type 1 as client bidding; the result decides whether load success carries a
     * price, and it is sent as client_bidding.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void load(Context context, GMAdSlotFullVideo gmAdSlotFullVideo, GMCustomServiceConfig gmCustomServiceConfig) {
        // The ad is created for this slot id taken from the service config.
        final String adnNetworkSlotId = gmCustomServiceConfig.getADNNetworkSlotId();
        Logger.log(TAG, "adnNetworkSlotId : " + adnNetworkSlotId);
        // The context is cast to Activity, so load must receive an Activity or the cast throws
        // ClassCastException.
        interstitialAD = new UnifiedInterstitialAD((Activity) context, adnNetworkSlotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Logger.log(TAG, "onADReceive");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADReceive");
                    Analytics.getInstance().trackEvent(trackParams);
                }

                // Only client bidding passes a price with the success.
                if (isClientBidding()) {
                    // The price is read straight from the ad rather than stored in ecpm, so later
                    // events still report the field's value.
                    callLoadSuccess(interstitialAD.getECPM());
                } else {
                    callLoadSuccess();
                }
            }

            @Override
            public void onVideoCached() {
                Logger.log(TAG, "onVideoCached");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onVideoCached");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.log(TAG, String.format("onNoAD code : %d,message : %s", adError.getErrorCode(), adError.getErrorMsg()));
                // The SDK's error code and message reach the superclass unchanged, matching the
                // logged values.
                callLoadFail(new GMCustomAdError(adError.getErrorCode(), adError.getErrorMsg()));

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onNoAD");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADLeftApplication() {
                Logger.log(TAG, "onADLeftApplication");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADLeftApplication");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADOpened() {
                Logger.log(TAG, "onADOpened");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADOpened");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADExposure() {
                Logger.log(TAG, "onADExposure");
                // Exposure, not onADOpened, is what this adapter reports as the show.
                callFullVideoAdShow();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADExposure");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADClicked() {
                Logger.log(TAG, "onADClicked");
                callFullVideoAdClick();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADClicked");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADClosed() {
                Logger.log(TAG, "onADClosed");
                callFullVideoAdClosed();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADClosed");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onRenderSuccess() {
                Logger.log(TAG, "onRenderSuccess");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onRenderSuccess");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onRenderFail() {
                Logger.log(TAG, "onRenderFail");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onRenderFail");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }
        });

        // Tracked before the request starts, so this event precedes any receive or no-ad event.
        if (Analytics.getInstance().isEnabled()) {
            Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_loadFullScreenAD");
            Analytics.getInstance().trackEvent(trackParams);
        }

        // Full-screen loading pairs with showFullScreenAD in showAd.
        interstitialAD.loadFullScreenAD();
    }


    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // The superclass receives the bid result before any logging or pricing here.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        // Logs the win flag, the winning price and the lose reason.
        Logger.log(TAG, String.format("是否成功:%b,价格:%f,失败原因:%d", win, winnerPrice, loseReason));
        if (extra != null) {
            for (String key : extra.keySet()) {
                Logger.log(TAG, String.format("key : %s, value : %s", key, extra.get(key).toString()));
            }
        }
        // Only a win sets the bid price; intValue truncates toward zero, so a winnerPrice of 123.9
        // becomes 123. The ad must already exist from load.
        if (win) {
            interstitialAD.setBidECPM((Double.valueOf(winnerPrice)).intValue());
        }
    }

    @Override
    public void showAd(Activity activity) {
        // When load has not run or the ad is not valid, nothing is shown and nothing is reported.
        if (interstitialAD != null && interstitialAD.isValid()) {
            interstitialAD.showFullScreenAD(activity);
        }
    }

    /**
     * Builds a fresh map on each call. Example: with the defaults and no client bidding, category
     * "UnifiedInterstitialAD_onADClicked" yields category, ad_platform "GDT", ecpm 0 and
     * client_bidding false, with no ad_unit_id key.
     */
    public final Map<String, Object> buildTrackParams(String category) {
        Map<String, Object> trackParams = new HashMap<>();
        trackParams.put("category", category);
        trackParams.put("ad_platform", adPlatform);
        trackParams.put("ecpm", ecpm);
        trackParams.put("client_bidding", isClientBidding());
        if (!StringUtils.isEmpty(adUnitId)) {
            trackParams.put("ad_unit_id", adUnitId);
        }
        return trackParams;
    }

}
