/*
 * Shows the full-screen skin-fragment synthesis dialogs and sends the synthesis request. show and
 * showDetail each validate the GiftDetail and fill three fragment slots from cardNumNow. Each
 * dialog keeps its own lists of chosen, placed and extra cards, which the fragment picker's
 * onConfirm rebuilds and which the start button passes to synthesize. When
 * AppConfig.useServerSynthesis is true, a synthesis posts the fragment list to the server on an IO
 * thread straight away. Otherwise it first plays a rewarded ad held in the static rewardedAd
 * field, and posts only after that ad closes with its reward granted. On success the in-progress
 * dialog opens with the returned flowId and this dialog is dismissed, and analytics events mark
 * most stages when tracking is enabled.
 */
package com.my.app.ui.dialog.skin_synthesis;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.DialogManager;
import com.my.app.ui.dialog.skin_synthesis.add_skip_fragments.AddSkipFragmentsDialog;
import com.my.app.ui.dialog.utils.LoadingUtils;
import com.my.app.ui.view.SkinSynthesisAddView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityClickListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppExecutors;
import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.SoundManager;
import unnamed.StringUtils;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

public class SkinSynthesisDialog {
    public static final String TAG = "SkinSynthesisDialog";
    /**
     * Shared by every call to show and synthesizeWithRewardAd. Each ad attempt overwrites it, and
     * the listener callbacks read it back through getRewardedAd or the field itself, so they act
     * on whichever ad is stored when the callback runs.
     */
    public static RewardedAd rewardedAd;

    public static RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    /**
     * Returns the argument it has just stored, so a caller can assign the ad and use it in one
     * expression.
     */
    public static RewardedAd setRewardedAd(RewardedAd rewardedAd) {
        SkinSynthesisDialog.rewardedAd = rewardedAd;
        return rewardedAd;
    }

    /**
     * Builds and shows the main synthesis dialog for one skin. The data is checked only after
     * dialog.show(), so a failed check leaves the dialog open with just its close and rules
     * buttons wired. The map parameter is used only by DialogManager.createTrackedDialog.
     */
    public static void show(Context context, Map<String, Object> map, GiftDetail data) {
        Logger.log(TAG, "data:" + JsonHelper.getInstance().getGson().toJson(data));
        final View v_dialog = View.inflate(context, R.layout.dialog_skin_synthesis, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, map);
        // Order matters here: setCanceledOnTouchOutside(true) also makes the dialog cancelable,
        // but setCancelable(false) runs after it. In the end neither the back key nor an outside
        // tap cancels the dialog, so only the close button or the dismiss calls below close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v_dialog);
        dialog.setCancelable(false);
        // The window is widened to MATCH_PARENT in both directions after the content view is set,
        // so the synthesis layout covers the whole screen instead of the default dialog size.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        // The close icon only dismisses the dialog. It does not reset the static rewardedAd or any
        // picker state.
        ImageView btn_giveup = v_dialog.findViewById(R.id.iv_close);
        btn_giveup.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }));
        ImageView btn_introduction = v_dialog.findViewById(R.id.iv_introduction);
        btn_introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This new empty map hides the outer map parameter, so the rules dialog gets no
                // tracking data from this dialog.
                HashMap<String, Object> map = new HashMap<>();
                SkinSynthesisRuleDialog.showWithDismissButtons(context, map);

                // 统计
                if (Analytics.getInstance().isEnabled()) {
                    // A button_click event named after the rules button, sent only when analytics
                    // is enabled.
                    Map<String, Object> mapStatistics = new HashMap<>();
                    mapStatistics.put("category", "button_click");
                    mapStatistics.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                    mapStatistics.put("button_name", "玩法说明");
                    Analytics.getInstance().track(mapStatistics);
                }
            }
        });

        // The success marker starts hidden. Every later path that sets btn_start to 合成 also makes
        // it visible, and every path that sets 去获取 hides it again.
        ImageView synthesizeSuc = v_dialog.findViewById(R.id.iv_synthesize_suc);
        synthesizeSuc.setVisibility(View.GONE);

        // The checks run in order: null data, empty picture, empty name, then null cardNumNow. The
        // first one that fails shows a toast and returns before the slots, lists or start button
        // are set up.
        if (data == null) {
            ToastHelper.show("数据为空");
            return;
        }

        if (StringUtils.isEmpty(data.picture)) {
            ToastUtils.show("图片数据为空");
            return;
        }

        if (StringUtils.isEmpty(data.name)) {
            ToastUtils.show("名称数据为空");
            return;
        }

        if (data.cardNumNow == null) {
            ToastUtils.show("数量数据为空");
            return;
        }

        // A missing syntheticCardList is replaced with an empty list on the caller's GiftDetail
        // object itself, not on a copy.
        if (data.syntheticCardList == null) {
            data.syntheticCardList = new ArrayList<>();
        }

        TextView tv_progress = v_dialog.findViewById(R.id.tv_progress);

        final SkinSynthesisAddView addView1 = v_dialog.findViewById(R.id.add_view_one);
        final SkinSynthesisAddView addView2 = v_dialog.findViewById(R.id.add_view_two);
        final SkinSynthesisAddView addView3 = v_dialog.findViewById(R.id.add_view_three);

//        添加的碎片缓存
        final List<AppCard> chosenCards = new ArrayList<>();// 所有选择的
        // chosenCards backs the RecyclerView and holds the distinct picked cards that did not fit
        // into a slot. placedCards gets one entry for each slot filled from the picker, and
        // synthesizeWithRewardAd counts it. extraCards is passed to the picker and becomes the
        // extra entries of the synthesis request. onConfirm clears the first two lists and
        // rebuilds them on each confirm.
        final List<AppCard> placedCards = new ArrayList<>();// 占位显示的
        final List<AppCard> extraCards = new ArrayList<>();// 要上传到服务器的额外卡片

        RecyclerView recyclerView = v_dialog.findViewById(R.id.recycler_view);
        // The adapter keeps a reference to chosenCards, not a copy. Clearing or adding to that
        // list and then calling notifyDataSetChanged refreshes the horizontal strip without
        // building a new adapter.
        final SkinSynthesisDialog.Adapter adapter = new SkinSynthesisDialog.Adapter(context, chosenCards);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        TextView tv_name = v_dialog.findViewById(R.id.tv_name);
        tv_name.setText(data.name);
        TextView tv_sum = v_dialog.findViewById(R.id.tv_sum);
        // chosenCards is still empty here, so the label reads a total of 0 until onConfirm writes
        // the real sum.
        tv_sum.setText(String.format("合计数量：%d", chosenCards.size()));

        final TextView btn_start = v_dialog.findViewById(R.id.btn_start);
        // With zero owned fragments the button sends the user to the lottery tab. Otherwise
        // synthesizeWithRewardAd checks cardNumNow + placedCards.size(): for example, 1 owned plus
        // 2 placed gives 3 and goes ahead, while 1 owned and nothing placed is turned away.
        btn_start.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.cardNumNow == 0) {
                    // 没有该皮肤碎片，点击为“去获取”
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtils.show("请至少获得一张该皮肤碎片");
                    MainActivity.getInstance().switchTab("抽奖");
                } else {
                    // 处于合成状态
                    SkinSynthesisDialog.synthesize(context, dialog, data, chosenCards, placedCards, extraCards);
                }
            }
        }));

        // The list was created empty a few lines above, so this always takes the GONE branch when
        // the dialog opens. onConfirm sets the visibility again once a sum is known.
        if (chosenCards.size() >= 3) {
            tv_sum.setVisibility(View.VISIBLE);
        } else {
            tv_sum.setVisibility(View.GONE);
        }

        if (data.cardNumNow == null) {
            data.cardNumNow = 0;
        }
        Logger.log(TAG, "cardNumNow :" + data.cardNumNow);
        // The slots are laid out from the owned count. With 0, slot one gets setGiftDetail with
        // true and a white title, and slots two and three lose background and frame and show
        // locks. With 1, only slot one is filled, and with 2, slots one and two. With 3 or more,
        // all three are filled, progress reads 100 % and the button becomes 合成. A negative count
        // matches no branch and changes no slot.
        if (data.cardNumNow == 0) {
            addView1.setGiftDetail(data, true);
            addView1.setTitleWhite(data);
            tv_progress.setText("0 %");

            addView2.hideBg();
            addView2.hideFrame();
            addView3.hideBg();
            addView3.hideFrame();

            addView2.showLock();
            addView3.showLock();
        } else if (data.cardNumNow == 1) {
            tv_progress.setText("0 %");

            addView1.setGiftDetail(data, false);

            addView2.hideBg();
            addView2.hideFrame();
            addView2.setDefaultPicture();
            addView2.showLock();

            addView3.hideBg();
            addView3.hideFrame();
            addView3.setDefaultPicture();
            addView3.showLock();
        } else if (data.cardNumNow == 2) {
            // The base progress is 50 per cent with two owned fragments, the same base that
            // onConfirm uses later.
            tv_progress.setText("50 %");

            addView1.setGiftDetail(data, false);
            addView2.setGiftDetail(data, false);

            addView3.hideBg();
            addView3.hideFrame();
            addView3.showLock();
        } else if (data.cardNumNow >= 3) {
            tv_progress.setText("100 %");

            addView1.setGiftDetail(data, false);
            addView2.setGiftDetail(data, false);
            addView3.setGiftDetail(data, false);

            addView1.hideLock();
            addView2.hideLock();
            addView3.showLock();

            // Only the 3-or-more case relabels the start button here. For lower counts the button
            // keeps the text set in the layout until a picker confirm changes it.
            btn_start.setText("合成");
            synthesizeSuc.setVisibility(View.VISIBLE);
        }

        // 第一个槽位不能重新选择，其他两个槽位均可以重新选择。
        addView1.setListener(new SkinSynthesisAddView.Listener() {
            // The test below needs exactly 3. With 4 or more owned, a tap on slot one does
            // nothing, and synthesis runs only through btn_start, which uses
            // synthesizeWithRewardAd instead of this inline copy of the flow.
            @Override
            public void onClick() {
                // 碎片数量正好为3时，点击直接合成
                if (data.cardNumNow == 3) {

                    // 合成
                    if (AppConfig.useServerSynthesis) {
                        // 使用服务器合成

                        AppExecutors.getInstance().runOnIo(new Runnable() {
                            @Override
                            public void run() {
                                // 碎片集合
                                JSONArray jsonArray = new JSONArray();
                                // Builds the fragment list. The first entry is this skin with num
                                // capped at 3 (cardNumNow 5 sends 3, cardNumNow 2 sends 2),
                                // followed by one entry for each extraCards item with its full
                                // cardNumNow. If put throws, the stack trace is printed and that
                                // entry is left out, but the request still goes out.
                                try {
                                    int num = data.cardNumNow > 3 ? 3 : data.cardNumNow;
                                    JSONObject d = new JSONObject();
                                    d.put("cardId", data.id);
                                    d.put("num", num);
                                    jsonArray.put(d);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                for (AppCard extraCard : extraCards) {
                                    try {
                                        JSONObject d = new JSONObject();
                                        d.put("cardId", extraCard.cardId);
                                        d.put("num", extraCard.cardNumNow);
                                        jsonArray.put(d);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // 统计
                                if (Analytics.getInstance().isEnabled()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("category", "button_click");
                                    map.put("button_name", "合成");
                                    map.put("flow_status", "fun_api_start");
                                    map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                    Analytics.getInstance().track(map);
                                }

                                // A blocking call made on the IO executor. The result carries
                                // either an error, whose message is shown as a toast and tracked
                                // as fun_api_fail, or the new GiftDetail, which is tracked as
                                // fun_api_end with its name before the UI work is posted back.
                                ApiResult<GiftDetail> result = ApiClient.getApiService().synthesizeSkin(data.id.toString(), jsonArray);
                                ApiError error = result.getError();
                                if (error != null) {
                                    ToastUtils.show(error.getMessage());
                                    // 统计
                                    if (Analytics.getInstance().isEnabled()) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("category", "button_click");
                                        map.put("button_name", "合成");
                                        map.put("flow_status", "fun_api_fail");
                                        map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                        Analytics.getInstance().track(map);
                                    }
                                } else {
                                    final GiftDetail giftDetail = result.getData();

                                    // 统计
                                    if (Analytics.getInstance().isEnabled()) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("category", "button_click");
                                        map.put("button_name", "合成");
                                        map.put("flow_status", "fun_api_end");
                                        // giftDetail.name is read straight after a null error, so
                                        // this path relies on getData() being non-null whenever
                                        // getError() is null.
                                        map.put("card_name", giftDetail.name);
                                        map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                        Analytics.getInstance().track(map);
                                    }

                                    // Dialogs must be shown and dismissed on the main thread, so
                                    // this is posted back from the IO task. The in-progress dialog
                                    // opens with the returned flowId before this dialog closes.
                                    AppExecutors.getInstance().runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show("操作成功");

                                            HashMap<String, Object> map = new HashMap<>();
                                            SkinSynthesisIngDialog.show(context, map, giftDetail.flowId);

                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        return;
                    } else {
                        // 先看激励视频，再合成
                        rewardedAd = AdManager.getInstance().loadRewardedAd(context, AdConfig.getInstance().getConfig(AdType.REWARDED_VIDEO, "合成卡片"), new RewardAdListener() {
                            // onReady runs once the ad has finished loading. It hides the loading
                            // spinner, tags the ad with the target name 合成卡片 and this skin's id,
                            // then plays it. The ad is read from the static field, so it is the
                            // one stored last.
                            @Override
                            public void onReady() {
                                ToastUtils.show("看完视频，即可领取皮肤奖励");

                                LoadingUtils.getInstance().hide();

                                // 任务ID及奖励标识
                                Map<String, Object> map = new HashMap<>();
                                map.put("target", "合成卡片");
                                map.put("card_id", data.id);
                                rewardedAd.setExtraInfo(map);

                                rewardedAd.show(context);
                            }

                            // A failed load hides the spinner, shows a toast and records ad_fail.
                            // The dialog stays open, so the user can tap slot one again to start a
                            // new load.
                            @Override
                            public void onLoadFailed() {
                                ToastUtils.show("广告加载失败");

                                LoadingUtils.getInstance().hide();

                                // 统计
                                if (Analytics.getInstance().isEnabled()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("category", "button_click");
                                    map.put("button_name", "合成");
                                    map.put("flow_status", "ad_fail");
                                    map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                    Analytics.getInstance().track(map);
                                }
                            }

                            // Every close records ad_end, including closes before the ad finished.
                            // Only when isRewarded reports true does the same request as the
                            // server branch run. Otherwise a toast asks the user to watch the
                            // whole video.
                            @Override
                            public void onClose() {
                                // 统计
                                if (Analytics.getInstance().isEnabled()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("category", "button_click");
                                    map.put("button_name", "合成");
                                    map.put("flow_status", "ad_end");
                                    map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                    Analytics.getInstance().track(map);
                                }

                                if (getRewardedAd().isRewarded()) {
                                    // 广告完整看完并回调已发放奖励
                                    AppExecutors.getInstance().runOnIo(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 碎片集合
                                            JSONArray jsonArray = new JSONArray();
                                            try {
                                                int num = data.cardNumNow > 3 ? 3 : data.cardNumNow;
                                                JSONObject d = new JSONObject();
                                                d.put("cardId", data.id);
                                                d.put("num", num);
                                                jsonArray.put(d);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (AppCard extraCard : extraCards) {
                                                try {
                                                    JSONObject d = new JSONObject();
                                                    d.put("cardId", extraCard.cardId);
                                                    d.put("num", extraCard.cardNumNow);
                                                    jsonArray.put(d);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // 统计
                                            if (Analytics.getInstance().isEnabled()) {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("category", "button_click");
                                                map.put("button_name", "合成");
                                                map.put("flow_status", "fun_api_start");
                                                map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(map);
                                            }

                                            ApiResult<GiftDetail> result = ApiClient.getApiService().synthesizeSkin(data.id.toString(), jsonArray);
                                            ApiError error = result.getError();
                                            if (error != null) {
                                                ToastUtils.show(error.getMessage());
                                                // 统计
                                                if (Analytics.getInstance().isEnabled()) {
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("category", "button_click");
                                                    map.put("button_name", "合成");
                                                    map.put("flow_status", "fun_api_fail");
                                                    map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                                    Analytics.getInstance().track(map);
                                                }
                                            } else {
                                                GiftDetail giftDetail = result.getData();

                                                // 统计
                                                if (Analytics.getInstance().isEnabled()) {
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("category", "button_click");
                                                    map.put("button_name", "合成");
                                                    map.put("flow_status", "fun_api_end");
                                                    map.put("card_name", giftDetail.name);
                                                    map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                                    Analytics.getInstance().track(map);
                                                }

                                                // Unlike the server branch, this success path shows
                                                // no 操作成功 toast. It only opens the in-progress
                                                // dialog and dismisses this one on the main thread.
                                                AppExecutors.getInstance().runOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        HashMap<String, Object> map = new HashMap<>();
                                                        SkinSynthesisIngDialog.show(context, map, giftDetail.flowId);

                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtils.show("看完视频才可领取奖励～");
                                }
                            }
                        });
                        // 统计
                        if (Analytics.getInstance().isEnabled()) {
                            // ad_start is recorded after loadRewardedAd has returned, so onReady
                            // or onLoadFailed may already have run before this event is sent.
                            Map<String, Object> map = new HashMap<>();
                            map.put("category", "button_click");
                            map.put("button_name", "合成");
                            map.put("flow_status", "ad_start");
                            map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                            Analytics.getInstance().track(map);
                        }
                        // If loadRewardedAd returns an ad that is already ready, it is tagged and
                        // shown at once. If it returns one that is still loading, nothing happens
                        // here and onReady shows it later. A null return is treated as a load
                        // failure and recorded as ad_fail.
                        if (getRewardedAd() != null) {
                            if (getRewardedAd().isReady()) {
                                ToastUtils.show("看完视频，即可领取皮肤奖励");

                                // 任务ID及奖励标识
                                Map<String, Object> map = new HashMap<>();
                                map.put("target", "合成卡片");
                                map.put("card_id", data.id);
                                rewardedAd.setExtraInfo(map);
                                rewardedAd.show(context);
                            }
                        } else {
                            ToastUtils.show("广告加载失败");
                            // 统计
                            if (Analytics.getInstance().isEnabled()) {
                                Map<String, Object> map1 = new HashMap<>();
                                map1.put("category", "button_click");
                                map1.put("button_name", "合成");
                                map1.put("flow_status", "ad_fail");
                                map1.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                Analytics.getInstance().track(map1);
                            }
                        }
                    }
                }
            }
        });

        // One listener shared by slots two and three, so both open the same picker. Slot one keeps
        // its own listener and cannot be picked again.
        final View.OnClickListener listener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.cardNumNow == 0) {
                    // 没有该皮肤碎片，点击为“去获取”
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtils.show("请至少获得一张该皮肤碎片");
                    MainActivity.getInstance().switchTab("抽奖");
                } else {
                    // 打开碎片选择弹窗
                    HashMap<String, Object> map = new HashMap<>();
                    // Opens the fragment picker with this dialog's extraCards list. onConfirm
                    // receives the picked cards as datas, but the totals below are summed from
                    // extraCards, so they depend on what the picker leaves in that list by the
                    // time it confirms.
                    AddSkipFragmentsDialog.showSkipFragmentsDialog(context, data, extraCards, new AddSkipFragmentsDialog.Listener() {
                        @Override
                        public void onConfirm(List<AppCard> datas) {
                            Logger.log(TAG, "onDatas giftDetail : \n" + JsonHelper.getInstance().getGson().toJson(data));
                            Logger.log(TAG, "onDatas rs : \n" + JsonHelper.getInstance().getGson().toJson(datas));

                            // Both lists are emptied before the slots are rebuilt, so confirming
                            // the picker again replaces the earlier selection instead of adding to
                            // it.
                            chosenCards.clear();
                            placedCards.clear();

                            // 此时还未确认合成
                            if (data.cardNumNow == 1) {
                                // Slots that the picker may fill are reset to the default picture
                                // first. With one owned fragment both slots two and three reset,
                                // and with two only slot three does.
                                addView2.setDefaultPicture();
                                addView3.setDefaultPicture();
                            } else if (data.cardNumNow == 2) {
                                addView3.setDefaultPicture();
                            }

                            // Total = owned count + the count of each extraCards entry. For
                            // example, 1 owned with extras A×1 and B×2 gives 4, so the button
                            // becomes 合成. 1 owned with a single A×1 gives 2, so it shows 去获取.
                            int sum = data.cardNumNow;
                            for (AppCard card : extraCards) {
                                sum += card.cardNumNow;
                            }
                            if (sum >= 3) {
                                btn_start.setText("合成");
                                synthesizeSuc.setVisibility(View.VISIBLE);
                            } else {
                                btn_start.setText("去获取");
                                synthesizeSuc.setVisibility(View.GONE);
                            }

                            // An empty pick locks slots two and three again, clears their
                            // pictures, background and frame, and resets the visible total to 0
                            // before returning. The button label was already set from the sum
                            // above.
                            if (datas.size() == 0) {
                                addView2.showLock();
                                addView3.showLock();
                                addView2.setDefaultPicture();
                                addView3.setDefaultPicture();
                                addView2.hideBg();
                                addView3.hideBg();
                                addView2.hideFrame();
                                addView3.hideFrame();
                                tv_sum.setText(String.format("合计数量：%d", 0));

                                int rs1 = 0;
                                if (data.cardNumNow == 1) {
                                    rs1 = 0;
                                } else if (data.cardNumNow == 2) {
                                    rs1 = 50;
                                } else if (data.cardNumNow >= 3) {
                                    rs1 = 100;
                                }
                                // Both lists were cleared at the top of onConfirm, so rs is 0 here
                                // and the progress equals the base. With 2 owned it reads 50%,
                                // without the space that the opening text 50 % has.
                                int rs = 0 + placedCards.size();
                                for (AppCard card : chosenCards) {
                                    rs += card.cardNumNow;
                                }
                                tv_progress.setText((rs1 + rs * 5) + "%");

                                // Refreshes the strip so it shows the now-empty chosenCards.
                                adapter.notifyDataSetChanged();

                                if (data.cardNumNow == 1) {
                                    addView2.setDefaultPicture();
                                    addView3.setDefaultPicture();
                                } else if (data.cardNumNow == 2) {
                                    addView3.setDefaultPicture();
                                }
                                return;
                            }

                            // 设置到盒子
                            if (data.cardNumNow == 1) {
                                Logger.log(TAG, "datas:" + JsonHelper.getInstance().getGson().toJson(chosenCards));
                                int index = 0;
                                // Each picked card is repeated cardNumNow times and numbered from
                                // 1. Numbers 1 and 2 fill slots two and three and are added to
                                // placedCards. Later numbers go into chosenCards once per cardId.
                                // For example, picks A×2 and B×3 put A in both slots, so
                                // placedCards holds A twice, and chosenCards holds B once.
                                for (AppCard card : datas) {
                                    for (int i = 0; i < card.cardNumNow; ++i) {
                                        ++index;
                                        if (index == 1) {
                                            addView2.setCard(card, false);
                                            addView2.showBg();
                                            addView2.showFrame();
                                            placedCards.add(card);
                                        } else if (index == 2) {
                                            addView3.setCard(card, false);
                                            addView3.showBg();
                                            addView3.showFrame();
                                            placedCards.add(card);
                                        } else {
                                            boolean exist = false;
                                            Logger.log(TAG, "datas:" + JsonHelper.getInstance().getGson().toJson(chosenCards));
                                            for (AppCard card1 : chosenCards) {
                                                // Matching is by the int value of cardId, so two
                                                // AppCard objects with the same id count as one card
                                                // in the strip. A null cardId throws
                                                // NullPointerException here.
                                                if (card.cardId.intValue() == card1.cardId.intValue()) {
                                                    exist = true;
                                                    break;
                                                }
                                            }
                                            if (!exist) {
                                                Logger.log(TAG, card.cardId + "不存在，添加");
                                                chosenCards.add(card);
                                            } else {
                                                Logger.log(TAG, card.cardId + "已经存在");
                                            }
                                        }
                                    }
                                }
                            } else if (data.cardNumNow == 2) {
                                // With two owned fragments only slot three is free. The first
                                // picked copy fills it and is added to placedCards, and every
                                // later copy goes into chosenCards, at most once for each cardId.
                                int index = 0;
                                for (AppCard card : datas) {
                                    for (int i = 0; i < card.cardNumNow; ++i) {
                                        ++index;
                                        if (index == 1) {
                                            addView3.setCard(card, false);
                                            addView3.showBg();
                                            addView3.showFrame();
                                            placedCards.add(card);
                                        } else {
                                            boolean exist = false;
                                            for (AppCard card1 : chosenCards) {
                                                if (card.cardId.intValue() == card1.cardId.intValue()) {
                                                    exist = true;
                                                    break;
                                                }
                                            }
                                            if (!exist) {
                                                chosenCards.add(card);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // For any other count, for example 3 or more (a zero count never
                                // reaches the picker), no slot is filled from the picker. Every
                                // picked card is added to the strip as it is, without removing
                                // duplicates.
                                chosenCards.addAll(datas);
                            }
                            // The sum is recomputed from extraCards in the same way as above. A
                            // total of 0 hides both the label and the strip, and any other total
                            // shows them.
                            sum = data.cardNumNow;
                            for (AppCard card : extraCards) {
                                sum += card.cardNumNow;
                            }
                            tv_sum.setText(String.format("合计数量：%d", sum));
                            if (sum == 0) {
                                tv_sum.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                tv_sum.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();

                            int rs1 = 0;
                            if (data.cardNumNow == 1) {
                                rs1 = 0;
                            } else if (data.cardNumNow == 2) {
                                rs1 = 50;
                            } else if (data.cardNumNow >= 3) {
                                rs1 = 100;
                            }
                            // Progress = base + 5 for each fragment beyond the owned ones. For
                            // example, 1 owned with extras totalling 2 gives 0 + (3 − 1) × 5 =
                            // 10%. 2 owned with 1 extra gives 55%, and 3 owned with 2 extras gives
                            // 110%, because nothing caps the value.
                            int rs = rs1 + (sum - data.cardNumNow) * 5;
                            tv_progress.setText(rs + "%");

                            if (sum >= 3) {
                                btn_start.setText("合成");
                                synthesizeSuc.setVisibility(View.VISIBLE);
                            } else {
                                btn_start.setText("去获取");
                                synthesizeSuc.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onObtainFragments() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            ToastHelper.show("请至少获得一张该皮肤碎片");
                            MainActivity.getInstance().switchTab("抽奖");
                        }
                    }, map);
                }
            }
        });

        // Slots two and three pass their own view to the shared listener, so a tap on either one
        // opens the picker in the same way.
        addView2.setListener(new SkinSynthesisAddView.Listener() {
            @Override
            public void onClick() {
                listener.onClick(addView2);
            }
        });
        addView3.setListener(new SkinSynthesisAddView.Listener() {
            @Override
            public void onClick() {
                listener.onClick(addView3);
            }
        });
    }

    /**
     * Called by the start buttons of both dialogs. It forwards every argument to
     * synthesizeWithRewardAd unchanged.
     */
    public static void synthesize(Context context, Dialog dialog, GiftDetail data, List<AppCard> datas, List<AppCard> placedCards, List<AppCard> extraCards) {
        synthesizeWithRewardAd(context, dialog, data, datas, placedCards, extraCards);
    }

    /**
     * The gate is cardNumNow + placedCards.size() >= 3. Picked cards beyond the two slots are not
     * counted, so 1 owned with picks A×5 adds only 2 placed entries and passes with 3, while 0
     * owned and 0 placed fails. If the gate passes, it either posts the request directly when
     * server synthesis is on, or loads and plays a rewarded ad and posts from onClose.
     */
    public static void synthesizeWithRewardAd(Context context, Dialog dialog, GiftDetail data, List<AppCard> datas, List<AppCard> placedCards, List<AppCard> extraCards) {
        // 总数大于3个就可以合成
        if ((data.cardNumNow + placedCards.size()) >= 3) {

            // 合成
            if (AppConfig.useServerSynthesis) {
                // 使用服务器合成
                AppExecutors.getInstance().runOnIo(new Runnable() {
                    @Override
                    public void run() {
                        // 碎片集合
                        JSONArray jsonArray = new JSONArray();
                        // The same request body as the slot-one flow in show: this skin capped at
                        // 3 copies, then each extraCards entry with its own count. A put that
                        // throws only drops its own entry.
                        try {
                            int num = data.cardNumNow > 3 ? 3 : data.cardNumNow;
                            JSONObject d = new JSONObject();
                            d.put("cardId", data.id);
                            d.put("num", num);
                            jsonArray.put(d);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (AppCard extraCard : extraCards) {
                            try {
                                JSONObject d = new JSONObject();
                                d.put("cardId", extraCard.cardId);
                                d.put("num", extraCard.cardNumNow);
                                jsonArray.put(d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // This direct-server branch sends no analytics events. A failure shows a
                        // toast and leaves the dialog open, and success posts the in-progress
                        // dialog and the dismiss to the main thread.
                        ApiResult<GiftDetail> result = ApiClient.getApiService().synthesizeSkin(data.id.toString(), jsonArray);
                        ApiError error = result.getError();
                        if (error != null) {
                            ToastHelper.show(error.getMessage());
                        } else {
                            final GiftDetail giftDetail = result.getData();
                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.show("操作成功");

                                    HashMap<String, Object> map = new HashMap<>();
                                    SkinSynthesisIngDialog.show(context, map, giftDetail.flowId);

                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }

            // 先看激励视频，再合成
            rewardedAd = AdManager.getInstance().loadRewardedAd(context,
                    AdConfig.getInstance().getConfig(AdType.REWARDED_VIDEO, "合成卡片"),
                    new RewardAdListener() {
                        // When the ad closes, ad_end is recorded first. For a rewarded close,
                        // fun_api_start is recorded on the callback's thread before the request
                        // moves to the IO executor, which differs from show, where it is recorded
                        // inside the IO task.
                        @Override
                        public void onClose() {
                            Logger.log(TAG, "onClose");

                            // 统计
                            if (Analytics.getInstance().isEnabled()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("category", "button_click");
                                map.put("button_name", "合成");
                                map.put("flow_status", "ad_end");
                                map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                Analytics.getInstance().track(map);
                            }

                            if (getRewardedAd().isRewarded()) {
                                // 广告完整看完并回调已发放奖励
                                Logger.log(TAG, "isReward");

                                // 请求服务器合成并获得皮肤
                                // 统计
                                if (Analytics.getInstance().isEnabled()) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("category", "button_click");
                                    map.put("button_name", "合成");
                                    map.put("flow_status", "fun_api_start");
                                    map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                    Analytics.getInstance().track(map);
                                }

                                AppExecutors.getInstance().runOnIo(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 碎片集合
                                        JSONArray jsonArray = new JSONArray();
                                        // The fragment list is built after the ad closes, from the
                                        // current owned count and the extraCards list of the
                                        // dialog that started this call.
                                        try {
                                            int num = data.cardNumNow > 3 ? 3 : data.cardNumNow;
                                            JSONObject d = new JSONObject();
                                            d.put("cardId", data.id);
                                            d.put("num", num);
                                            jsonArray.put(d);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        for (AppCard extraCard : extraCards) {
                                            try {
                                                JSONObject d = new JSONObject();
                                                d.put("cardId", extraCard.cardId);
                                                d.put("num", extraCard.cardNumNow);
                                                jsonArray.put(d);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        ApiResult<GiftDetail> result = ApiClient.getApiService().synthesizeSkin(data.id.toString(), jsonArray);
                                        ApiError error = result.getError();
                                        if (error != null) {
                                            ToastHelper.show(error.getMessage());
                                            // 统计
                                            if (Analytics.getInstance().isEnabled()) {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("category", "button_click");
                                                map.put("button_name", "合成");
                                                map.put("flow_status", "fun_api_fail");
                                                map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(map);
                                            }
                                        } else {
                                            final GiftDetail giftDetail = result.getData();

                                            // 统计
                                            if (Analytics.getInstance().isEnabled()) {
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("category", "button_click");
                                                map.put("button_name", "合成");
                                                map.put("flow_status", "fun_api_end");
                                                map.put("card_name", giftDetail.name);
                                                map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                                                Analytics.getInstance().track(map);
                                            }

                                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastHelper.show("操作成功");

                                                    HashMap<String, Object> map = new HashMap<>();
                                                    SkinSynthesisIngDialog.show(context, map, giftDetail.flowId);

                                                    if (dialog != null && dialog.isShowing()) {
                                                        // The dismiss is wrapped so that an exception thrown
                                                        // while closing is printed instead of ending the
                                                        // main-thread task, which has already opened the
                                                        // in-progress dialog.
                                                        try {
                                                            dialog.dismiss();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                // 广告关闭且不满足发放奖励的条件
                                ToastHelper.show("看完视频才可领取奖励～");
                            }
                        }

                        // This onReady also plays a sound after starting the ad, and it shows its
                        // toast after the ad has started instead of before.
                        @Override
                        public void onReady() {
                            LoadingUtils.getInstance().hide();

                            // 任务ID及奖励标识
                            Map<String, Object> map = new HashMap<>();
                            map.put("target", "合成卡片");
                            map.put("card_id", data.id);
                            rewardedAd.setExtraInfo(map);

                            rewardedAd.show(context);

                            SoundManager.getInstance().playSound();

                            ToastHelper.show("看完视频即可领取皮肤奖励");
                        }

                        // Hides the spinner that the not-ready branch below shows, then toasts.
                        // This callback sends no analytics, unlike the null-ad case below.
                        @Override
                        public void onLoadFailed() {
                            LoadingUtils.getInstance().hide();

                            ToastHelper.show("广告加载失败");
                        }
                    }
            );

            // 统计
            // Event order for one attempt: ad_start here, ad_end when the ad closes, then
            // fun_api_start and either fun_api_end or fun_api_fail. ad_start is tracked only after
            // loadRewardedAd has returned.
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "button_click");
                map.put("button_name", "合成");
                map.put("flow_status", "ad_start");
                map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                Analytics.getInstance().track(map);
            }
            // A ready ad is tagged and shown at once. An ad that is not yet ready brings up the
            // loading spinner, which onReady or onLoadFailed hides later. A null ad is reported as
            // a failure under the button name 去获取.
            if (rewardedAd != null) {
                if (rewardedAd.isReady()) {
                    // 任务ID及奖励标识
                    Map<String, Object> map = new HashMap<>();
                    map.put("target", "合成卡片");
                    map.put("card_id", data.id);
                    rewardedAd.setExtraInfo(map);

                    rewardedAd.show(context);

                    ToastHelper.show("看完视频即可领取皮肤奖励");
                } else {
                    LoadingUtils.getInstance().show(context);
                }
            } else {
                ToastHelper.show("广告加载失败");
                // 统计
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("category", "button_click");
                    map1.put("button_name", "去获取");
                    map1.put("flow_status", "ad_fail");
                    map1.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                    Analytics.getInstance().track(map1);
                }
            }
        } else {
            // Too few fragments: the dialog closes first, then a toast explains that three are
            // needed and the lottery tab opens. The event sent has no flow_status.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // 总数不足3个，不能合成
            ToastHelper.show("至少有三张卡片才能合成");
            MainActivity.getInstance().switchTab("抽奖");
            // 统计
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "button_click");
                map.put("button_name", "去获取");
                map.put("page_name", SkinSynthesisDialog.class.getCanonicalName());
                Analytics.getInstance().track(map);
            }
        }
    }

    /**
     * The detail variant of the synthesis dialog uses plain ImageViews instead of
     * SkinSynthesisAddView slots and has no card strip. Like show, it checks data only after the
     * dialog is visible, so a failed check leaves only the close and rules icons working.
     */
    public static void showDetail(Context context, Map<String, Object> map, GiftDetail data) {
        Logger.log(TAG, "data:" + JsonHelper.getInstance().getGson().toJson(data));
        final View v_dialog = View.inflate(context, R.layout.dialog_skin_synthesis_detail, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, map);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        DialogManager.checkInterstitial(context);

        // Empties the picker's static lists before this dialog is set up, so it starts without
        // cards left over from an earlier picker session. The progress sum in onConfirm below
        // reads selectedCards.
        AddSkipFragmentsDialog.availableCards.clear();
        AddSkipFragmentsDialog.selectedCards.clear();

        ImageView btn_close = v_dialog.findViewById(R.id.iv_detail_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Opens the rules dialog with a fresh empty map. Unlike show, this tap sends no analytics.
        ImageView imageView = v_dialog.findViewById(R.id.iv_detail_introduction);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> map = new HashMap<>();
                SkinSynthesisRuleDialog.showWithDismissButtons(context, map);
            }
        });

        // The same four checks as show, each one toasting and returning early. A missing
        // syntheticCardList is again defaulted on the caller's object.
        if (data == null) {
            ToastHelper.show("数据为空");
            return;
        }

        if (StringUtils.isEmpty(data.picture)) {
            ToastUtils.show("图片数据为空");
            return;
        }

        if (StringUtils.isEmpty(data.name)) {
            ToastUtils.show("名称数据为空");
            return;
        }

        if (data.cardNumNow == null) {
            ToastUtils.show("数量数据为空");
            return;
        }

        if (data.syntheticCardList == null) {
            data.syntheticCardList = new ArrayList<>();
        }

        TextView tv_progress = v_dialog.findViewById(R.id.tv_detail_progress);

//        添加的碎片缓存
        final List<AppCard> chosenCards = new ArrayList<>();// 所有选择的
        // The same roles as in show. With no RecyclerView in this layout, chosenCards only
        // collects overflow picks, and placedCards is what the synthesis gate counts.
        final List<AppCard> placedCards = new ArrayList<>();// 占位显示的
        final List<AppCard> extraCards = new ArrayList<>();// 要上传到服务器的额外卡片

        final ImageView image_one = v_dialog.findViewById(R.id.iv_fragment_one);
        ImageView image_two = v_dialog.findViewById(R.id.iv_fragment_two);
        ImageView image_three = v_dialog.findViewById(R.id.iv_fragment_three);

        TextView btn_start = v_dialog.findViewById(R.id.btn_detail_start);

        // The start listener is attached to the synthesize area, the button row and the start
        // button, so a tap on any of the three has the same effect: the lottery tab for zero
        // owned, otherwise synthesize with this dialog's lists.
        View.OnClickListener listener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.cardNumNow == 0) {
                    // 没有该皮肤碎片，点击为“去获取”
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtils.show("请至少获得一张该皮肤碎片");
                    MainActivity.getInstance().switchTab("抽奖");
                } else {
                    // 处于合成状态
                    synthesize(context, dialog, data, chosenCards, placedCards, extraCards);
                }
            }
        });
        RelativeLayout layout1 = v_dialog.findViewById(R.id.layout_synthesize);
        layout1.setOnClickListener(listener);
        LinearLayout layout2 = v_dialog.findViewById(R.id.layout_synthesize_button);
        layout2.setOnClickListener(listener);
        btn_start.setOnClickListener(listener);

        ImageView synthesizeSuc = v_dialog.findViewById(R.id.iv_synthesize_suc);

        // The first image is gray when nothing is owned. Owned copies show the skin picture in
        // slot order, and unfilled slots show the lock image. For example, 2 owned fills images
        // one and two, locks image three and shows 50 %.
        if (data.cardNumNow == 0) {
            ImageLoader.loadGrayPicture(image_one, data.picture);

            image_two.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
            image_three.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
            tv_progress.setText("0 %");
        } else if (data.cardNumNow == 1) {
            tv_progress.setText("0 %");

            ImageLoader.loadPicture(image_one, data.picture);

            image_two.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
            image_three.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
        } else if (data.cardNumNow == 2) {
            tv_progress.setText("50 %");

            ImageLoader.loadPicture(image_one, data.picture);
            ImageLoader.loadPicture(image_two, data.picture);

            image_three.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
        } else if (data.cardNumNow >= 3) {
            tv_progress.setText("100 %");

            ImageLoader.loadPicture(image_one, data.picture);
            ImageLoader.loadPicture(image_two, data.picture);
            ImageLoader.loadPicture(image_three, data.picture);

            btn_start.setText("合成");
            synthesizeSuc.setVisibility(View.VISIBLE);
        }

        // Only images two and three open the picker, so the first image cannot be picked again.
        View.OnClickListener listener2 = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.cardNumNow == 0) {
                    // 没有该皮肤碎片，点击为“去获取”
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtils.show("请至少获得一张该皮肤碎片");
                    MainActivity.getInstance().switchTab("抽奖");
                } else {
                    // 打开碎片选择弹窗
                    HashMap<String, Object> map = new HashMap<>();
                    AddSkipFragmentsDialog.showSkipFragmentsDialog(context, data, extraCards, new AddSkipFragmentsDialog.Listener() {
                        @Override
                        public void onConfirm(List<AppCard> datas) {
                            Logger.log(TAG, "onDatas giftDetail : \n" + JsonHelper.getInstance().getGson().toJson(data));
                            Logger.log(TAG, "onDatas rs : \n" + JsonHelper.getInstance().getGson().toJson(datas));

                            chosenCards.clear();
                            placedCards.clear();

                            // The button label comes from the owned count plus extraCards, the
                            // same rule as show: a total of 3 or more shows 合成.
                            int sum = data.cardNumNow;
                            for (AppCard card : extraCards) {
                                sum += card.cardNumNow;
                            }
                            if (sum >= 3) {
                                btn_start.setText("合成");
                                synthesizeSuc.setVisibility(View.VISIBLE);

                            } else {
                                btn_start.setText("去获取");
                                synthesizeSuc.setVisibility(View.GONE);
                            }

                            // An empty pick first loads the skin picture into both free images,
                            // then puts the lock drawable back in the slots not covered by owned
                            // copies: both with 1 owned, only image three with 2. With 3 or more
                            // the pictures stay, and progress is not updated on this path.
                            if (datas.size() == 0) {
                                ImageLoader.loadPicture(image_two, data.picture);
                                ImageLoader.loadPicture(image_three, data.picture);

                                if (data.cardNumNow == 1) {
                                    image_two.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
                                    image_three.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
                                } else if (data.cardNumNow == 2) {
                                    image_three.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_fragment_lock));
                                }
                                return;
                            }

                            // 设置到盒子
                            if (data.cardNumNow == 1) {
                                Logger.log(TAG, "datas:" + JsonHelper.getInstance().getGson().toJson(chosenCards));
                                // The same slot numbering as show: copies 1 and 2 load the picked
                                // card's picture into images two and three and go into
                                // placedCards, and later copies go into chosenCards once for each
                                // cardId.
                                int index = 0;
                                for (AppCard card : datas) {
                                    for (int i = 0; i < card.cardNumNow; ++i) {
                                        ++index;
                                        if (index == 1) {
                                            ImageLoader.loadPicture(image_two, card.picture);
                                            placedCards.add(card);
                                        } else if (index == 2) {
                                            ImageLoader.loadPicture(image_three, card.picture);
                                            placedCards.add(card);
                                        } else {
                                            boolean exist = false;
                                            Logger.log(TAG, "datas:" + JsonHelper.getInstance().getGson().toJson(chosenCards));
                                            for (AppCard card1 : chosenCards) {
                                                if (card.cardId.intValue() == card1.cardId.intValue()) {
                                                    exist = true;
                                                    break;
                                                }
                                            }
                                            if (!exist) {
                                                Logger.log(TAG, card.cardId + "不存在，添加");
                                                chosenCards.add(card);
                                            } else {
                                                Logger.log(TAG, card.cardId + "已经存在");
                                            }
                                        }
                                    }
                                }
                            } else if (data.cardNumNow == 2) {
                                int index = 0;
                                for (AppCard card : datas) {
                                    for (int i = 0; i < card.cardNumNow; ++i) {
                                        ++index;
                                        if (index == 1) {
                                            // With two owned fragments the first picked copy goes
                                            // into image three. The remaining copies only add
                                            // distinct cards to chosenCards, which this dialog
                                            // never displays.
                                            ImageLoader.loadPicture(image_three, card.picture);
                                            placedCards.add(card);
                                        } else {
                                            boolean exist = false;
                                            for (AppCard card1 : chosenCards) {
                                                if (card.cardId.intValue() == card1.cardId.intValue()) {
                                                    exist = true;
                                                    break;
                                                }
                                            }
                                            if (!exist) {
                                                chosenCards.add(card);
                                            }
                                        }
                                    }
                                }
                            } else {
                                chosenCards.addAll(datas);
                            }

                            // This total reads the picker's static selectedCards, while the label
                            // above was computed from extraCards, so the progress text and the
                            // button label are based on two different lists.
                            sum = data.cardNumNow;
                            for (AppCard card : AddSkipFragmentsDialog.selectedCards) {
                                sum += card.cardNumNow;
                            }
                            // 进度
                            int rs1 = 0;
                            if (data.cardNumNow == 1) {
                                rs1 = 0;
                            } else if (data.cardNumNow == 2) {
                                rs1 = 50;
                            } else if (data.cardNumNow >= 3) {
                                rs1 = 100;
                            }
                            // The same formula as show: base plus 5 per extra fragment. For
                            // example, 2 owned with a selectedCards total of 2 gives 50 + 2 × 5 =
                            // 60%.
                            int rs = rs1 + (sum - data.cardNumNow) * 5;
                            tv_progress.setText(rs + "%");

                            if (sum >= 3) {
                                btn_start.setText("合成");
                                synthesizeSuc.setVisibility(View.VISIBLE);
                            } else {
                                btn_start.setText("去获取");
                                synthesizeSuc.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onObtainFragments() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            ToastHelper.show("请至少获得一张该皮肤碎片");
                            MainActivity.getInstance().switchTab("抽奖");
                        }
                    }, map);
                }
            }
        });

        image_two.setOnClickListener(listener2);
        image_three.setOnClickListener(listener2);
    }

    /**
     * Shows one thumbnail for each card in the list passed in. show passes its chosenCards, so the
     * strip displays the distinct cards that did not fit into a slot and updates when that list
     * changes and notifyDataSetChanged is called.
     */
    public static class Adapter extends RecyclerView.Adapter<ViewHolder> {
        public Context mContext;
        public List<AppCard> datas;

        public Adapter(Context context, List<AppCard> datas) {
            this.mContext = context;
            this.datas = datas;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Item views are inflated with the parent but not attached (false), which RecyclerView
            // requires because it adds the views itself.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_skin_synthesis_card, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Binding only loads the card's picture as a thumbnail into the holder's cached image
            // view. No click handling is set on strip items.
            AppCard data = datas.get(position);
            ImageLoader.loadThumbnail(ViewHolder.getImageView(viewHolder), data.picture);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Caches the iv_card image view once per inflated item, so binding does not look the view up
     * again. The static getter just returns that cached field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_card);
        }

        public static ImageView getImageView(ViewHolder viewHolder) {
            return viewHolder.imageView;
        }
    }
}
