/*
 * Shows a full-screen dialog that lets the user trade a rewarded video ad for a speed-up of the
 * given AppCard. The confirm button runs onSpeedUpClick. It first checks the locally stored
 * VideoSpeed counts, then loads or shows a rewarded ad through AdManager. On a rewarded close, a
 * background thread asks ApiClient to apply the speed-up and stores the returned counts in
 * AppDataStore. It then dismisses the dialog and calls Listener.onRefresh on the main thread. The
 * static field ad holds the most recent rewarded ad and is shared by every dialog, so each click
 * replaces it.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;
import com.my.app.bean.VideoSpeed;
import com.my.app.dto.AppCard;
import com.my.app.ui.dialog.utils.LoadingUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdLoader;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.ToastHelper;

public class SpeedUpSynthesisDialog {

    public static final String TAG = "SpeedUpSynthesisDialog";

    public static AdLoader adLoader;

    public static void showSpeedUpDialog(Context context, Map<String, Object> extractedMap, AppCard card, Listener listener) {

        View view = View.inflate(context, R.layout.〇80〇O〇〇〇〇, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, extractedMap);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Calling setCancelable(false) after setCanceledOnTouchOutside(true) stops both back-press
        // and outside-touch cancellation, since Dialog only cancels on outside touch while it is
        // cancelable; only the two buttons close it.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both sizes set to MATCH_PARENT make the window fill the screen; the edited attributes
        // take effect only once written back through setAttributes.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        DialogManager.checkInterstitial(context);

        ImageView close = view.findViewById(R.id.O〇8O08OOo);
        close.setOnClickListener(v -> dismissDialog(dialog, v));

        ImageView ok = view.findViewById(R.id.〇08O);
        ok.setOnClickListener(v -> onSpeedUpClick(dialog, context, card, listener, v));
    }

    /**
     * Written by each onSpeedUpClick call and read back by its ad callbacks through getAd();
     * because it is static, a later click on any dialog replaces the ad that earlier callbacks
     * will read.
     */
    public static RewardedAd ad;

    public static RewardedAd getAd() {
        return ad;
    }


    public static void dismissDialog(Dialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface Listener {
        void onRefresh();
    }

    public static void onSpeedUpClick(final Dialog dialog, Context context, AppCard card, Listener listener, View v) {


        VideoSpeed videoSpeed = AppDataStore.getInstance().getVideoSpeed();
        // Blocks only when both counts are present and the used count has reached the limit: with
        // videoSpeedNum 2 and videoSpeedNumLimit 2 the user gets a toast and the dialog closes
        // without loading an ad, while a null VideoSpeed or null field lets the ad flow go ahead.
        if (videoSpeed != null && videoSpeed.videoSpeedNum != null && videoSpeed.videoSpeedNumLimit != null && videoSpeed.videoSpeedNum >= videoSpeed.videoSpeedNumLimit) {
            ToastHelper.show("次数已达上限，明日再来吧");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }

        RewardAdListener listener1 = new RewardAdListener() {
            @Override
            public void onAdLoaded() {
                Map<String, Object> map = new HashMap<>();
                map.put("target", "加速合成");
                // Parameters go to the ad held in the static field, which is the one assigned
                // below for this click unless another click has replaced it since.
                getAd().setParams(map);
                LoadingUtils.getInstance().hideLoading();
                getAd().show(context);
            }

            @Override
            public void onAdFailed() {
                LoadingUtils.getInstance().hideLoading();
                ToastHelper.show("广告加载失败");
            }

            @Override
            public void onClose() {
                LoadingUtils.getInstance().hideLoading();
                // Only a rewarded close triggers the server call; closing before the reward just
                // clears the loading indicator and leaves the dialog open.
                if (getAd().isRewarded()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // fetchVideoSpeed is called synchronously and returns a result or an
                            // error, which is why it runs on its own thread rather than the UI
                            // thread.
                            ApiResult<VideoSpeed> network = ApiClient.getInstance().fetchVideoSpeed(card.id);
                            ApiError networkError = network.getError();
                            if (networkError != null) {
                                ToastHelper.show("" + networkError.getMessage());
                                // Server says the daily limit is reached: store it as used up locally
                                if ("今日次数已达上限".equals(networkError.getMessage())) {
                                    VideoSpeed videoSpeed = AppDataStore.getInstance().getVideoSpeed();
                                    if (videoSpeed == null) {
                                        videoSpeed = new VideoSpeed();
                                    }
                                    // Setting both counts to 2 makes the pre-check in
                                    // onSpeedUpClick (2 >= 2) refuse further ad attempts until the
                                    // stored VideoSpeed is replaced.
                                    videoSpeed.videoSpeedNumLimit = 2;
                                    videoSpeed.videoSpeedNum = 2;
                                    AppDataStore.getInstance().setVideoSpeed(videoSpeed);
                                }
                            } else {
                                VideoSpeed videoSpeed = network.getData();
                                // The server's VideoSpeed replaces the stored one, so its counts
                                // drive the next limit check.
                                AppDataStore.getInstance().setVideoSpeed(videoSpeed);
                                // Dialog and listener work is posted to the main thread because
                                // this code runs on the background thread.
                                AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ToastHelper.show("加速成功");
                                        if (listener != null) {
                                            listener.onRefresh();
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });

                                // The button-click event is tracked only after a successful
                                // speed-up and only when Analytics is enabled.
                                if (Analytics.getInstance().isEnabled()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("category", "button_click");
                                    map.put("button_name", "免费加速");
                                    map.put("page_name", SpeedUpSynthesisDialog.class.getCanonicalName());
                                    Analytics.getInstance().track(map);
                                }
                            }
                        }
                    }).start();

                }
            }
        };
        {
            ad = AdManager.getInstance().loadRewardedAd(context, AdConfig.getInstance().getAdUnitId(AdType.REWARDED_VIDEO, "加速合成"), listener1);
            if (ad != null) {
                // A not-yet-ready ad shows a loading indicator that onAdLoaded or onAdFailed later
                // hides. A ready ad is shown at once after receiving the same target parameter and
                // listener1, so its close still reaches this click's card, dialog and listener.
                if (!ad.isReady()) {
                    LoadingUtils.getInstance().showLoading(context);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("target", "加速合成");
                    ad.setParams(map);
                    ad.setListener(listener1);
                    ad.show(context);
                }
            } else {
                // A null ad from AdManager ends the click with a failure toast and leaves the
                // dialog open.
                ToastHelper.show("广告加载失败");
            }
        }
    }
}
