/*
 * Shows full-screen dialogs that list prize cards grouped by a numeric status (1, 2 or 3), plus a
 * simple confirm dialog. In the text-tab variant, each tab posts its status into the static
 * statusLiveData, and switchMap turns each posted status into a new PrizeRecordLiveData fetch. An
 * observer that is never removed pours that result into Adapter. In the image-tab variant, each
 * tab calls loadRecords, which fetches on an RxJava io thread and fills NewAdapter directly. Both
 * adapters start a countdown for each unfinished row and route row clicks to follow-up dialogs by
 * card status. Static fields shared across calls are statusLiveData, currentStatus and
 * refreshListener.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.ExchangeInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.dialog.skin_synthesis.ReceiveAwardDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisIngDialog;
import com.my.app.ui.dialog.utils.StatusUtils;
import com.my.app.ui.view.CardUtils;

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
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.Analytics;
import unnamed.DensityUtils;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.SoundManager;
import unnamed.TimeUtils;
import unnamed.ToastUtils;

public class PrizeRecordDialog {

    /**
     * Log tag used by both adapters when they log card JSON.
     */
    public static final String TAG = "PrizeRecordDialog";

    /**
     * Full-screen dialog with one text tab per status listed in exchangeInfo.exchangeStatusList,
     * always in the order 1, 2, 3. The first page loaded is the first tab's status.
     */
    public static void showPrizeRecordWithTabs(Context context, Map<String, Object> map, ExchangeInfo exchangeInfo) {
        Dialog dialog = DialogManager.createTrackedDialog(context, map);
        View dialogView = View.inflate(context, R.layout.dialog_prize_record, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        // Because setCancelable(false) comes after setCanceledOnTouchOutside(true), the back key
        // does not cancel the dialog, and the close icon's dismiss() is the way out.
        dialog.setCancelable(false);
        // The window is sized to full screen in both dimensions after the content view is set and
        // before show().
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        // The loading view stays up until the observer below receives a non-null list; an error
        // result or a null list leaves it showing.
        StatusUtils.showLoading(dialogView);

        ImageView closeIcon = dialogView.findViewById(R.id.iv_record_close);
        closeIcon.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is still showing; the analytics event below is
                // sent only when Analytics reports itself enabled, with the class's canonical name
                // as the page name.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (Analytics.getInstance().isEnabled()) {
                    // 关闭入口点击上报
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("category", "button_click");
                    eventParams.put("button_name", "关闭"); // 关闭入口名称
                    eventParams.put("page_name", PrizeRecordDialog.class.getCanonicalName()); // 当前页面名称
                    Analytics.getInstance().track(eventParams);
                }
            }
        }));


        TabLayout tabLayout = dialogView.findViewById(R.id.tab_layout);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_prize_record);

        // Tab titles in tab order; an index into this list equals a tab position, which is how
        // onTabSelected maps a tab back to its title and status.
        List<String> stringList = new ArrayList<>();
        List<Integer> exchangeStatusList = exchangeInfo.exchangeStatusList;
        if (exchangeStatusList.contains(1)) {
            stringList.add("合成中");
        }

        if (exchangeStatusList.contains(2)) {
            stringList.add("可领取");
        }

        if (exchangeStatusList.contains(3)) {
            stringList.add("已兑换");
        }

        for (int i = 0; i < stringList.size(); i++) {
            String title = stringList.get(i);
            // Tabs are added in order, so getTabAt(i) returns the tab just added.
            tabLayout.addTab(tabLayout.newTab());
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            View tabView = View.inflate(context, R.layout.item_prize_record_tab, null);
            TextView tabTitle = tabView.findViewById(R.id.tv_title);
            tabTitle.setText(title);
            tabItem.setCustomView(tabView);

            // Which red-dot flag applies is chosen by tab position (0, 1, 2), whatever status that
            // tab holds; the dot is made visible only when the flag equals 1.
            View bottomRed = tabView.findViewById(R.id.view_red_dot);
            if (i == 0) {
                if (exchangeInfo.isSyntheticRed == 1) {
                    bottomRed.setVisibility(View.VISIBLE);

                }
            } else if (i == 1) {
                if (exchangeInfo.isReceiveRed == 1) {
                    bottomRed.setVisibility(View.VISIBLE);
                }
            } else if (i == 2) {
                if (exchangeInfo.isHaveExchangeRed == 1) {
                    bottomRed.setVisibility(View.VISIBLE);
                }
            }
        }


        // The adapter holds this same list object, so the observer replaces its contents in place
        // instead of handing over a new list.
        List<AppCard> dataList = new ArrayList<>();
        Adapter adapter = new Adapter(context, dataList);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        // The static field is replaced on each call. switchMap builds a new PrizeRecordLiveData
        // for every posted status and drops the previous source. observeForever keeps the chain
        // active without a lifecycle owner, so each new source's onActive fetch starts as soon as
        // switchMap adds it.
        statusLiveData = new MutableLiveData<>();
        LiveData<ApiResult<AppCardListResult>> liveData = Transformations.switchMap(statusLiveData, input -> queryPrizeRecords(input));
        liveData.observeForever(new Observer<ApiResult<AppCardListResult>>() {
            @Override
            public void onChanged(ApiResult<AppCardListResult> recordApiResult) {
                // Only an error-free result with a non-null list updates the grid. getData() is
                // read without a null check whenever the error is null.
                ApiError error = recordApiResult.getError();
                if (null == error) {
                    AppCardListResult result = recordApiResult.getData();
                    List<AppCard> list = result.list;
                    if (null != list) {
                        dataList.clear();
                        dataList.addAll(list);
                        adapter.notifyDataSetChanged();

                        recyclerView.setVisibility(View.VISIBLE);

                        StatusUtils.hideLoading(dialogView);
                    }
                }
            }
        });

        // A refresh forwarded from the speed-up dialog posts status 1, which reloads the '合成中'
        // list through switchMap; currentStatus is left unchanged.
        adapter.setListener(new SpeedUpSynthesisDialog.Listener() {
            @Override
            public void onRefresh() {
                getStatusLiveData().postValue(1); // 1-合成中 2-可领取 3-已兑换
            }
        });
        // Initial load of the first tab's status, which a later refresh reloads until another tab
        // is picked. postValue hands the value to the main thread asynchronously.
        int firstStatus = exchangeStatusList.contains(1) ? 1 : exchangeStatusList.contains(2) ? 2 : exchangeStatusList.contains(3) ? 3 : 1;
        setCurrentStatus(firstStatus);
        statusLiveData.postValue(firstStatus); // 1-合成中 2-可领取 3-已兑换


        // The listener is attached after the tabs exist, so TabLayout's automatic selection of the
        // first added tab fires no callback; the first load comes from the postValue above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedIndex = tab.getPosition();
                // The status comes from the title, not from the position. With titles ['可领取',
                // '已兑换'], position 1 gives '已兑换' and status 3; '合成中' or any other title gives 1.
                String title = stringList.get(selectedIndex);
                int status = 1;
                if ("可领取".equals(title)) {
                    status = 2;
                } else if ("已兑换".equals(title)) {
                    status = 3;
                } else {
                    status = 1;
                }
                // currentStatus stores the tab's status; refreshCurrentStatus() posts that value
                // later.
                setCurrentStatus(status);

                // Posting a new status makes switchMap switch to a fresh fetch. The grid is hidden
                // and loading shown until the observer gets a non-null list.
                getStatusLiveData().postValue(status); // 1-合成中 2-可领取 3-已兑换
                SoundManager.getInstance().playClickSound();

                recyclerView.setVisibility(View.GONE);
                StatusUtils.showLoading(dialogView);

                if (Analytics.getInstance().isEnabled()) {
                    // 点击上报
                    Map<String, Object> clickParams = new HashMap<>();
                    clickParams.put("category", "button_click");
                    // The tab title is reported as the button name.
                    clickParams.put("button_name", stringList.get(tab.getPosition())); // 按钮名称
                    clickParams.put("page_name", PrizeRecordDialog.class.getCanonicalName()); // 当前页面名称
                    Analytics.getInstance().track(clickParams);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * A new LiveData is created per status; its fetch starts when switchMap makes it active.
     */
    private static LiveData<ApiResult<AppCardListResult>> queryPrizeRecords(Integer status) {
        return new PrizeRecordLiveData(status);
    }

    /**
     * Shows a full-screen confirm dialog. Close only dismisses, while confirm dismisses and then
     * calls onConfirm when a listener was given.
     */
    public static void showConfirmDialog(Context context, Map<String, Object> map, Listener listener) {
        Dialog dialog = DialogManager.createTrackedDialog(context, map);
        View dialogView = View.inflate(context, R.layout.dialog_prize_confirm, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        DialogManager.checkInterstitial(context);

        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        // The close path never calls the listener.
        ivClose.setOnClickListener(v -> {
            dismissDialog(dialog, v);
        });
        ImageView ivConfirm = dialogView.findViewById(R.id.iv_confirm);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onConfirm runs, so the callback runs with the
                // dialog already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (null != listener) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Dismisses only when the dialog is non-null and still showing, so repeated calls do nothing.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Image-tab variant with three fixed image tabs for statuses 1, 2 and 3. Each tab swaps the
     * three drawables to show its selection and reloads through loadRecords. The list starts on
     * status 1.
     */
    public static void showPrizeRecordWithImageTabs(Context context, Map<String, Object> map, ExchangeInfo exchangeInfo) {
        View dialogView = View.inflate(context, R.layout.dialog_prize_record_image_tabs, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, map);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        DialogManager.checkInterstitial(context);

        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_prize_record_new);
        ImageView ivIcon1 = dialogView.findViewById(R.id.iv_tab_synthesizing);
        ImageView ivIcon2 = dialogView.findViewById(R.id.iv_tab_claimable);
        ImageView ivIcon3 = dialogView.findViewById(R.id.iv_tab_exchanged);
        // The empty-state layout is shown by loadRecords when a successful result has an empty or
        // null list.
        RelativeLayout emptyLayout = dialogView.findViewById(R.id.rl_empty);

        List<AppCard> dataList = new ArrayList<>();
        NewAdapter newAdapter = new NewAdapter(context, dataList);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(newAdapter);

        // status of the currently selected tab, kept in an array so the listeners can change it
        final int[] oldStatus = {0};
        ivIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawables are reapplied before the guard. Tapping the tab that is already
                // selected (oldStatus[0] == 1) therefore redraws the icons but starts no new
                // request.
                ivIcon1.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_synthesizing_selected));
                ivIcon2.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_claimable_normal));
                ivIcon3.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_exchanged_normal));
                if (oldStatus[0] == 1) {
                    return;
                }
                // The status is recorded before the load starts, so a second tap while the request
                // is pending is ignored.
                oldStatus[0] = 1;
                reloadRecords(1, dataList, newAdapter, emptyLayout);
            }
        });
        ivIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivIcon1.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_synthesizing_normal));
                ivIcon2.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_claimable_selected));
                ivIcon3.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_exchanged_normal));
                if (oldStatus[0] == 2) {
                    return;
                }
                oldStatus[0] = 2;
                reloadRecords(2, dataList, newAdapter, emptyLayout);
            }
        });
        ivIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivIcon1.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_synthesizing_normal));
                ivIcon2.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_claimable_normal));
                ivIcon3.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_exchanged_selected));
                if (oldStatus[0] == 3) {
                    return;
                }
                oldStatus[0] = 3;
                reloadRecords(3, dataList, newAdapter, emptyLayout);
            }
        });
        // Initial state: the first icon is selected and status 1 is loaded. loadRecords returns
        // before its fetch completes, so setting oldStatus afterwards still takes effect before
        // any tap can run.
        ivIcon1.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_synthesizing_selected));
        ivIcon2.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_claimable_normal));
        ivIcon3.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_tab_exchanged_normal));

        loadRecords(1, dataList, newAdapter, emptyLayout);
        oldStatus[0] = 1;

        // The static listener is overwritten by each call, so it targets the most recently opened
        // image-tab dialog. It reloads status 2 into that dialog's list whichever tab is showing,
        // and leaves oldStatus and the tab icons unchanged.
        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                reloadRecords(2, dataList, newAdapter, emptyLayout);
            }
        };
    }

    /**
     * Delegates straight to loadRecords with the same arguments.
     */
    private static void reloadRecords(int status, List<AppCard> dataList, NewAdapter newAdapter, RelativeLayout emptyLayout) {
        loadRecords(status, dataList, newAdapter, emptyLayout);
    }


    /**
     * Binds cards into item_prize_record rows for the text-tab dialog. Each row gets a speed-up
     * button, a status-dependent action and, for unfinished status-1 cards, a live countdown.
     */
    public static class Adapter extends RecyclerView.Adapter {

        List<AppCard> items;
        Context context;
        /**
         * Receives the speed-up dialog's refresh; showPrizeRecordWithTabs sets it to repost status
         * 1.
         */
        SpeedUpSynthesisDialog.Listener listener;

        public Adapter(Context context, List<AppCard> dataList) {
            this.context = context;
            this.items = dataList;
            timers = new SparseArray<>();
        }

        public void setListener(SpeedUpSynthesisDialog.Listener listener) {
            this.listener = listener;
        }

        /**
         * Cancels every timer in the map; entries stay in the map after cancelling.
         */
        public void cancelTimers() {
            if (timers == null) {
                return;
            }

            for (int i = 0; i < timers.size(); i++) {
                CountDownTimer timer = timers.get(timers.keyAt(i));
                if (timer != null) {
                    timer.cancel();
                }
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keyed by the hash of a row's statusText view, so rebinding a holder overwrites that
         * row's entry instead of adding another.
         */
        SparseArray<CountDownTimer> timers;

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            AppCard card = items.get(position);
            Logger.d(TAG, "item:" + JsonHelper.getInstance().getGson().toJson(card));
            ViewHolder vh = (ViewHolder) holder;
            ImageLoader.loadImage(vh.pictureImage, card.picture);
            CardUtils.setCardIcon(vh.qualityIcon, card.cardQuality);
            vh.nameText.setText(card.name);
            vh.statusText.setVisibility(View.GONE);

            if (card.isNew == 1) {
                vh.newBadge.setVisibility(View.VISIBLE);
            } else {
                vh.newBadge.setVisibility(View.GONE);
            }
            // Opens SpeedUpSynthesisDialog for this card and forwards its refresh callback to the
            // adapter's listener, if one is set.
            vh.speedUpLayout.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                    SpeedUpSynthesisDialog.showSpeedUpDialog(context, map, card, new SpeedUpSynthesisDialog.Listener() {
                        @Override
                        public void onRefresh() {
                            if (null != Adapter.this.listener) {
                                Adapter.this.listener.onRefresh();
                            }
                        }
                    });
                }
            }));
            // One listener serves both the action text and its container. Status 1 opens
            // SkinSynthesisIngDialog with the card id in either timing branch. Status 2 opens
            // ReceiveAwardDialog, and status 3 opens FillInTheInformationDialog only when
            // isService is 0. Any other status does nothing.
            ActivityClickListener actionClickListener = new ActivityClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "" + JsonHelper.getInstance().getGson().toJson(card));

                    if (card.status == 1) {
                        // By click time, bind has already replaced a null syntheticEndTime with a
                        // timestamp, so this unboxing always has a value.
                        if (card.syntheticEndTime - System.currentTimeMillis() <= 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                            SkinSynthesisIngDialog.show(context, map, card.id);
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                            SkinSynthesisIngDialog.show(context, map, card.id);
                        }
                    } else if (card.status == 2) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                        ReceiveAwardDialog.showTaskProgressDialog(context, map, card.id);
                    } else if (card.status == 3) {
                        if (card.isService == 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                            FillInTheInformationDialog.show(context, map, card);
                        }
                    }
                }
            });
            vh.actionText.setOnClickListener(actionClickListener);
            vh.actionContainer.setOnClickListener(actionClickListener);

            CardUtils.setCardFrame(vh.qualityFrame, card.cardQuality);

            // The status decides which controls show: status 1 shows speed-up and the container,
            // status 2 shows '领取', and status 3 shows '联系客服' when isService is 0 and '已兑换'
            // otherwise.
            if (card.status == 1) {
                vh.actionText.setVisibility(View.GONE);
                vh.speedUpLayout.setVisibility(View.VISIBLE);
                vh.actionContainer.setVisibility(View.VISIBLE);
            } else if (card.status == 2) {
                vh.actionText.setText("领取");
                vh.actionText.setVisibility(View.VISIBLE);
                vh.speedUpLayout.setVisibility(View.GONE);
                vh.actionContainer.setVisibility(View.GONE);
            } else if (card.status == 3) {
                vh.actionText.setVisibility(View.VISIBLE);
                vh.speedUpLayout.setVisibility(View.GONE);
                vh.actionContainer.setVisibility(View.GONE);
                if (card.isService == 0) {
                    vh.actionText.setText("联系客服");
                } else {
                    vh.actionText.setText("已兑换");
                }
            }

            // A missing end time becomes now. This mutates the shared card, and makes endTime
            // about 0 so a status-1 card takes the finished branch below.
            if (card.syntheticEndTime == null) {
                card.syntheticEndTime = System.currentTimeMillis();
            }

            // The speedup flag overrides the speed-up visibility set by status above; for example,
            // a status-2 card with speedup 1 still shows the button.
            if (card.speedup == 1) {
                vh.speedUpLayout.setVisibility(View.VISIBLE);
            } else {
                vh.speedUpLayout.setVisibility(View.GONE);
            }

            long endTime = card.syntheticEndTime - System.currentTimeMillis();
            // A recycled holder may still run the previous card's timer; cancelling it stops old
            // ticks from writing into this row.
            if (null != vh.timer) {
                vh.timer.cancel();
            }
            if (card.status == 1) {
                if (endTime > 0) {
                    String timeStr = TimeUtils.formatCountdown(endTime);
                    vh.statusText.setText(timeStr);
                    vh.statusText.setVisibility(View.VISIBLE);


                    // Ticks every 1000 ms for endTime ms. Each tick recomputes the remaining time
                    // from syntheticEndTime and the clock rather than from millisUntilFinished.
                    // onFinish does nothing, so the last text stays until the row is rebound.
                    vh.timer = new CountDownTimer(endTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String timeStr = TimeUtils.formatCountdown(card.syntheticEndTime - System.currentTimeMillis());
                            vh.statusText.setText(timeStr);
                        }

                        @Override
                        public void onFinish() {

                        }
                    };

                    vh.timer.start();
                    // The timer is registered so cancelTimers can stop it.
                    timers.put(vh.statusText.hashCode(), vh.timer);
                } else {
                    // The countdown has ended: the row shows '查看结果' centered and bold, and hides
                    // the sub text and speed-up button even when speedup is 1, because this runs
                    // after the speedup check.
                    vh.statusText.setVisibility(View.VISIBLE);
                    vh.statusText.setTextSize(DensityUtils.dpToPx(context, 6f));
                    vh.statusText.setText("查看结果");

                    vh.subText.setVisibility(View.GONE);
                    vh.speedUpLayout.setVisibility(View.GONE);

                    vh.statusText.setTextSize(DensityUtils.dpToPx(context, 6f));
                    vh.statusText.setTypeface(Typeface.DEFAULT_BOLD);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.statusText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    vh.statusText.setLayoutParams(layoutParams);
                }
            }
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            // Inflates with the parent only for layout params; RecyclerView attaches the row
            // itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_prize_record, parent, false));
        }

        /**
         * Caches the row's views. timer holds the row's running countdown so a rebind can cancel
         * it.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            ImageView qualityIcon;
            ImageView pictureImage;
            TextView nameText;
            TextView statusText;
            ImageView newBadge;
            TextView actionText;
            LinearLayout speedUpLayout;
            TextView subText;
            RelativeLayout actionContainer;
            ImageView iconView;
            CountDownTimer timer;
            ImageView qualityFrame;

            public ViewHolder(@androidx.annotation.NonNull View itemView) {
                super(itemView);

                qualityIcon = itemView.findViewById(R.id.iv_quality);
                pictureImage = itemView.findViewById(R.id.iv_picture);
                nameText = itemView.findViewById(R.id.tv_title);
                statusText = itemView.findViewById(R.id.tv_status);
                newBadge = itemView.findViewById(R.id.iv_new);
                actionText = itemView.findViewById(R.id.tv_action);
                speedUpLayout = itemView.findViewById(R.id.ll_speed_up);
                subText = itemView.findViewById(R.id.tv_sub);
                actionContainer = itemView.findViewById(R.id.rl_action);
                iconView = itemView.findViewById(R.id.iv_icon);
                qualityFrame = itemView.findViewById(R.id.iv_quality_frame);
            }
        }
    }

    /**
     * Emits a single getPrizeRecords(status) result from an io thread and handles it on the main
     * thread. On success, the shared list is replaced and the empty layout shows for a null or
     * empty list (0 items shows it, 3 hides it). On error, the message is toasted and the list is
     * left as it was.
     */
    private static void loadRecords(int status, List<AppCard> dataList, NewAdapter newAdapter, RelativeLayout emptyLayout) {
        Flowable.create(new FlowableOnSubscribe<ApiResult<AppCardListResult>>() {
                            @Override
                            public void subscribe(@NonNull FlowableEmitter<ApiResult<AppCardListResult>> emitter) throws Throwable {
                                emitter.onNext(ApiClient.getInstance().getPrizeRecords(status));
                            }
                        }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<AppCardListResult>>() {
                    @Override
                    public void accept(ApiResult<AppCardListResult> recordApiResult) throws Throwable {
                        ApiError error = recordApiResult.getError();
                        if (null == error) {
                            AppCardListResult result = recordApiResult.getData();
                            List<AppCard> list = result.list;
                            if (null != list) {
                                dataList.clear();
                                dataList.addAll(list);
                                newAdapter.notifyDataSetChanged();

                                if (dataList.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.show(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Binds cards into item_prize_record_new rows for the image-tab dialog. The row's icon, action
     * area and countdown are chosen by card status.
     */
    public static class NewAdapter extends RecyclerView.Adapter {

        CountDownTimer countDownTimer;
        List<AppCard> items;
        Context context;

        public NewAdapter(Context context, List<AppCard> dataList) {
            this.context = context;
            this.items = dataList;
            timers = new SparseArray<>();
        }

        public void cancelTimers() {
            if (timers == null) {
                return;
            }

            for (int i = 0; i < timers.size(); i++) {
                CountDownTimer timer = timers.get(timers.keyAt(i));
                if (timer != null) {
                    timer.cancel();
                }
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        SparseArray<CountDownTimer> timers;

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            NewViewHolder vh = (NewViewHolder) holder;
            AppCard card = items.get(position);
            ImageLoader.loadPrizeImage(vh.pictureView, card.picture);
            vh.nameText.setText(card.name);

            // Status text and action area start hidden on every bind, so a recycled row shows them
            // only when the branches below turn them on.
            vh.statusText.setVisibility(View.GONE);
            vh.actionLayout.setVisibility(View.GONE);

            // Same routing as Adapter's action listener, shared by the picture, the action area
            // and the result area.
            ActivityClickListener activityClickListener = new ActivityClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Logger.d(TAG, "" + JsonHelper.getInstance().getGson().toJson(card));

                    if (card.status == 1) {
                        if (card.syntheticEndTime - System.currentTimeMillis() <= 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                            SkinSynthesisIngDialog.show(context, map, card.id);
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                            SkinSynthesisIngDialog.show(context, map, card.id);
                        }
                    } else if (card.status == 2) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                        ReceiveAwardDialog.showTaskProgressDialog(context, map, card.id);
                    } else if (card.status == 3) {
                        if (card.isService == 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("page_source", PrizeRecordDialog.class.getCanonicalName());
                            FillInTheInformationDialog.show(context, map, card);
                        }
                    }
                }
            });
            vh.pictureView.setOnClickListener(activityClickListener);
            vh.actionLayout.setOnClickListener(activityClickListener);
            vh.resultLayout.setOnClickListener(activityClickListener);

            // Status 2 shows the claim icon with the action area and makes the result area
            // INVISIBLE, keeping its space. Status 3 only sets the icon, so the action area stays
            // hidden from above.
            if (card.status == 2) {
                vh.actionLayout.setVisibility(View.VISIBLE);
                vh.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_status_claim));
                vh.resultLayout.setVisibility(View.INVISIBLE);
            } else if (card.status == 3) {
                if (card.isService == 0) {
                    vh.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_status_contact_service));
                } else {
                    vh.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_status_exchanged));
                }
            }

            // A missing end time becomes now, so a status-1 card with no end time takes the
            // finished branch.
            if (card.syntheticEndTime == null) {
                card.syntheticEndTime = System.currentTimeMillis();
            }

            if (card.speedup == 1) {
            }

            long endTime = card.syntheticEndTime - System.currentTimeMillis();
            // Cancels the recycled holder's previous countdown before a new one can start.
            if (null != vh.timer) {
                vh.timer.cancel();
            }
            if (card.status == 1) {
                if (endTime > 0) {
                    String timeStr = TimeUtils.formatCountdown(endTime);
                    vh.statusText.setText(timeStr);
                    vh.statusText.setVisibility(View.VISIBLE);

                    // INVISIBLE keeps the action area's space in the row while the countdown runs.
                    vh.actionLayout.setVisibility(View.INVISIBLE);


                    // Recomputes the remaining time from the card's end time on every one-second
                    // tick; onFinish leaves the last text in place.
                    vh.timer = new CountDownTimer(endTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String timeStr = TimeUtils.formatCountdown(card.syntheticEndTime - System.currentTimeMillis());
                            vh.statusText.setText(timeStr);
                        }

                        @Override
                        public void onFinish() {

                        }
                    };

                    vh.timer.start();
                    // The timer is registered so cancelTimers can stop it.
                    timers.put(vh.statusText.hashCode(), vh.timer);
                } else {
                    // Finished synthesis: the result area is hidden and the action area shows the
                    // view-result icon with '查看结果'.
                    vh.resultLayout.setVisibility(View.GONE);

                    vh.statusText.setVisibility(View.VISIBLE);
                    vh.statusText.setTextSize(DensityUtils.dpToPx(context, 6f));
                    vh.statusText.setText("查看结果");
                    vh.statusIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_status_view_result));

                    vh.actionLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            return new NewViewHolder(LayoutInflater.from(context).inflate(R.layout.item_prize_record_new, parent, false));
        }

        public static class NewViewHolder extends RecyclerView.ViewHolder {
            ImageView pictureView;
            TextView nameText;
            TextView statusText;
            ImageView badgeView;
            RelativeLayout actionLayout;
            RelativeLayout resultLayout;
            CountDownTimer timer;
            ImageView statusIcon;

            public NewViewHolder(@androidx.annotation.NonNull View itemView) {
                super(itemView);
                pictureView = itemView.findViewById(R.id.iv_prize_picture);
                nameText = itemView.findViewById(R.id.tv_prize_name);
                statusText = itemView.findViewById(R.id.tv_prize_status);
                badgeView = itemView.findViewById(R.id.iv_badge);
                actionLayout = itemView.findViewById(R.id.rl_prize_action);
                resultLayout = itemView.findViewById(R.id.rl_prize_result);
                statusIcon = itemView.findViewById(R.id.iv_status_icon);
            }
        }
    }

    /**
     * Type of the static refreshListener set by showPrizeRecordWithImageTabs.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Callback for the confirm button of showConfirmDialog.
     */
    public interface Listener {
        void onConfirm();
    }

    /**
     * Null until showPrizeRecordWithTabs first runs, after which it belongs to the most recently
     * opened text-tab dialog.
     */
    private static MutableLiveData<Integer> statusLiveData;

    /**
     * Returns the raw type, and returns null before any text-tab dialog has been opened.
     */
    public static MutableLiveData getStatusLiveData() {
        return statusLiveData;
    }

    /**
     * Status of the selected text tab; it starts at 1.
     */
    private static int currentStatus = 1;

    /**
     * Returns its argument unchanged after storing it.
     */
    public static int setCurrentStatus(int status) {
        currentStatus = status;
        return status;
    }

    /**
     * Reposts the remembered status, for example 3 after '已兑换' was selected; it does nothing
     * before a text-tab dialog has been created.
     */
    public static void refreshCurrentStatus() {
        if (null != statusLiveData) {
            statusLiveData.postValue(currentStatus);
        }
    }

    /**
     * Null until showPrizeRecordWithImageTabs runs; each later call replaces it.
     */
    public static RefreshListener refreshListener;
}
