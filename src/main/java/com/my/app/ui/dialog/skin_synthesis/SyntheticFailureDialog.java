/*
 * Builds two full-screen dialogs for a GiftDetail, each with a button that runs the server
 * exchange for gift.flowId. In debug mode the button calls ApiClient on a new thread at once;
 * otherwise it requests a rewarded ad from AdManager, keeps it in the static rewardAd, and lets
 * the RewardAdListener callbacks drive the rest: onReward shows the ad, onClose runs the exchange
 * when the ad reports isRewarded(), and onLoadFailed ends the wait. A successful exchange is
 * finished on the main thread, which dismisses the dialog and refreshes PrizeRecordDialog. While
 * Analytics is enabled, each stage is tracked with a flow_status of ad_start, ad_end,
 * fun_api_start, fun_api_fail, fun_api_end or ad_fail.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.GiftDetail;
import com.my.app.ui.dialog.DialogManager;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.dialog.utils.LoadingUtils;
import com.my.app.ui.view.CardUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.ToastHelper;

/**
 * Holds only static members, so there is no per-dialog object. Both show methods write the same
 * rewardAd field, and their listeners read it back through getRewardAd().
 */
public class SyntheticFailureDialog {

    public static final String TAG = "SyntheticFailureDialog";

    //激励视频
    public static RewardedAd rewardAd;

    /**
     * Returns whatever setRewardAd stored last, or null before the first request. The listener
     * callbacks call this instead of holding their own reference, so they act on the ad stored at
     * callback time. If a second tap or the other dialog has made a newer request by then, they
     * act on that newer ad.
     */
    public static RewardedAd getRewardAd() {
        return rewardAd;
    }

    /**
     * Maps cardQuality 1 to 4 onto one drawable each. Any other value leaves the view's current
     * drawable unchanged. gift must not be null.
     */
    public static void setQualityImage(Context context, GiftDetail gift, ImageView quality) {
        if (gift.cardQuality==1){
            quality.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
        }else if (gift.cardQuality==2){
            quality.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
        }else if (gift.cardQuality==3){
            quality.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
        }else if (gift.cardQuality==4){
            quality.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
        }
    }

    /**
     * Returns its argument so that the requestRewardedAd call can be wrapped and stored in one
     * expression. The readiness check that follows the request then reads the same object back.
     */
    public static RewardedAd setRewardAd(RewardedAd ad) {
        rewardAd = ad;
        return ad;
    }

    /**
     * Builds the full-screen synthesis-failure dialog with a close button and a free retry button.
     * The retry runs the exchange for gift.flowId, either directly in debug mode or after a
     * rewarded ad.
     */
    public static void showFailureDialog(Context context, Map<String, Object> params, GiftDetail gift) {
        //皮肤合成失败
    final View dialogView = View.inflate(context, R.layout.〇〇80O, null);
        //创建dialog
        final Dialog failureDialog = DialogManager.createTrackedDialog(context,params);
        // The order of these calls matters. setCanceledOnTouchOutside(true) is followed by
        // setCancelable(false), which turns cancelling off again, so neither the back key nor an
        // outside tap closes the dialog. It closes only through the close button or a successful
        // exchange.
        failureDialog.setCanceledOnTouchOutside(true);
        failureDialog.setContentView(dialogView);
        failureDialog.setCancelable(false);
        // The window size is set to MATCH_PARENT in both directions and applied before show(), so
        // the dialog opens full-screen.
        WindowManager.LayoutParams layoutParams = failureDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        failureDialog.getWindow().setAttributes(layoutParams);
        failureDialog.show();

        // Runs once each time the dialog opens, after show() has made it visible.
        DialogManager.checkInterstitial(context);

        //关闭按钮
        ImageView close=dialogView.findViewById(R.id.O〇8O08OOo);
        // Here the close button only dismisses the dialog. showRewardDialog's close button also
        // refreshes PrizeRecordDialog and tracks a click event.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failureDialog.dismiss();
            }
        });
        ImageView pictureImage = dialogView.findViewById(R.id.o〇);
        ImageView qualityImage = dialogView.findViewById(R.id.oO);
        // The picture is loaded from gift.picture. The quality badge goes through setQualityImage,
        // which maps 1 to 4 onto a drawable, while showRewardDialog uses CardUtils.setCardBadge
        // instead.
        ImageLoader.load(pictureImage, gift.picture);
        setQualityImage(context, gift, qualityImage);
        TextView name = dialogView.findViewById(R.id.Oo〇ooo〇o);
        name.setText(gift.name);

        //免费重新合成
        ImageView free_re = dialogView.findViewById(R.id.O〇80Oo0O);
        // A plain click listener, not wrapped in ActivityClickListener as in showRewardDialog.
        // Every tap starts a fresh flow: a new worker thread in debug mode, or a new ad request
        // that replaces rewardAd.
        free_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug mode the ad is skipped and the exchange for gift.flowId is called
                // directly, with no analytics events.
                if (AppConfig.debugMode) {
                    //免广告-调用接口
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // execute() runs synchronously on this worker thread and returns an
                            // ApiError on failure or null on success. That is why the call sits on
                            // a new Thread instead of the click handler's thread.
                            ApiError error = ApiClient.getInstance()
                                    .exchange(gift.flowId)
                                    .execute();

                            if (error != null) {
                                // Prefixing "" turns a null message into the text "null" rather
                                // than passing null on. On failure the dialog stays open, so the
                                // user can tap again.
                                ToastHelper.show("" + error.getMessage());
                            } else {
                                //调用成功
                                AppExecutors.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.show("操作成功");
                                        if (failureDialog != null && failureDialog.isShowing()) {
                                            failureDialog.dismiss();
                                        }

                                        //刷新记录dialog
                                        PrizeRecordDialog.refreshCurrentStatus();
                                    }
                                });
                            }
                        }
                    }).start();
                }else {
                    // ad_start is tracked before the ad is requested, so it is recorded even if
                    // the request then fails or returns null.
                    if (Analytics.getInstance().isEnabled()){
                        Map<String,Object> params=new HashMap<>();
                        params.put("category","button_click");
                        params.put("button_name","免费重新合成");
                        params.put("flow_status","ad_start");
                        //页面标题
                        params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                        Analytics.getInstance().track(params);
                    }
                    //通过广告商SDK激励视频
                    setRewardAd(AdManager.getInstance().requestRewardedAd(context, AdConfig.getInstance().forType(AdType.REWARDED_VIDEO,"免费重新合成"), new RewardAdListener() {
                        @Override
                        public void onClose() {
                            // The ad_end and fun_api_start events are both tracked on every close,
                            // before the isRewarded() check, so fun_api_start is recorded even when
                            // no exchange is started.
                            if (Analytics.getInstance().isEnabled()){
                                // 激励视频观看完毕
                                Map<String,Object> params=new HashMap<>();
                                params.put("category","button_click");
                                params.put("button_name","免费重新合成");
                                params.put("flow_status","ad_end");
                                //页面标题
                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                Analytics.getInstance().track(params);
                            }
                            if (Analytics.getInstance().isEnabled()){
                                //激励视频观看结束后，开始调用服务器接口
                                Map<String,Object> params=new HashMap<>();
                                params.put("category","button_click");
                                params.put("button_name","免费重新合成");
                                params.put("flow_status","fun_api_start");
                                //页面标题
                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                Analytics.getInstance().track(params);
                            }
                            // Closing the ad starts the exchange only when the ad reports
                            // isRewarded(). Otherwise the user is only told to watch the video to
                            // the end, and the dialog stays open.
                            if (getRewardAd().isRewarded()) {
                                // 激励视频-点击关闭后调用接口
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The same exchange call as the debug path, again on its
                                        // own worker thread so the listener's thread is not held
                                        // up.
                                        ApiError error = ApiClient.getInstance()
                                                .exchange(gift.flowId)
                                                .execute();

                                        // On failure the dialog stays open. fun_api_fail carries
                                        // error.getCode() and error.getMessage(), so a failed
                                        // retry can be traced by its server code.
                                        if (error != null) {
                                            ToastHelper.show("" + error.getMessage());
                                            if (Analytics.getInstance().isEnabled()){
                                                //调用失败
                                                Map<String,Object> params=new HashMap<>();
                                                params.put("category","button_click");
                                                params.put("button_name","免费重新合成");
                                                params.put("flow_status","fun_api_fail");
                                                //错误代码
                                                params.put("error_code",error.getCode());
                                                //错误描述
                                                params.put("error_message",error.getMessage());
                                                //页面标题
                                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(params);
                                            }
                                        } else {
                                            //调用成功
                                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastHelper.show("操作成功");
                                                    if (failureDialog != null && failureDialog.isShowing()) {
                                                        failureDialog.dismiss();
                                                    }

                                                    //刷新dialog
                                                    PrizeRecordDialog.refreshCurrentStatus();
                                                }
                                            });

                                            if (Analytics.getInstance().isEnabled()){
                                                //调用功能结束
                                                Map<String,Object> params=new HashMap<>();
                                                params.put("category","button_click");
                                                params.put("button_name","免费重新合成");
                                                params.put("flow_status","fun_api_end");
                                                //页面标题
                                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(params);
                                            }
                                        }
                                    }
                                }).start();

                            } else {
                                ToastHelper.show("看完视频才可领取奖励～");
                            }
                        }

                        @Override
                        public void onReward() {
                            // Hides the loading indicator shown by the not-ready branch below. It
                            // then reports the button label and gift.id, not flowId, and calls
                            // show(context). The two onReward callbacks are the only places in
                            // this class that display an ad.
                            LoadingUtils.getInstance().hide();
                            Map<String,Object> params=new HashMap<>();
                            params.put("target","免费重新合成");
                            params.put("card_id",gift.id);
                            getRewardAd().report(params);

                            ToastHelper.show("看完视频即可领取皮肤奖励");
                            getRewardAd().show(context);
                        }

                        @Override
                        public void onLoadFailed() {
                            // Ends the wait begun by the not-ready branch and tracks ad_fail. No
                            // exchange runs, and the dialog stays open so the button can be tapped
                            // again.
                            LoadingUtils.getInstance().hide();
                            ToastHelper.show("广告加载失败");
                            if (Analytics.getInstance().isEnabled()){
                                // 激励视频加载失败
                                Map<String, Object> params = new HashMap<>();
                                params.put("category", "button_click");
                                params.put("button_name", "免费重新合成");
                                params.put("flow_status", "ad_fail");
                                //页面标题
                                params.put("page_name", SyntheticFailureDialog.class.getCanonicalName());
                                Analytics.getInstance().track(params);
                            }
                        }
                    }));

                    // Checks the stored ad right after the request. If it is null, a load-failure
                    // toast is shown and no listener callback takes part. If it is ready, the
                    // report and toast happen here and show() is not called. Otherwise a loading
                    // indicator stays up until onReward or onLoadFailed hides it.
                    if (getRewardAd() != null) {
                        if (getRewardAd().isReady()) {
                            Map<String,Object> params=new HashMap<>();
                            params.put("target","免费重新合成");
                            params.put("card_id",gift.id);
                            ToastHelper.show("看完视频即可领取皮肤奖励");
                            getRewardAd().report(params);
                        } else {
                            // loading
                            LoadingUtils.getInstance().show(context);
                        }
                    } else {
                        ToastHelper.show("广告加载失败");
                    }
                }
            }
        });
    }

    //显示免费重新合成弹窗
    public static void showRewardDialog(Context context,Map<String, Object> params,GiftDetail gift){
    // Builds the second dialog with its own layout. Its free button runs the same debug or
    // rewarded-ad exchange flow as showFailureDialog's retry button, but a successful exchange
    // dismisses rewardDialog instead. Window setup matches showFailureDialog: it is full-screen,
    // and because setCancelable(false) comes last, back and outside taps do not close it.
    final View dialogView = View.inflate(context, R.layout.Oo0O〇, null);
        //创建dialog
        final Dialog rewardDialog = DialogManager.createTrackedDialog(context,params);
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.setContentView(dialogView);
        rewardDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = rewardDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        rewardDialog.getWindow().setAttributes(layoutParams);
        rewardDialog.show();

        //关闭
        ImageView close=dialogView.findViewById(R.id.o08oO〇o);
        // Dismisses the dialog only if it is still showing, then always refreshes
        // PrizeRecordDialog and tracks a "关闭" button click. That click event carries no
        // flow_status.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭dialog
                if (rewardDialog!=null&&rewardDialog.isShowing()){
                    rewardDialog.dismiss();
                }
                //刷新记录dialog
                PrizeRecordDialog.refreshCurrentStatus();

                if (Analytics.getInstance().isEnabled()){
                    //点击关闭
                    Map<String,Object> params=new HashMap<>();
                    params.put("category","button_click");
                    params.put("button_name","关闭");
                    //页面标题
                    params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                    Analytics.getInstance().track(params);
                }
            }
        });
       TextView name = dialogView.findViewById(R.id.O〇0O8o8o);
        // Concatenating with "" shows the text "null" when gift.name is null, whereas
        // showFailureDialog passes gift.name as it is.
        name.setText(""+gift.name);
        TextView share = dialogView.findViewById(R.id.oO8〇O08);
        // The percentage shown is fixed at 30 and does not come from gift.
        share.setText(30+"%");
        ImageView picture = dialogView.findViewById(R.id.OO〇〇0〇0o);
        ImageView quality = dialogView.findViewById(R.id.OOOoo〇〇〇);
        ImageLoader.load(picture,gift.picture);
        // The badge comes from CardUtils.setCardBadge with gift.cardQuality, not from
        // setQualityImage.
        CardUtils.setCardBadge(quality,gift.cardQuality);

        //免广告合成
        RelativeLayout free=dialogView.findViewById(R.id.〇o8o);
        // Taps reach the inner listener only through the ActivityClickListener wrapper. The
        // failure dialog's retry button has no such wrapper.
        free.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug mode the ad and all analytics are skipped, as in showFailureDialog, and
                // only the exchange for gift.flowId runs.
                if (AppConfig.debugMode) {
                    //免广告-调用接口
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiError error = ApiClient.getInstance()
                                    .exchange(gift.flowId)
                                    .execute();

                            if (error != null) {
                                ToastHelper.show("" + error.getMessage());
                            } else {
                                //调用成功
                                AppExecutors.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.show("操作成功");
                                        if (rewardDialog != null && rewardDialog.isShowing()) {
                                            rewardDialog.dismiss();
                                        }

                                        //刷新记录dialog
                                        PrizeRecordDialog.refreshCurrentStatus();
                                    }
                                });
                            }
                        }
                    }).start();
                }else {
                    // The events here use the same button_name and page_name as
                    // showFailureDialog's retry flow, so those fields alone cannot tell the two
                    // dialogs apart.
                    if (Analytics.getInstance().isEnabled()){
                        Map<String,Object> params=new HashMap<>();
                        params.put("category","button_click");
                        params.put("button_name","免费重新合成");
                        params.put("flow_status","ad_start");
                        //页面标题
                        params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                        Analytics.getInstance().track(params);
                    }
                    //通过广告商SDK激励视频
                    setRewardAd(AdManager.getInstance().requestRewardedAd(context, AdConfig.getInstance().forType(AdType.REWARDED_VIDEO,"免费重新合成"), new RewardAdListener() {
                        @Override
                        public void onClose() {
                            // ad_end and fun_api_start are tracked on every close, before the
                            // isRewarded() check, just as in the failure dialog.
                            if (Analytics.getInstance().isEnabled()){
                                // 激励视频观看完毕
                                Map<String,Object> params=new HashMap<>();
                                params.put("category","button_click");
                                params.put("button_name","免费重新合成");
                                params.put("flow_status","ad_end");
                                //页面标题
                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                Analytics.getInstance().track(params);
                            }
                            if (Analytics.getInstance().isEnabled()){
                                //激励视频观看结束后，开始调用服务器接口
                                Map<String,Object> params=new HashMap<>();
                                params.put("category","button_click");
                                params.put("button_name","免费重新合成");
                                params.put("flow_status","fun_api_start");
                                //页面标题
                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                Analytics.getInstance().track(params);
                            }
                            // As in showFailureDialog, the exchange starts only when the closed ad
                            // reports isRewarded().
                            if (getRewardAd().isRewarded()) {
                                // 激励视频-点击关闭后调用接口
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The exchange runs on a fresh worker thread. It returns
                                        // null on success or an ApiError, which decides between
                                        // the two branches below.
                                        ApiError error = ApiClient.getInstance()
                                                .exchange(gift.flowId)
                                                .execute();

                                        // On failure a toast appears and the dialog stays open.
                                        // While analytics is enabled, fun_api_fail records the
                                        // error code and message.
                                        if (error != null) {
                                            ToastHelper.show("" + error.getMessage());
                                            if (Analytics.getInstance().isEnabled()){
                                                //调用失败
                                                Map<String,Object> params=new HashMap<>();
                                                params.put("category","button_click");
                                                params.put("button_name","免费重新合成");
                                                params.put("flow_status","fun_api_fail");
                                                //错误代码
                                                params.put("error_code",error.getCode());
                                                //错误描述
                                                params.put("error_message",error.getMessage());
                                                //页面标题
                                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(params);
                                            }
                                        } else {
                                            //调用成功
                                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastHelper.show("操作成功");
                                                    if (rewardDialog != null && rewardDialog.isShowing()) {
                                                        rewardDialog.dismiss();
                                                    }

                                                    //刷新dialog
                                                    PrizeRecordDialog.refreshCurrentStatus();
                                                }
                                            });

                                            if (Analytics.getInstance().isEnabled()){
                                                //调用功能结束
                                                Map<String,Object> params=new HashMap<>();
                                                params.put("category","button_click");
                                                params.put("button_name","免费重新合成");
                                                params.put("flow_status","fun_api_end");
                                                //页面标题
                                                params.put("page_name",SyntheticFailureDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(params);
                                            }
                                        }
                                    }
                                }).start();

                            } else {
                                ToastHelper.show("看完视频才可领取奖励～");
                            }
                        }

                        @Override
                        public void onReward() {
                            // Hides the loading indicator, reports the label with card_id gift.id,
                            // and then displays the stored ad.
                            LoadingUtils.getInstance().hide();
                            Map<String,Object> params=new HashMap<>();
                            params.put("target","免费重新合成");
                            params.put("card_id",gift.id);
                            getRewardAd().report(params);

                            ToastHelper.show("看完视频即可领取皮肤奖励");
                            getRewardAd().show(context);
                        }

                        @Override
                        public void onLoadFailed() {
                            // Clears the loading state and tracks ad_fail. Nothing else changes,
                            // so the free button can be tapped again.
                            LoadingUtils.getInstance().hide();
                            ToastHelper.show("广告加载失败");
                            if (Analytics.getInstance().isEnabled()){
                                // 激励视频加载失败
                                Map<String, Object> params = new HashMap<>();
                                params.put("category", "button_click");
                                params.put("button_name", "免费重新合成");
                                params.put("flow_status", "ad_fail");
                                //页面标题
                                params.put("page_name", SyntheticFailureDialog.class.getCanonicalName());
                                Analytics.getInstance().track(params);
                            }
                        }
                    }));

                    // A null ad gets an immediate failure toast. A ready ad is reported here
                    // without show(). A not-ready ad leaves the loading indicator up until
                    // onReward or onLoadFailed hides it.
                    if (getRewardAd() != null) {
                        if (getRewardAd().isReady()) {
                            Map<String,Object> params=new HashMap<>();
                            params.put("target","免费重新合成");
                            params.put("card_id",gift.id);
                            ToastHelper.show("看完视频即可领取皮肤奖励");
                            getRewardAd().report(params);
                        } else {
                            // loading
                            LoadingUtils.getInstance().show(context);
                        }
                    } else {
                        ToastHelper.show("广告加载失败");
                    }
                }
            }
        }));
    }
}
