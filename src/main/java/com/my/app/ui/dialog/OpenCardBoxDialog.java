/*
 * Shows a full-screen card-box dialog whose open image either opens a free box or buys one,
 * depending on boxFree. Both paths call ApiClient on a background executor with cardBoxKey. They
 * then return to the main thread to play a sound, update the cached UserInfo in AppDataStore and
 * show one CongratulationsDialog per card, passing the caller's listener along. A free box that
 * comes back empty, or a purchase failing with code -3000, shows RefreshCardHolderDialog instead;
 * its refresh asks LotteryFragment to reload the card box.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;
import com.my.app.bean.UserInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.fragment.lottery.LotteryFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.MainThreadHelper;
import unnamed.SharedHelper;
import unnamed.SoundManager;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

/**
 * 开卡箱弹窗，支持免费领取卡片和付费购买
 */
public class OpenCardBoxDialog {
	public static SharedHelper sharedHelper;

	/**
	 * pvParam goes to createTrackedDialog. boxFree and cardBoxKey are captured when the dialog is
	 * shown and used on every tap. A null context shows an error toast and returns before anything
	 * is inflated.
	 */
	public static void showOpenCardBox(final Context context, Map<String, Object> pvParam,
                                       final Integer cardBoxKey, boolean boxFree,
                                       final CongratulationsDialog.Listener listener) {
        if (context == null) {
            ToastUtils.showToast("发生错误，请重启APP");
            return;
        }
		final View cardBoxView = View.inflate(context, R.layout.dialog_open_card_box, null);

        final Dialog cardBoxDialog = DialogManager.createTrackedDialog(context, pvParam);
		cardBoxDialog.setCanceledOnTouchOutside(true);
		cardBoxDialog.setContentView(cardBoxView);
		cardBoxDialog.setCancelable(false);
		WindowManager.LayoutParams layoutParams = cardBoxDialog.getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		cardBoxDialog.getWindow().setAttributes(layoutParams);
		cardBoxDialog.show();

        // Called only after the dialog is showing.
        DialogManager.checkInterstitial(context);
        ImageView openBoxIv = cardBoxView.findViewById(R.id.iv_open_card_box);
        openBoxIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // boxFree selects the request: openCardBox for a free box, buyCardBox otherwise.
                // Both use the same cardBoxKey.
                if(boxFree){
                    AppExecutors.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // 网络请求
                            ApiResult<List<AppCard>> cardsResult =
                                    ApiClient.getInstance().openCardBox(cardBoxKey);

                            ApiError error = cardsResult.getError();
                            // On failure the message is shown and the dismissal is posted to the
                            // main thread. No card count or user data changes.
                            if (error != null) { // 请求失败
                                ToastHelper.show(error.getMessage());
                                MainThreadHelper.getInstance().post(() -> {
                                    if (cardBoxDialog != null && cardBoxDialog.isShowing()) {
                                        cardBoxDialog.dismiss();
                                    }
                                });
                            } else { // 请求成功
                                // Handling the cards touches dialogs and AppDataStore, so it is
                                // moved to the main thread.
                                AppExecutors.getInstance().runOnMainThread(() ->
                                        grantCards(cardsResult, context, cardBoxDialog, listener));

                            }
                        }

                        // Runs on the main thread. A null or empty list is treated as an empty
                        // box, not as an error.
                        private void grantCards(ApiResult<List<AppCard>> cardsResult,
                                                Context context,
                                                Dialog cardBoxDialog,
                                                CongratulationsDialog.Listener listener) {
                            List<AppCard> result = cardsResult.getData();
                            if (result != null && result.size() != 0) {
                                // 发奖
                                SoundManager.getInstance().play();// 播中奖音乐
                                // Each non-null card adds one to cardNum and opens its own
                                // CongratulationsDialog, so three returned cards raise cardNum by
                                // three and open three dialogs. Null entries are skipped. If
                                // UserInfo is missing, that card changes no count and opens no
                                // dialog, although the sound has already played.
                                for (AppCard appCard : result) { // 服务器可能返回多张卡牌
                                    if (appCard != null) {
                                        // 卡数量+1
                                        UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                                        if (userInfo != null) {
                                            userInfo.cardNum += 1;
                                            // The updated object is written back after each card,
                                            // one at a time.
                                            AppDataStore.getInstance().setUserInfo(userInfo);
                                            // 弹出卡牌
                                            Map<String, Object> argsMap1 = new HashMap<>();
                                            CongratulationsDialog.show(context, argsMap1, appCard, listener);
                                        }
                                    }
                                }
                                // The box dialog is dismissed only after every card's
                                // CongratulationsDialog has been opened.
                                if (cardBoxDialog != null && cardBoxDialog.isShowing()) {
                                    cardBoxDialog.dismiss();
                                }

                            } else {
                                // 弹 卡箱已经是空的
                                MainThreadHelper.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> argsMap2 = new HashMap<>();
                                        argsMap2.put("page_source", OpenCardBoxDialog.class.getCanonicalName());
                                        // Any exception from refreshCardBox is caught here and its
                                        // stack trace printed, unlike the purchase path's
                                        // callback, which catches nothing.
                                        RefreshCardHolderDialog.show(context, argsMap2, () -> {
                                            try {
                                                LotteryFragment.getInstance().refreshCardBox();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });

                                        if (cardBoxDialog != null && cardBoxDialog.isShowing()) {
                                            cardBoxDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }else{
                    // 购买卡箱
                    AppExecutors.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult<List<AppCard>> result =
                                    ApiClient.getInstance().buyCardBox(cardBoxKey);
                            ApiError error = result.getError();
                            if(error != null){
                                ToastHelper.show(""+error.getMessage());
                                // Only code -3000 opens the refresh-card-holder dialog and posts a
                                // dismissal. Any other error just shows its message.
                                if(-3000==error.getCode()){
                                    MainThreadHelper.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, Object> argsMap2 = new HashMap<>();
                                            argsMap2.put("page_source", OpenCardBoxDialog.class.getCanonicalName());
                                            RefreshCardHolderDialog.show(context, argsMap2, new RefreshCardHolderDialog.Listener() {
                                                @Override
                                                public void onRefresh() {
                                                    LotteryFragment.getInstance().refreshCardBox();
                                                }
                                            });

                                            if (cardBoxDialog != null && cardBoxDialog.isShowing()) {
                                                cardBoxDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }else{

                                List<AppCard> cards = result.getData();
                                // A null list with no error shows the purchase-failed toast. An
                                // empty list plays the sound but changes no data.
                                if (cards != null) {
                                    // 发奖
                                    AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SoundManager.getInstance().play();// 播中奖音乐
                                            // Each non-null card adds one to cardNum and subtracts
                                            // 150 from wishCoin in the cached UserInfo. Two
                                            // returned cards therefore mean cardNum +2 and
                                            // wishCoin -300.
                                            for (AppCard appCard : cards) { // 服务器可能返回多张卡牌
                                                if (appCard != null) {
                                                    // 卡数量+1, 心愿币-150
                                                    UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                                                    userInfo.cardNum += 1;
                                                    userInfo.wishCoin -= 150;
                                                    AppDataStore.getInstance().setUserInfo(userInfo);
                                                    // 弹出卡牌
                                                    Map<String, Object> argsMap1 = new HashMap<>();
                                                    CongratulationsDialog.show(context, argsMap1, appCard, listener);
                                                }
                                            }
                                        }
                                    });

                                }else{
                                    ToastHelper.show("购买失败");
                                }
                            }

                            // Reached after every purchase outcome in this background task,
                            // including errors. The isShowing check skips the call once the dialog
                            // is already gone.
                            if (cardBoxDialog != null && cardBoxDialog.isShowing()) {
                                cardBoxDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
	}
}
