/*
 * Offers free wish coins for watching a rewarded video, in three full-screen dialog variants. Each
 * variant reads the stored WishCoinInfo to work out how many claims remain today. The get buttons
 * dismiss their dialog and call requestRewardAd, which does three things in turn: it stops when
 * the remaining count is zero or below, it claims straight away in debug builds, and otherwise it
 * creates the ad held in the static rewardAd field. Once the ad is closed with the reward earned,
 * claimWishCoin fetches the reward off the main thread. Back on the main thread it counts the
 * claim, credits the user's coins and opens GetGoldDialog. The optional Listener is carried along
 * that path so the caller can refresh.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.Reward;
import com.my.app.bean.UserInfo;
import com.my.app.bean.WishCoinInfo;
import com.my.app.ui.dialog.utils.LoadingUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

/**
 * @Desc:免费愿望币弹窗
 */
public class AddGoldDialog {

    public static final String TAG = "AddGoldDialog";

    /**
     * Most recently created rewarded ad. The callbacks in requestRewardAd read it through
     * getRewardAd() at the moment they fire rather than keeping their own reference to an
     * instance.
     */
    public static RewardedAd rewardAd;


    /**
     * Shows the offer without a caller listener. Unlike showWithListener, it also calls
     * DialogManager.checkInterstitial after showing, and a claim made from here passes a null
     * listener.
     */
    public static void showWishCoinDialog(final Context context, Map<String, Object> extraInfo) {
        View alertView = View.inflate(context, R.layout.〇8o00, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, extraInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertView);
        // setCancelable(false) comes after setCanceledOnTouchOutside(true), so neither back press
        // nor an outside touch closes the dialog; only the close and get buttons do.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        DialogManager.checkInterstitial(context);

        ImageView close = alertView.findViewById(R.id.O〇8O08OOo);
        ImageView get = alertView.findViewById(R.id.〇〇O8〇0〇);

        // Remaining claims are receiveMaxLimit minus receiveNow, and each defaults to 20 when
        // null. For example, 20 and 5 give 15, and a null count gives 20 - 20 = 0. With no stored
        // info the count stays 0, so the get button only shows the daily-limit toast.
        int remained = 0;
        WishCoinInfo wishCoinInfo = AppDataStore.getInstance().getWishCoinInfo();
        Logger.log(TAG, "wishCoinInfo : \n" + JsonHelper.getInstance().getGson().toJson(wishCoinInfo));
        if (wishCoinInfo != null) {
            Integer max = wishCoinInfo.receiveMaxLimit;
            Integer now = wishCoinInfo.receiveNow;
            remained = max != null ? max : 20;
            remained -= now != null ? now : 20;
        }
        // Copied into a final local so the click lambda can capture it, which fixes the value at
        // the moment the dialog opens.
        final int remaining = remained;

        close.setOnClickListener(view -> dismissOnClick(dialog, view));
        get.setOnClickListener(view -> onWatchAdClick(dialog, remaining, context, view));
    }

    /**
     * Same offer as showWishCoinDialog but reports to the listener. Closing calls onRefresh(), and
     * the get path hands the listener on to GetGoldDialog after a successful claim.
     */
    public static void showWithListener(Context context, Map<String, Object> extraInfo, Listener listener) {
        View alertView = View.inflate(context, R.layout.〇8o00, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, extraInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        ImageView close = alertView.findViewById(R.id.O〇8O08OOo);
        ImageView get = alertView.findViewById(R.id.〇〇O8〇0〇);

        // Same remaining-count rule and defaults as in showWishCoinDialog.
        int remained = 0;
        WishCoinInfo wishCoinInfo = AppDataStore.getInstance().getWishCoinInfo();
        Logger.log(TAG, "wishCoinInfo : \n" + JsonHelper.getInstance().getGson().toJson(wishCoinInfo));
        if (wishCoinInfo != null) {
            Integer max = wishCoinInfo.receiveMaxLimit;
            Integer now = wishCoinInfo.receiveNow;
            remained = max != null ? max : 20;
            remained -= now != null ? now : 20;
        }
        final int remaining = remained;

        close.setOnClickListener(view -> dismissAndRefresh(dialog, listener, view));
        get.setOnClickListener(view -> dismissAndGrant(dialog, remaining, context, listener, view));
    }

    /**
     * Variant that displays the remaining count and starts the ad flow from either the get row or
     * its label. Claims started here carry no listener.
     */
    public static void showRemainingCount(final Context context, Map<String, Object> extraInfo) {
        View alertView = View.inflate(context, R.layout.o800, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, extraInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(alertView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        ImageView close = alertView.findViewById(R.id.o08oO〇o);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Tracking runs after the dismissal and only when analytics is enabled. page_name
                // is this class's canonical name, the same as the get event in requestRewardAd.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "关闭");
                    properties.put("page_name", AddGoldDialog.class.getCanonicalName());
                    Analytics.getInstance().track(properties);
                }
            }
        });

        int remained = 0;
        WishCoinInfo wishCoinInfo = AppDataStore.getInstance().getWishCoinInfo();
        Logger.log(TAG, "wishCoinInfo : \n" + JsonHelper.getInstance().getGson().toJson(wishCoinInfo));
        // total keeps 20 when no info is stored, so the text reads (0/20) and the get path stops
        // at the limit toast. With stored values 20 and 5 it reads (15/20).
        int total = 20;
        if (wishCoinInfo != null) {
            Integer max = wishCoinInfo.receiveMaxLimit;
            Integer now = wishCoinInfo.receiveNow;
            total = max != null ? max : 20;
            remained = total;
            remained -= now != null ? now : 20;
        }
        final int remaining = remained;

        TextView money = alertView.findViewById(R.id.o8〇O08O〇0);
        money.setText("剩余次数: (" + remaining + "/" + total + ")");
        ImageView ad = alertView.findViewById(R.id.o〇8o);
        ad.setSelected(true);
        RelativeLayout layout = alertView.findViewById(R.id.〇o8o);
        TextView get = alertView.findViewById(R.id.O8O0〇o〇8);
        // One listener instance is shared by the row and its label, so both dismiss the dialog and
        // start the same request.
        ActivityClickListener click = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                retryRewardAd(remaining, context, null);
            }
        });
        layout.setOnClickListener(click);
        get.setOnClickListener(click);
    }

    /**
     * Get handler for showWishCoinDialog. It dismisses first, then requests the ad with no
     * listener.
     */
    public static void onWatchAdClick(Dialog dialog, int remaining, Context context, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        requestRewardAd(remaining, context, null);
    }

    public static void dismissOnClick(Dialog dialog, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Close handler for showWithListener. onRefresh() fires after the dismissal and is skipped for
     * a null listener.
     */
    public static void dismissAndRefresh(Dialog dialog, Listener listener, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Get handler for showWithListener. It forwards the listener so it reaches GetGoldDialog after
     * a successful claim.
     */
    public static void dismissAndGrant(Dialog dialog, int remaining, Context context, Listener listener, View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        requestRewardAd(remaining, context, listener);
    }

    /**
     * claim and retryRewardAd only forward to claimWishCoin and requestRewardAd respectively.
     */
    public static void claim(Context context, Listener listener) {
        claimWishCoin(context, listener);
    }

    public static void retryRewardAd(int remaining, Context context, Listener listener) {
        requestRewardAd(remaining, context, listener);
    }

    /**
     * The network call runs on a background thread, and all handling of its result is posted to
     * the main thread, where the toasts and the follow-up dialog are shown. An error result only
     * shows its message and changes no stored counts.
     */
    public static void claimWishCoin(final Context context, final Listener listener) {
        AppExecutors.getInstance().runInBackground(new Runnable() {

            @Override
            public void run() {
                final ApiResult<Reward> result = ApiClient.getInstance().fetchReward();
                AppExecutors.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        ApiError error = result.getError();
                        if (error != null) {
                            ToastHelper.show(error.getMessage());
                        } else {
                            Reward reward = result.getData();
                            {
                                // Counts the claim locally so the next dialog shows one fewer
                                // remaining. Stored info must be present here; a missing count
                                // counts as 20, as in the offer.
                                WishCoinInfo wishCoinInfo = AppDataStore.getInstance().getWishCoinInfo();
                                wishCoinInfo.receiveNow = (wishCoinInfo.receiveNow != null ? wishCoinInfo.receiveNow : 20) + 1;
                                AppDataStore.getInstance().setWishCoinInfo(wishCoinInfo);
                            }
                            // rewardNum and the stored wishCoin are unboxed in the sum, so both
                            // must be non-null. The updated UserInfo is saved before the reward
                            // dialog opens, so that dialog and the listener see the new balance in
                            // the store.
                            final Integer rewardNum = reward.rewardNum;
                            UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                            if (userInfo != null) {
                                Integer wishCoin = userInfo.wishCoin;
                                userInfo.wishCoin = wishCoin + rewardNum;
                                AppDataStore.getInstance().setUserInfo(userInfo);
                                Map<String, Object> extraInfo = new HashMap<>();
                                GetGoldDialog.showRewardWithRefresh(context, extraInfo, reward, listener);
                            } else {
                                ToastUtils.show("用户信息获取失败");
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Entry point for every claim. A remaining count of zero or less ends with the limit toast,
     * debug builds claim without an ad, and otherwise an ad is created and then shown either at
     * once or after it loads.
     */
    public static void requestRewardAd(int remaining, final Context context, final Listener listener) {
        if (remaining <= 0) {
            ToastHelper.show("今日金币获取已达上限，请明日再来!");
            return;
        }
        // 不播放广告，直接领取
        if (AppConfig.isDebug) {
            claimWishCoin(context, listener);
            return;
        }
        // The listener covers the case where the ad is not ready yet: onLoaded shows it and hides
        // the loading indicator, onClose claims only if the reward was earned, and onError hides
        // the indicator.
        rewardAd = AdManager.getInstance().createRewardedAd(context, AdConfig.getInstance().getConfig(AdType.REWARDED_VIDEO, "免费加金币"), new RewardAdListener() {
            @Override
            public void onLoaded() {
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("target", "免费加金币");
                getRewardAd().setExtra(extraInfo);
                getRewardAd().show(context);
                LoadingUtils.getInstance().dismiss();
                ToastHelper.show("看完视频可获得大量金币");
            }

            @Override
            public void onClose() {
                if (getRewardAd().isRewarded()) {
                    claim(context, listener);
                } else {
                    ToastHelper.show("看完视频才可领取奖励～");
                }
            }

            @Override
            public void onError() {
                ToastHelper.show("广告加载失败");
                LoadingUtils.getInstance().dismiss();
            }
        });
        // An ad that is already ready is shown here directly. Otherwise the loading indicator
        // stays up until onLoaded or onError dismisses it. A null ad gets the same failure toast
        // as onError.
        if (rewardAd != null) {
            if (rewardAd.isReady()) {
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("target", "免费加金币");
                rewardAd.setExtra(extraInfo);
                rewardAd.show(context);
                ToastHelper.show("看完视频可获得大量金币");
            } else {
                LoadingUtils.getInstance().show(context);
            }
        } else {
            ToastHelper.show("广告加载失败");
        }

        // Tracked for every request that gets past the limit and debug checks, whether or not an
        // ad could be created.
        if (Analytics.getInstance().isEnabled()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("category", "button_click");
            properties.put("button_name", "获取");
            properties.put("page_name", AddGoldDialog.class.getCanonicalName());
            Analytics.getInstance().track(properties);
        }
    }

    public static RewardedAd getRewardAd() {
        return rewardAd;
    }

    /**
     * Callback that lets the caller refresh. showWithListener calls it on close, and it is handed
     * to GetGoldDialog after a claim.
     */
    public static interface Listener {
        void onRefresh();
    }

}
