/*
 * Adapts a UnifiedInterstitialAD in its regular interstitial mode to the interstitial custom
 * adapter. It follows the same load, bid and show flow as the full-video adapter but uses loadAD
 * and show. load creates the ad with an anonymous listener, tracks a load event and starts the
 * request. The listener copies the received eCPM into the ecpm field so every later tracked event
 * carries it, and forwards receive or failure, opening, exposure, click, leaving the app and close
 * to the superclass. receiveBidResult and showAd both act on the ad built in load, so load must
 * come first.
 */
package com.my.app.sdk.ad.ads.gdt2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.interstitial.GMCustomInterstitialAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.StringUtils;

public class MyGMCustomInterstitialAdapter extends GMCustomInterstitialAdapter {

    public static final String TAG = "MyGMCustomInterstitialAdapter";
    /**
     * Assigned in load and used by the listener, receiveBidResult and showAd.
     */
    public UnifiedInterstitialAD interstitialAD;

    public String adPlatform = "GDT";
    public String adUnitId;

    /**
     * Starts at 0 and is set from the ad on receive, so events tracked before onADReceive,
     * including the load event, report 0.
     */
    public int ecpm;


    /**
     * Builds a fresh map on each call. Example: after a receive where getECPM returned 500 under
     * client bidding, the map holds ecpm 500 and client_bidding true, plus category, ad_platform
     * "GDT" and ad_unit_id only if adUnitId is not empty.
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

    /**
     * Treats bidding type 1 as client bidding; it sets the load success form and the
     * client_bidding event value.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void load(Context context, GMAdSlotInterstitial gmAdSlotInterstitial, GMCustomServiceConfig gmCustomServiceConfig) {
        Logger.log(TAG, "load");
        final String adnNetworkSlotId = gmCustomServiceConfig.getADNNetworkSlotId();
        Logger.log(TAG, "adnNetworkSlotId:" + adnNetworkSlotId);
        // The context is cast to Activity, so load must receive an Activity or the cast throws
        // ClassCastException.
        interstitialAD = new UnifiedInterstitialAD((Activity) context, adnNetworkSlotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Logger.log(TAG, "onADReceive");

                // Stored before tracking so the receive event and all later events include the
                // price; under client bidding the same value goes to callLoadSuccess.
                ecpm = interstitialAD.getECPM();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADReceive");
                    Analytics.getInstance().trackEvent(trackParams);
                }

                // Only client bidding sends a price with the success; otherwise the plain success
                // is reported.
                if (isClientBidding()) {
                    callLoadSuccess(ecpm);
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
                Logger.log(TAG, "onNoAD code:" + adError.getErrorCode() + " message:" + adError.getErrorMsg());
                // The SDK's error code and message are passed to the superclass unchanged.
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

                // Tracking runs before the superclass callback here, as it does in onADClosed.
                callInterstitialAdLeftApplication();
            }

            @Override
            public void onADOpened() {
                Logger.log(TAG, "onADOpened");
                // onADExposure also calls callInterstitialShow, so each of these two callbacks
                // reports a show to the superclass.
                callInterstitialShow();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADOpened");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADExposure() {
                Logger.log(TAG, "onADExposure");
                callInterstitialShow();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADExposure");
                    Analytics.getInstance().trackEvent(trackParams);
                }
            }

            @Override
            public void onADClicked() {
                Logger.log(TAG, "onADClicked");
                callInterstitialAdClick();

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADClicked");
                    Analytics.getInstance().trackEvent(trackParams);
                }

            }

            @Override
            public void onADClosed() {
                Logger.log(TAG, "onADClosed");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_onADClosed");
                    Analytics.getInstance().trackEvent(trackParams);
                }

                // The close reaches the superclass only after its event has been tracked.
                callInterstitialClosed();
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

        // Tracked before loadAD starts, while ecpm still holds its earlier value, 0 on a first
        // load.
        if (Analytics.getInstance().isEnabled()) {
            Map<String, Object> trackParams = buildTrackParams("UnifiedInterstitialAD_loadAd");
            Analytics.getInstance().trackEvent(trackParams);
        }

        // Regular loading pairs with show in showAd.
        interstitialAD.loadAD();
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
        if (win) {
            // Only a win sets the bid price; intValue truncates, so a winnerPrice of 88.5 becomes
            // 88. The ad must already exist from load.
            interstitialAD.setBidECPM((Double.valueOf(winnerPrice)).intValue());
        }
    }

    @Override
    public void showAd(Activity activity) {
        // When load has not run or the ad is not valid, nothing is shown and nothing is reported.
        if (interstitialAD != null && interstitialAD.isValid()) {
            interstitialAD.show(activity);
        }
    }
}
