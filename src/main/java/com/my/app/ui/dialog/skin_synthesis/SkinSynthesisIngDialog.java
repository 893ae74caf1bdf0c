/*
 * Shows a full-screen dialog for one card synthesis: it fetches the gift's details on an IO
 * thread, then fills three card images, a probability label and either a countdown or a result
 * button on the main thread. The result path runs through `showRewardAd` and `loadRewardAd`. When
 * `AppConfig.postLayout` is set, it starts straight away. Otherwise it waits for a rewarded video
 * to be watched to the end. Either way, it animates the three images, fetches the synthesis
 * outcome on a worker thread, then opens a success or failure dialog and dismisses this one. The
 * static `rewardAd` is the state shared between `loadRewardAd` and its ad callbacks. `ViewHolder`
 * and `Adapter` bind card pictures into an item layout for a `RecyclerView`.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.GiftDetail;
import com.my.app.bean.ResultDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.anim.AnimHolder;
import com.my.app.ui.dialog.DialogManager;
import com.my.app.ui.dialog.SpeedUpSynthesisDialog;
import com.my.app.ui.dialog.utils.LoadingUtils;
import com.my.app.ui.view.SkinSynthesisAddView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.TimeFormatter;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

public class SkinSynthesisIngDialog {

    /**
     * Set by each non-postLayout call to `loadRewardAd`, and read back inside that call's listener
     * callbacks. It therefore always refers to the ad from the most recent call.
     */
    public static RewardedAd rewardAd;
    public static RewardedAd getRewardAd() {
        return rewardAd;
    }
    public static final String TAG = "SkinSynthesisIngDialog";

    /**
     * Builds and shows the dialog right away, then fills it once the gift request for `giftId`
     * returns. Every view lookup and listener below captures `view` and `dialog`, so the async
     * callback works on this exact dialog instance. `map` is passed through unchanged to the
     * dialog tracker and to the rule dialog.
     */
    public static void show(Context context, Map<String, Object> map, int giftId) {
        //获取布局文件
        View view = View.inflate(context, R.layout.dialog_skin_synthesis_ing, null);
        // 创建 Dialog
        Dialog dialog = DialogManager.createTrackedDialog(context, map);
        // Because `setCancelable(false)` follows, Android's `Dialog` cancels neither on back nor
        // on an outside touch. Only the close icon or the result flow dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // 设置不可自动取消
        dialog.setCancelable(false);
        // 设置对话框的宽高为全屏
        Window window = dialog.getWindow();
        // Width and height are both set to `MATCH_PARENT` on the window attributes, so the dialog
        // covers the whole screen instead of wrapping the inflated layout.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show(); // 显示 Dialog
        DialogManager.checkInterstitial(context);

        ImageView close = view.findViewById(R.id.iv_close);
        ImageView rule = view.findViewById(R.id.iv_rule);
        ImageView image1 = view.findViewById(R.id.iv_image1);
        ImageView image2 = view.findViewById(R.id.iv_image2);
        ImageView image3 = view.findViewById(R.id.iv_image3);
        TextView ganglv = view.findViewById(R.id.tv_probability);
        TextView time = view.findViewById(R.id.tv_time);
        ImageView speedUp = view.findViewById(R.id.iv_speed_up);
        ImageView timeView = view.findViewById(R.id.iv_time);
        ImageView resultView = view.findViewById(R.id.iv_result);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not stop the gift request. If it returns later, it still writes
                // into these now-hidden views.
                dialog.dismiss();
            }
        });

        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule dialog receives the same tracking map this dialog was created with.
                SkinSynthesisRuleDialog.showWithDismissButtons(context, map);
            }
        });

        // Emits exactly one item and never completes. The blocking fetch runs on
        // `Schedulers.io()`, and the consumer runs on the Android main thread where the views can
        // be touched. Only an `onNext` consumer is given, so an exception thrown by the fetch goes
        // to RxJava's global error handler.
        Flowable.create(new FlowableOnSubscribe<ApiResult<GiftDetail>>() {
                    @Override
                    public void subscribe(@NonNull FlowableEmitter<ApiResult<GiftDetail>> emitter) throws Throwable {
                        // A synchronous network call. Running it inside `subscribe` keeps it off
                        // the main thread because of `subscribeOn(Schedulers.io())` below.
                        ApiResult<GiftDetail> result = ApiClient.getInstance().fetchGiftDetail(giftId);
                        emitter.onNext(result);
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<GiftDetail>>() {
                    @Override
                    public void accept(ApiResult<GiftDetail> result) throws Throwable {
                        // When the result carries an error, the branch is skipped and the dialog
                        // keeps its layout's default content.
                        ApiError error = result.getError();
                        if (null == error) {
                            GiftDetail gift = result.getData();

                            TextView ganglv = view.findViewById(R.id.tv_probability);

                            List<AppCard> datas = new ArrayList<>();
                            List<AppCard> realDatas = new ArrayList<>();

                            // Each missing field ends setup with a toast. Any view not yet filled
                            // keeps its layout default, and no listeners are attached to the cards
                            // or result button.
                            if (gift.syntheticCardList == null) {
                                ToastUtils.showShort("数据错，合成列表为空");
                                return ;
                            }

                            if (gift.status == null) {
                                ToastUtils.showShort("数据错误，状态为空");
                                return ;
                            }

                            if (gift.syntheticEndTime == null) {
                                ToastUtils.showShort("数据错误，合成结束时间为空");
                                return ;
                            }

                            if (gift.cardNumNow == null) {
                                ToastUtils.showShort("数据错误，卡片数量为空");
                                return ;
                            }

                            // Total cards is the gift's own count plus every list entry's count.
                            // For example, a gift count of 0 with entries of 1 and 1 gives 2,
                            // which fails the check below.
                            int cardCount = gift.cardNumNow;
                            for (AppCard card : gift.syntheticCardList) {
                                cardCount += card.cardNumNow;
                            }

                            if (cardCount < 3) {
                                ToastUtils.showShort("数据错误，合成卡片总数数量小于3");
                                return ;
                            }

                            // Placed after the sum, so an empty list reaches this point only when
                            // the gift's own count is 3 or more. For example, a gift count of 3
                            // with no entries passes the sum check and is stopped here.
                            if (gift.syntheticCardList.size() == 0) {
                                ToastUtils.showShort("数据错误，列表长度为0");
                                return ;
                            }

                            // Fills three display slots from the front of the list, repeating a
                            // card once for each copy held. For example, entries A(1), B(1), C(2)
                            // give A, B, C. Entries A(2), B(5) give A, A, B. If A has 1 and the
                            // second entry has 0, only A is added, and the size check further down
                            // rejects it.
                            AppCard item1 = gift.syntheticCardList.get(0);

                            if (item1.cardNumNow >= 3) {
                                datas.add(item1);
                                datas.add(item1);
                                datas.add(item1);
                            } else if (item1.cardNumNow == 2) {
                                if (gift.syntheticCardList.size() < 2) {
                                    ToastUtils.showShort("数据错误，列表长度为" + gift.syntheticCardList.size());
                                    return ;
                                }
                                AppCard item2 = gift.syntheticCardList.get(1);
                                datas.add(item1);
                                datas.add(item1);
                                datas.add(item2);
                            } else if (item1.cardNumNow == 1) {
                                // A second card with two or more fills both remaining slots;
                                // otherwise a third entry is needed.
                                if (gift.syntheticCardList.size() < 2 || (gift.syntheticCardList.get(1).cardNumNow < 2 && gift.syntheticCardList.size() < 3)) {
                                    ToastUtils.showShort("数据错误，列表长度为" + gift.syntheticCardList.size());
                                    return ;
                                }
                                AppCard item2 = gift.syntheticCardList.get(1);
                                datas.add(item1);
                                if (item2.cardNumNow >= 2) {
                                    datas.add(item2);
                                    datas.add(item2);
                                } else if (item2.cardNumNow == 1) {
                                    datas.add(item2);
                                    datas.add(gift.syntheticCardList.get(2));
                                }
                            }

                            // A first-card count of 0 ends here, after the slot logic added
                            // nothing.
                            AppCard mainCard = gift.syntheticCardList.get(0);
                            if (mainCard.cardNumNow == 0) {
                                ToastUtils.showShort("主卡数量为0");
                                return ;
                            }

                            // Flattens the list into one copy per card held, skips the first three
                            // copies, and collects each remaining card once by `cardId`. For
                            // example, A(1), B(1), C(2) flattens to A, B, C, C, and only the
                            // fourth copy is kept, giving [C]. The three branches run the same
                            // loop, and a main-card count above 3 matches none of them, leaving
                            // the list empty.
                            if (mainCard.cardNumNow == 1) {
                                int i=0;
                                for (AppCard card : gift.syntheticCardList) {
                                    for (int j=0; j<card.cardNumNow; j++) {
                                        i++;
                                        if (i <= 3) {
                                            continue;
                                        }
                                        boolean isContain = false;
                                        for (AppCard subCard : realDatas) {
                                            if (card.cardId.intValue() == subCard.cardId.intValue()) {
                                                isContain = true;
                                                break;
                                            }
                                        }
                                        if (!isContain) {
                                            realDatas.add(card);
                                        }
                                    }
                                }
                            } else if (mainCard.cardNumNow == 2) {
                                int i=0;
                                for (AppCard card : gift.syntheticCardList) {
                                    for (int j=0; j< card.cardNumNow; j++) {
                                        i++;
                                        if (i <= 3) {
                                            continue;
                                        }
                                        boolean isContain = false;
                                        for (AppCard subCard : realDatas) {
                                            if (card.cardId.intValue() == subCard.cardId.intValue()) {
                                                isContain = true;
                                                break;
                                            }
                                        }
                                        if (!isContain) {
                                            realDatas.add(card);
                                        }
                                    }
                                }
                            } else if (mainCard.cardNumNow == 3) {
                                int i=0;
                                for (AppCard card : gift.syntheticCardList) {
                                    for (int j=0; j<card.cardNumNow; j++) {
                                        i++;
                                        if (i <= 3) {
                                            continue;
                                        }
                                        boolean isContain = false;
                                        for (AppCard subCard : realDatas) {
                                            if (card.cardId.intValue() == subCard.cardId.intValue()) {
                                                isContain = true;
                                                break;
                                            }
                                        }
                                        if (!isContain) {
                                            realDatas.add(card);
                                        }
                                    }
                                }
                            }

                            // The collected extra cards are logged as JSON and not used further in
                            // this method.
                            Logger.d(TAG, "datas:" + JsonHelper.getInstance().getGson().toJson(realDatas));

                            // The probability shows even when the slot check below then stops
                            // setup.
                            ganglv.setText(gift.probability + " %");

                            // Catches slot lists the branches above left short, for example a
                            // first count of 1 whose second entry has 0.
                            if (datas.size() < 3) {
                                ToastUtils.showShort("数据错误，图片列表小与3");
                                return ;
                            }

                            // The first slot goes to `image2`, the second to `image1` and the
                            // third to `image3`. `image2` and `image1` are also passed in swapped
                            // order to `showRewardAd` for the animation.
                            ImageLoader.load(image2, datas.get(0).picture);
                            ImageLoader.load(image1, datas.get(1).picture);
                            ImageLoader.load(image3, datas.get(2).picture);

                            // 卡片点击回调
                            SkinSynthesisAddView.Listener listener = new SkinSynthesisAddView.Listener() {

                                @Override
                                public void onClick() {
                                    ToastHelper.show("商品合成中记得登入查看结果");
                                }
                            };

                            View.OnClickListener listener1 = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastHelper.show("商品合成中记得登入查看结果");
                                }
                            };

                            // All three card images answer a tap with the same in-progress toast,
                            // whatever the status.
                            image2.setOnClickListener(listener1);
                            image1.setOnClickListener(listener1);
                            image3.setOnClickListener(listener1);

                            TextView time = view.findViewById(R.id.tv_time);
                            ImageView icon = view.findViewById(R.id.iv_icon);
                            RelativeLayout layout = view.findViewById(R.id.rl_content);
                            // The time label doubles as the result button, and the result image
                            // acts the same. The end time is re-checked at tap time because the
                            // countdown's onFinish changes nothing. A label still showing the last
                            // tick therefore opens the result once the end time has passed.
                            ActivityClickListener resultListener = new ActivityClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (gift.status == 1) {
                                        if (gift.syntheticEndTime - System.currentTimeMillis() <= 0) {
                                            showRewardAd(context, gift, image2, image1, image3, dialog);
                                        } else {
                                            ToastHelper.show("商品合成中记得登入查看结果");
                                        }
                                        return;
                                    }
                                    if (gift.status == 2) {
                                        showRewardAd(context, gift, image2, image1, image3, dialog);
                                    }
                                }
                            });
                            time.setOnClickListener(resultListener);
                            resultView.setOnClickListener(resultListener);

                            // Status 1 shows either the live countdown or, once the end time has
                            // passed, the result button. Status 2 shows only the result button.
                            // Any other status changes no visibility, and the result listener
                            // ignores taps.
                            if (gift.status == 1) { // 合成中
                                // 如果时间节点大于当前时间，那么不显示按钮
                                long current = System.currentTimeMillis();
                                // A negative or zero difference means the end time has already
                                // passed. For example, an end time 90000 ms ahead gives a
                                // countdown starting from 90 seconds.
                                long mills = gift.syntheticEndTime - current;

                                if (mills > 0) { // 合成时间没有结束
                                    resultView.setVisibility(View.GONE);
                                    timeView.setVisibility(View.VISIBLE);
                                    String text = TimeFormatter.format(mills);
                                    time.setText(text);

                                    // Ticks once per second for the initial remaining time.
                                    // Nothing here swaps in the result button, so the countdown
                                    // layout stays until the dialog is reopened.
                                    new CountDownTimer(mills, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // A closed dialog stops its countdown.
                                            if (!dialog.isShowing()) {
                                                cancel();
                                                return;
                                            }
                                            // 倒计时的显示逻辑
                                            long left = gift.syntheticEndTime - System.currentTimeMillis();
                                            // Recomputed from the wall clock rather than from
                                            // `millisUntilFinished`, so the label tracks the
                                            // stored end time even if ticks are late.
                                            String text = TimeFormatter.format(left);
                                            time.setText(text);
                                        }

                                        @Override
                                        public void onFinish() {
                                        }
                                    }.start();

                                    // The speed-up icon is only made visible here, in the
                                    // still-running countdown case. Every other case hides it or
                                    // leaves its layout default.
                                    if (gift.speedup == 1) {
                                        speedUp.setVisibility(View.VISIBLE);
                                    } else {
                                        speedUp.setVisibility(View.GONE);
                                    }

                                } else { // 倒计时过期，可以获取合成成功或失败的结果
                                    // The time label becomes the result button text while the
                                    // countdown icon is hidden and the result image is shown.
                                    speedUp.setVisibility(View.GONE);
                                    time.setText("查看结果");
                                    resultView.setVisibility(View.VISIBLE);
                                    speedUp.setVisibility(View.GONE);
                                    timeView.setVisibility(View.GONE);
                                }

                            } else if (gift.status == 2) {
                                // The label text is set but the label itself is hidden, so in this
                                // state the result image is the visible entry point.
                                time.setText("查看结果");
                                time.setVisibility(View.GONE);
                                timeView.setVisibility(View.GONE);
                                resultView.setVisibility(View.VISIBLE);
                                speedUp.setVisibility(View.GONE);
                            }

                            // A bare card carrying only the gift id as `id`. The speed-up dialog
                            // receives it as the record to act on.
                            AppCard recordCard = new AppCard();
                            recordCard.id = giftId;
                            speedUp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (gift.speedup == 1) {
                                        Map<String, Object> map = new HashMap<>();
                                        SpeedUpSynthesisDialog.showSpeedUpDialog(context, map, recordCard, new SpeedUpSynthesisDialog.Listener() {
                                            @Override
                                            public void onRefresh() {

                                            }
                                        });
                                    }
                                }
                            });

                            // Replaces the listener set just above. speedup is checked again at
                            // tap time, and the dialog receives the synthesis record and an empty map.
                            speedUp.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (gift.speedup == 1) {
                                        Map<String, Object> map = new HashMap<>();
                                        SpeedUpSynthesisDialog.showSpeedUpDialog(context, map, recordCard, new SpeedUpSynthesisDialog.Listener() {
                                            @Override
                                            public void onRefresh() {

                                            }
                                        });
                                    }
                                }
                            }));
                        }
                    }
                });
    }

    /**
     * Delegates directly to `loadRewardAd`. Callers here pass the views as `image2`, `image1`,
     * `image3`, so the parameter named `image1` holds the view showing the first slot.
     */
    public static void showRewardAd(Context context, GiftDetail gift, View image1, View image2, View image3, Dialog dialog) {
        loadRewardAd(context, gift, image1, image2, image3, dialog);
    }

    // 看广告后查看合成结果
    public static void loadRewardAd(final Context context, final GiftDetail gift, final View image1, final View image2, final View image3, final Dialog dialog) {
        // With `postLayout` set, the result is fetched right away without any ad. Otherwise a
        // rewarded ad must be watched to the end first.
        if (AppConfig.postLayout) {
            // `View.post` queues the work on the main thread's message queue, so the position
            // reads and the animations run on the UI thread.
            image1.post(new Runnable() {

                @Override
                public void run() {

                    // 位移动画
                    float height = (image2.getY() - image1.getY()) / (float) 2.0;
                    // Offsets come from current view positions. For example, the first view at
                    // y=100 and the second at y=300 give a height of 100. An x of 500 against 200
                    // gives a width of 300. The first view receives +height as its last argument;
                    // the other two receive -height, with +width and -width respectively.
                    float width = image1.getX() - image2.getX();
                    AnimHolder.translate(image1, 0, 0, 0, height);
                    AnimHolder.translate(image2, 0, width, 0, -height);
                    AnimHolder.translate(image3, 0, -width, 0, -height);
                    // The sleep and the blocking result request must not run on the main thread,
                    // so they run in a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Delays the result request by 500 ms after the animations start.
                                // An interrupt just skips the rest of the delay.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            // Blocking call keyed by the synthesis flow id from the gift details.
                            ApiResult<ResultDetail> result = ApiClient.getInstance().fetchSynthesisResult(gift.flowId);
                            ApiError error = result.getError();
                            // On an error, neither result dialog opens and this dialog stays open.
                            if (null != error) {
                                ToastHelper.show(error.getMessage() + "");
                            } else {
                                AppExecutors.mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An `isSuccess` of exactly 1 opens the success dialog.
                                        // Any other value opens the failure dialog. Both receive
                                        // the gift and a fresh empty map.
                                        if (result.getData().isSuccess == 1) {
                                            Map<String, Object> map = new HashMap<>();
                                            SyntheticSuccessDialog.showSynthesisRewardDialog(context, map, gift);
                                            // The result dialog is opened before this one is
                                            // dismissed. The `isShowing` check skips dismissing a
                                            // dialog the user already closed during the wait.
                                            if (null != dialog && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } else {
                                            Map<String, Object> map = new HashMap<>();
                                            SyntheticFailureDialog.showFailureDialog(context, map, gift);
                                            if (null != dialog && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
        } else {
            // Starts the rewarded-video load with the result-viewing label and stores the returned
            // ad in the static field that the callbacks below read.
            rewardAd = AdManager.getInstance().loadRewarded(context, AdConfig.getInstance().create(AdType.REWARDED_VIDEO, "查看结果"), new RewardAdListener() {
                @Override
                public void onLoaded() {
                    // Hides the spinner shown below when the ad was not yet ready, then shows the
                    // ad with the same parameters as the immediate path.
                    LoadingUtils.getInstance().hide();
                    Map<String, Object> map = new HashMap<>();
                    map.put("target", "查看结果");
                    map.put("card_id", gift.id);
                    // Parameters tag the ad with the result-viewing target and the gift's id as
                    // `card_id`.
                    rewardAd.setParams(map);
                    rewardAd.show(context);
                }

                @Override
                public void onClose() {
                    // Only a fully watched ad continues to the result. Closing early just shows a
                    // toast, and the user can tap the result button again.
                    if (rewardAd.isRewarded()) {
                        image1.post(new Runnable() {
                            @Override
                            public void run() {

                                // 位移动画
                                float height = (image2.getY() - image1.getY()) / (float) 2.0;
                                // Same animation, 500 ms delay, result fetch and dialog switch as
                                // the postLayout branch. The `post` call queues it after the ad's
                                // close callback returns.
                                float width = image1.getX() - image2.getX();
                                AnimHolder.translate(image1, 0, 0, 0, height);
                                AnimHolder.translate(image2, 0, width, 0, -height);
                                AnimHolder.translate(image3, 0, -width, 0, -height);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        AppExecutors.mainThread().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                        ApiResult<ResultDetail> result = ApiClient.getInstance().fetchSynthesisResult(gift.flowId);
                                        ApiError error = result.getError();
                                        if (null != error) {
                                            ToastHelper.show(error.getMessage() + "");
                                        } else {
                                            AppExecutors.mainThread().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result.getData().isSuccess == 1) {
                                                        Map<String, Object> map = new HashMap<>();
                                                        SyntheticSuccessDialog.showSynthesisRewardDialog(context, map, gift);
                                                        if (null != dialog && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    } else {
                                                        Map<String, Object> map = new HashMap<>();
                                                        SyntheticFailureDialog.showFailureDialog(context, map, gift);
                                                        if (null != dialog && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        });
                    } else {
                        ToastHelper.show("看完视频才可领取奖励～");
                    }
                }

                @Override
                public void onFail() {
                    // Clears any spinner left from the not-ready path before reporting the
                    // failure.
                    LoadingUtils.getInstance().hide();
                    ToastHelper.show("广告加载失败");
                }
            });
            // The ad returned by `loadRewarded` may already be ready, for example when one is
            // cached. In that case it is shown at once. Otherwise a loading spinner covers the
            // wait until `onLoaded` or `onFail`.
            if (null != rewardAd) {
                if (rewardAd.isReady()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("target", "查看结果");
                    map.put("card_id", gift.id);
                    rewardAd.setParams(map);
                    rewardAd.show(context);
                } else {
                    // 显示Loading
                    LoadingUtils.getInstance().show(context);
                }
            } else {
                // A null ad gives the same feedback as a failed load.
                LoadingUtils.getInstance().hide();
                ToastHelper.show("广告加载失败");
            }
        }
    }

    /**
     * Looks up the card image once per item view, so binding only loads a picture.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_card);
        }

        /**
         * Static accessor used by `Adapter` to reach the image of a holder it created.
         */
        public static ImageView getImageView(ViewHolder holder) {
            return holder.imageView;
        }
    }

    /**
     * Shows one picture per card. It keeps the given list by reference, so changes to it appear
     * only after the usual `RecyclerView` notify calls.
     */
    public static class Adapter extends RecyclerView.Adapter {

        public Context context;
        public List<AppCard> cards;

        public Adapter(Context context, List<AppCard> cards) {
            this.context = context;
            // The list must not be null: `getItemCount` calls `size()` on it.
            this.cards = cards;
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            AppCard card = cards.get(position);
            // The cast holds because `onCreateViewHolder` only ever builds this `ViewHolder` type.
            // `position` is a valid index as long as the list matches the last reported count.
            ImageLoader.load(ViewHolder.getImageView((ViewHolder) holder), card.picture);
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            // Inflating with `attachToRoot` false lets the item use the parent's layout params
            // while `RecyclerView` attaches it itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_skin_synthesis_card, parent, false);
            return new ViewHolder(view);
        }
    }
}
