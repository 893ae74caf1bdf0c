/*
 * Shows two full-screen pickers where the user moves cards from a server-fed grid into a
 * horizontal selection strip. Each dialog shows a percentage that rises by five per selected copy
 * and reports the result through Listener. showSkipFragmentsDialog keeps its lists and adapters in
 * static fields. Its loadCardTypes builds a category strip, and each category load runs loadCards
 * on an RxJava IO thread, then filters the reply, subtracts the current selection and refreshes
 * the grid on the main thread. showCardSelectionDialog does the same with local lists, a TabLayout
 * and a LiveData switchMap that refetches the grid whenever a tab posts its type id.
 */
package com.my.app.ui.dialog.skin_synthesis.add_skip_fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.CardType;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.dialog.DialogManager;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.ToastUtils;

public class AddSkipFragmentsDialog {
    public static final String TAG = "AddSkipFragmentsDialog";
    /**
     * Replaced by each showSkipFragmentsDialog call; loadCards and the tap handlers reach them
     * through the getters, so they always act on the adapters of the most recently shown dialog.
     */
    public static NewAdapter1 availableAdapter;
    public static NewAdapter2 selectedAdapter;

    /**
     * availableCards is shared by every showSkipFragmentsDialog call and replaced by each category
     * load. selectedCards is the list each call is handed; in this class it changes only through taps.
     */
    public static List<AppCard> availableCards = new ArrayList<>();
    public static List<AppCard> selectedCards = new ArrayList<>();

    /**
     * Callbacks for the two bottom buttons. onConfirm receives the live selection list itself
     * (selectedCards or datas), and onObtainFragments is fired by the cancel button instead of a
     * confirm.
     */
    public interface Listener {
        void onConfirm(List<AppCard> cards);
        void onObtainFragments();
    }

    /**
     * Shows the skip-fragment picker. Available cards come from the category strip built by
     * loadCardTypes. The selection is datas, held in the static selectedCards, whose counts already
     * feed the first progress value.
     */
    public static void showSkipFragmentsDialog(Context context, GiftDetail giftDetail, final List<AppCard> datas,
                                               Listener listener, Map<String, Object> eventPage) {
        // From here on, the handlers and loadCards edit the caller's list in place through this
        // static field.
        selectedCards = datas;
        View view = View.inflate(context, R.layout.dialog_add_skip_fragments, null);

        final Dialog dialog = DialogManager.createTrackedDialog(context, eventPage);
        // setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable(false) has to
        // come after it. With this order, neither back nor an outside touch cancels, and the
        // dialog closes only through its own buttons.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // Widening the window attributes to MATCH_PARENT makes the dialog fill the screen instead
        // of wrapping its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        DialogManager.checkInterstitial(context);

        LinearLayout ll_card_type = view.findViewById(R.id.ll_card_type);
        ImageView iv_close = view.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tv_pro = view.findViewById(R.id.tv_pro);
        RecyclerView rv_card1 = view.findViewById(R.id.rv_card1);
        RecyclerView rv_card2 = view.findViewById(R.id.rv_card2);
        // Both adapters wrap the shared static lists rather than copies, so editing availableCards
        // or selectedCards and then calling notifyDataSetChanged is how the grid and strip are
        // redrawn.
        availableAdapter = new NewAdapter1(context, availableCards);
        selectedAdapter = new NewAdapter2(context, selectedCards);

        // Progress is a base chosen from giftDetail.cardNumNow (1 gives 0, 2 gives 50, 3 or more
        // gives 100, anything else 0), plus five per selected copy. For example, cardNumNow 2 with
        // selections of 3 and 1 copies gives 50 + 4*5 = 70%. With cardNumNow 3 and one copy it
        // shows 105%, since no cap is applied.
        int allGiftCardNow = giftDetail.cardNumNow;
        for (AppCard card : selectedCards) {
            allGiftCardNow += card.cardNumNow;
        }
        int percent = 0;
        if (giftDetail.cardNumNow == 1) {
            percent = 0;
        } else if (giftDetail.cardNumNow == 2) {
            percent = 50;
        } else if (giftDetail.cardNumNow >= 3) {
            percent = 100;
        }
        tv_pro.setText(""+(percent+(allGiftCardNow - giftDetail.cardNumNow)*5)+"%");

        // Picking from the grid moves one copy: the selection gains one and the tapped grid card
        // loses one.
        availableAdapter.setListener(new NewAdapter1.Listener() {
            @Override
            public void onItemClick(AppCard appCard) {
                Logger.d(TAG, "adapter1 onClick : " + appCard);
                // A grid card with no copies left is ignored, so the selected count for an id
                // can't exceed what the server reported.
                if (appCard.cardNumNow <= 0) {
                    return;
                }
                // The scan has no break, so every entry with a matching id is counted as present.
                boolean exists = false;
                for (int i = 0; i < selectedCards.size(); i++) {
                    if (selectedCards.get(i).cardId.intValue() == appCard.cardId.intValue()) {
                        exists = true;
                    }
                }
                if (exists) {
                    Logger.d(TAG, "exists" + selectedCards.size());
                    for (int i = 0; i < selectedCards.size(); i++){
                        AppCard card = selectedCards.get(i);
                        if (card.cardId.intValue() == appCard.cardId.intValue()) {
                            // Each matching entry is incremented, which is a single increment as
                            // long as ids in the selection stay unique. The add branch only
                            // creates an entry when none matches, so that holds for entries made
                            // here.
                            card.cardNumNow++;
                        }
                    }
                } else {
                    Logger.d(TAG, "not exists");
                    // The selection gets its own AppCard with a count of 1 rather than the grid
                    // object, so the two counts can move in opposite directions without sharing
                    // state.
                    AppCard appCard1 = new AppCard();
                    appCard1.cardId = appCard.cardId;
                    appCard1.name = appCard.name;
                    appCard1.cardNumNow = 1;
                    appCard1.cardQuality = appCard.cardQuality;
                    appCard1.picture = appCard.picture;
                    selectedCards.add(appCard1);
                }
                int allGiftCardNow = giftDetail.cardNumNow;
                for (AppCard card : selectedCards) {
                    allGiftCardNow += card.cardNumNow;
                }

                int percent = 0;
                if (giftDetail.cardNumNow == 1) {
                    percent = 0;
                } else if (giftDetail.cardNumNow == 2) {
                    percent = 50;
                } else if (giftDetail.cardNumNow >= 3) {
                    percent = 100;
                }
                // Same formula as the initial value, recomputed from the whole selection after the
                // change.
                int progress = percent+(allGiftCardNow - giftDetail.cardNumNow)*5;
                tv_pro.setText(""+progress+"%");
                getSelectedAdapter().notifyDataSetChanged();
                // The grid card is decremented only after the selection is updated. The progress
                // depends only on the selection, so this order doesn't change the shown
                // percentage.
                appCard.cardNumNow--;
                getAvailableAdapter().notifyDataSetChanged();
            }
        });
        // Removing from the strip returns one copy. The selected entry loses one, and any grid
        // card with the same id gains one.
        selectedAdapter.setListener(new NewAdapter2.Listener() {
            @Override
            public void onItemClick(AppCard appCard) {
                Logger.d(TAG, "adapter2 onDelete " + appCard);
                appCard.cardNumNow--;
                // Only the category currently loaded is updated. If the card belongs to another
                // category, nothing is returned here, and that category's counts are recomputed
                // from the server minus the selection when it is loaded again.
                for (int i = 0; i < availableCards.size(); i++){
                    AppCard card = availableCards.get(i);
                    if (card.cardId.intValue() == appCard.cardId.intValue()) {
                        card.cardNumNow++;
                    }
                }
                // The entry leaves the strip once its count reaches zero (or below), so the strip
                // only lists ids with at least one copy.
                if (appCard.cardNumNow <= 0) {
                    selectedCards.remove(appCard);
                }

                int allGiftCardNow = giftDetail.cardNumNow;
                for (AppCard card : selectedCards) {
                    allGiftCardNow += card.cardNumNow;
                }
                int percent = 0;
                if (giftDetail.cardNumNow == 1) {
                    percent = 0;
                } else if (giftDetail.cardNumNow == 2) {
                    percent = 50;
                } else if (giftDetail.cardNumNow >= 3) {
                    percent = 100;
                }
                int progress = percent+(allGiftCardNow - giftDetail.cardNumNow)*5;
                tv_pro.setText(""+progress+"%");

                getAvailableAdapter().notifyDataSetChanged();
                getSelectedAdapter().notifyDataSetChanged();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        // 设置面的卡片列表
        rv_card1.setLayoutManager(gridLayoutManager);
        rv_card1.setAdapter(availableAdapter);
        // With change animations off, the full rebind after every tap redraws the tiles in place
        // instead of cross-fading them.
        SimpleItemAnimator animator = (SimpleItemAnimator) rv_card1.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // 设置已选碎片列表
        rv_card2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rv_card2.setAdapter(selectedAdapter);

        // Fills the category strip asynchronously; the first category's cards are requested as
        // soon as the categories arrive, so the grid starts empty.
        loadCardTypes(context, ll_card_type, giftDetail.cardQuality, giftDetail);

        ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
        ImageView iv_ok = view.findViewById(R.id.iv_ok);
        // Dismisses first, then hands the selection list to the caller. The list is the same
        // object the dialog was editing, not a snapshot.
        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onConfirm(selectedCards);
                }
            }
        });
        // The second button discards nothing explicitly, but it reports onObtainFragments instead
        // of the selection.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onObtainFragments();
                }
            }
        });
    }

    /**
     * Local-state twin of showSkipFragmentsDialog. The grid list, category list and adapters
     * belong to this call, and datas is edited directly instead of through the static
     * selectedCards.
     */
    public static void showCardSelectionDialog(Context context, GiftDetail giftDetail, final List<AppCard> datas,
                                               Listener listener, Map<String, Object> eventPage) {

        // Logs the incoming selection as JSON before the target card is filtered out of it.
        Logger.d(TAG, "datas\n:" + JsonHelper.getInstance().getGson().toJson(datas));
        View view = View.inflate(context, R.layout.dialog_card_selection, null);

        final Dialog dialog = DialogManager.createTrackedDialog(context, eventPage);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        ImageView iv_close = view.findViewById(R.id.iv_selection_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("category", "button_click");
                    eventData.put("button_name", "关闭");
                    eventData.put("page_name", AddSkipFragmentsDialog.class.getCanonicalName());
                    Analytics.getInstance().track(eventData);
                }
            }
        });

        // 因为传过来时会包含其中卡片，所以需要移除相同的卡片
        Iterator<AppCard> iterator = datas.iterator();
        // An Iterator is used so entries can be removed while walking the list without a
        // ConcurrentModificationException. This also mutates the caller's list.
        while (iterator.hasNext()){
            AppCard card = iterator.next();
            if (giftDetail.id.intValue() == card.cardId.intValue()) {
                iterator.remove();
            }
        }

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        RecyclerView rv = view.findViewById(R.id.rv_cards);

        // Filled once the category request returns; the tab listener reads it by tab position, so
        // its order must match the order the tabs are added in.
        final List<CardType> cardTypes = new ArrayList<>();

        // 这里的Card是提供选择的主要卡片
        List<AppCard> cards = new ArrayList<>();
        // Refilled on every tab change by the LiveData observer below; the remove handler returns
        // copies into it.
        final Adapter1 adapter = new Adapter1(context, cards);
        GridLayoutManager layoutManager1 = new GridLayoutManager(context, 3);
        rv.setLayoutManager(layoutManager1);
        rv.setAdapter(adapter);

        RecyclerView rv_card2 = view.findViewById(R.id.rv_selected_cards);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        rv_card2.setLayoutManager(linearLayoutManager);
        // Adapter2 shows datas directly, so every edit to datas below is followed by
        // adapter2.notifyDataSetChanged().
        final Adapter2 adapter2 = new Adapter2(context, datas);
        rv_card2.setAdapter(adapter2);

        TextView tv_pro = view.findViewById(R.id.tv_selection_pro);
        // Same progress rule as the other dialog: a base from giftDetail.cardNumNow (0, 50 or 100)
        // plus five per copy in datas. For example, cardNumNow 1 with 2 copies shows 10%.
        int allGiftCardNow = giftDetail.cardNumNow;
        for (AppCard card : datas) {
            allGiftCardNow += card.cardNumNow;
        }
        int percent = 0;
        if (giftDetail.cardNumNow == 1) {
            percent = 0;
        } else if (giftDetail.cardNumNow == 2) {
            percent = 50;
        } else if (giftDetail.cardNumNow >= 3) {
            percent = 100;
        }
        tv_pro.setText(""+(percent+(allGiftCardNow - giftDetail.cardNumNow)*5)+"%");

        adapter.setListener(new Adapter1.Listener() {
            @Override
            public void onItemClick(AppCard appCard) {
                Logger.d(TAG, "adapter1 onClick : " + appCard);
                // As in the other dialog, a tapped grid card with zero copies left is ignored.
                if (appCard.cardNumNow <= 0) {
                    return;
                }
                boolean exists = false;
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).cardId.intValue() == appCard.cardId.intValue()) {
                        exists = true;
                    }
                }
                if (exists) {
                    Logger.d(TAG, "exists" + datas.size());
                    for (int i = 0; i < datas.size(); i++){
                        AppCard card = datas.get(i);
                        if (card.cardId.intValue() == appCard.cardId.intValue()) {
                            card.cardNumNow++;
                        }
                    }
                } else {
                    Logger.d(TAG, "not exists");
                    // A fresh AppCard holding one copy goes into datas, so the grid object's count
                    // is decremented independently afterwards.
                    AppCard appCard1 = new AppCard();
                    appCard1.cardId = appCard.cardId;
                    appCard1.name = appCard.name;
                    appCard1.cardNumNow = 1;
                    appCard1.cardQuality = appCard.cardQuality;
                    appCard1.picture = appCard.picture;
                    datas.add(appCard1);
                }
                int allGiftCardNow = giftDetail.cardNumNow;
                for (AppCard card : datas) {
                    allGiftCardNow += card.cardNumNow;
                }

                int percent = 0;
                if (giftDetail.cardNumNow == 1) {
                    percent = 0;
                } else if (giftDetail.cardNumNow == 2) {
                    percent = 50;
                } else if (giftDetail.cardNumNow >= 3) {
                    percent = 100;
                }
                int progress = percent+(allGiftCardNow - giftDetail.cardNumNow)*5;
                tv_pro.setText(""+progress+"%");
                adapter2.notifyDataSetChanged();
                // The grid card loses its copy after the strip is refreshed; the progress was
                // already computed from datas alone.
                appCard.cardNumNow--;
                adapter.notifyDataSetChanged();
            }
        });
        adapter2.setListener(new Adapter2.Listener() {
            @Override
            public void onItemClick(AppCard appCard) {
                Logger.d(TAG, "adapter2 onDelete " + appCard);
                // The selected entry loses one copy, and the matching card in the current grid
                // list, if present, gets it back.
                appCard.cardNumNow--;
                for (int i = 0; i < cards.size(); i++){
                    AppCard card = cards.get(i);
                    if (card.cardId.intValue() == appCard.cardId.intValue()) {
                        card.cardNumNow++;
                    }
                }
                // Removal here happens only at exactly zero, so an entry that arrived with a count
                // of zero or less is decremented further and stays in the strip.
                if (appCard.cardNumNow == 0) {
                    datas.remove(appCard);
                }

                int allGiftCardNow = giftDetail.cardNumNow;
                for (AppCard card : datas) {
                    allGiftCardNow += card.cardNumNow;
                }
                int percent = 0;
                if (giftDetail.cardNumNow == 1) {
                    percent = 0;
                } else if (giftDetail.cardNumNow == 2) {
                    percent = 50;
                } else if (giftDetail.cardNumNow >= 3) {
                    percent = 100;
                }
                int progress = percent+(allGiftCardNow - giftDetail.cardNumNow)*5;
                tv_pro.setText(""+progress+"%");

                adapter.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
            }
        });

        // Carries the card type id of the selected tab; each posted value triggers a new card-list
        // request through the switchMap below.
        MutableLiveData<Integer> liveData = new MutableLiveData<>();

        // switchMap swaps in a new source for each type id and stops listening to the previous
        // one. A slow reply for an earlier tab is then posted to a source nobody observes and
        // doesn't reach the grid.
        Transformations.switchMap(liveData, new Function<Integer, LiveData<ApiResult<AppCardListResult>>>() {
            @Override
            public LiveData<ApiResult<AppCardListResult>> apply(Integer input) {
                // The request starts in onActive, which runs when switchMap attaches this source
                // under the forever observer. The reply is delivered with postValue because it is
                // produced on the IO thread.
                return new LiveData<ApiResult<AppCardListResult>>(){
                    @Override
                    public void onActive() {
                        AppExecutors.getInstance().runOnIo(new Runnable() {
                            @Override
                            public void run() {
                                ApiClient apiClient = ApiClient.getInstance();
                                ApiResult<AppCardListResult> apiResult = apiClient.getCardList(input, giftDetail.cardQuality);
                                postValue(apiResult);
                            }
                        });
                    }
                };
            }
        }).observeForever(new Observer<ApiResult<AppCardListResult>>() {
            @Override
            public void onChanged(ApiResult<AppCardListResult> o) {

                // On error the grid keeps whatever it showed before, since cards is cleared only
                // on the success path.
                if (o.getError() != null){
                    ToastUtils.show("数据获取失败");
                } else {
                    // Assumes a successful result carries non-null data; only its list field is
                    // null-checked.
                    List<AppCard> backs = o.getData().list;
                    cards.clear();
                    if (backs != null) {
                        for (AppCard card : backs) {
                            // The target card (giftDetail.id) is excluded, matching the removal
                            // from datas above, so it can't be selected as its own fragment.
                            if (giftDetail.id.intValue() != card.cardId.intValue()) {
                                cards.add(card);
                            }
                        }
                        // Subtracting the selected copies makes the grid show what is still
                        // available. For example, a server count of 5 with 2 copies of the same id
                        // already selected shows 3.
                        for (AppCard card : cards) {
                            for (AppCard card1 : datas) {
                                if (card.cardId.intValue() == card1.cardId.intValue()) {
                                    card.cardNumNow -= card1.cardNumNow;
                                    Logger.d(TAG, "card.num : " + card.cardNumNow);
                                }
                            }
                        }
                        // The refresh is posted to the main thread through AppExecutors.
                        AppExecutors.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ToastUtils.show("数据获取失败");
                    }
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int index = tab.getPosition();
                // Guards against selections fired before the category list has arrived; once it
                // arrives, the tab position indexes cardTypes directly.
                if (cardTypes.size() > 0) {
                    CardType type = cardTypes.get(index);
                    // 按选中的分类重新加载卡片列表
                    liveData.postValue(type.cardTypeId);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    // Hands back datas after dismissing, with the target card removed and all taps
                    // applied.
                    listener.onConfirm(datas);
                }

                // The analytics events are sent only when tracking is enabled, and each records
                // the button label and this class's canonical name as the page.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("category", "button_click");
                    eventData.put("button_name", "确定");
                    eventData.put("page_name", AddSkipFragmentsDialog.class.getCanonicalName());
                    Analytics.getInstance().track(eventData);
                }
            }
        }));
        tv_cancel.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onObtainFragments();
                }
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("category", "button_click");
                    eventData.put("button_name", "获取碎片");
                    eventData.put("page_name", AddSkipFragmentsDialog.class.getCanonicalName());
                    Analytics.getInstance().track(eventData);
                }
            }
        }));

        // 加载分类列表
        AppExecutors.getInstance().runOnIo(new Runnable() {
            @Override
            public void run() {
                ApiClient apiClient = ApiClient.getInstance();
                ApiResult<List<CardType>> apiResult = apiClient.getCardTypes();
                if (apiResult.getError() != null) {
                    ToastUtils.show("分类获取失败");
                    return;
                }
                AppExecutors.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        List<CardType> data = apiResult.getData();
                        // cardTypes is filled before the tabs are added, so any tab selection
                        // fired while adding them already finds its CardType at the same index.
                        cardTypes.addAll(data);
                        for (int i = 0; i < data.size(); i++) {
                            CardType type = data.get(i);
                            tabLayout.addTab(tabLayout.newTab());
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            // Each tab gets a custom inflated view whose title is the category
                            // name, instead of the tab's default text.
                            View v = View.inflate(context, R.layout.item_card_type_tab, null);
                            tab.setCustomView(v);
                            TextView tv_title = v.findViewById(R.id.tv_title);
                            tv_title.setText(type.cardType);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the static strip adapter of the latest showSkipFragmentsDialog call; it is null
     * until that method has run once.
     */
    public static NewAdapter2 getSelectedAdapter() {
        return selectedAdapter;
    }


    /**
     * Fetches the categories and builds one clickable view per category inside ll_card_type. The
     * first entry starts highlighted and its cards are loaded immediately. Tapping any entry
     * resets every background, reloads that category and highlights the tapped one.
     */
    public static void loadCardTypes(Context context, LinearLayout ll_card_type, int quality, GiftDetail giftDetail) {
        // The work runs on the RxJava IO scheduler and the result is handled on the Android main
        // thread, so the views are built on the UI thread. The source emits exactly one item, so
        // the DROP strategy has nothing to drop.
        Flowable.create(new FlowableOnSubscribe<ApiResult<List<CardType>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<List<CardType>>> emitter) throws Throwable {

                ApiClient apiClient = ApiClient.getInstance();
                ApiResult<List<CardType>> result = apiClient.getCardTypes();
                emitter.onNext(result);
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<List<CardType>>>() {
                    @Override
                    public void accept(ApiResult<List<CardType>> result) throws Throwable {
                        if (result.getError() != null){
                            ToastUtils.show("游戏获取失败");
                        } else {
                            List<CardType> types = result.getData();
                            // Collects every inflated entry so each click handler can reset all
                            // backgrounds, not just its own.
                            List<View> views = new ArrayList<>();
                            for (int i = 0; i < types.size(); i++) {
                                CardType type = types.get(i);
                                View v = LayoutInflater.from(context).inflate(R.layout.item_card_type,
                                        ll_card_type, false);
                                views.add(v);
                                ll_card_type.addView(v);
                                TextView cardtype = v.findViewById(R.id.tv_card_type);
                                // Only index 0 triggers a load here; the other categories load on
                                // tap.
                                if (i == 0) {
                                    cardtype.setBackground(context.getResources().getDrawable(R.mipmap.bg_card_type_selected));
                                    // 加载该分类的卡片
                                    reloadCards(giftDetail, type.cardTypeId, giftDetail.cardQuality);
                                } else {
                                    cardtype.setBackground(context.getResources().getDrawable(R.mipmap.bg_card_type_normal));
                                }
                                cardtype.setText(type.cardType);
                                // A final copy of the loop index lets the click handler find its
                                // own view in views.
                                int finalI = i;
                                v.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 处理分类点击事件
                                        for (View view : views) {
                                            TextView card_name = view.findViewById(R.id.tv_card_type);
                                            card_name.setBackground(context.getResources().getDrawable(R.mipmap.bg_card_type_normal));
                                        }
                                        // 加载该分类的卡片
                                        reloadCards(giftDetail, type.cardTypeId, giftDetail.cardQuality);

                                        TextView card_name = views.get(finalI).findViewById(R.id.tv_card_type);
                                        card_name.setBackground(context.getResources().getDrawable(R.mipmap.bg_card_type_selected));
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Entry point used by the category strip; it delegates directly to loadCards with the same
     * arguments.
     */
    public static void reloadCards(GiftDetail giftDetail, int cardTypeId, int cardQuality) {
        loadCards(giftDetail, cardTypeId, cardQuality);
    }

    /**
     * Fetches the cards of one category and quality, then rebuilds availableCards without the
     * target card and with the current selection subtracted. It relies on showSkipFragmentsDialog
     * having already set availableAdapter, because the result is pushed through
     * getAvailableAdapter().
     */
    public static void loadCards(GiftDetail giftDetail, int cardTypeId, int cardQuality) {
        Flowable.create(new FlowableOnSubscribe<ApiResult<AppCardListResult>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<AppCardListResult>> emitter) throws Throwable {

                ApiClient apiClient = ApiClient.getInstance();
                ApiResult<AppCardListResult> result = apiClient.getCardList(cardTypeId, cardQuality);
                emitter.onNext(result);
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<AppCardListResult>>() {
                    @Override
                    public void accept(ApiResult<AppCardListResult> o) throws Throwable {
                        if (o.getError() != null){
                            ToastUtils.show("数据获取失败");
                        } else {
                            List<AppCard> backs = o.getData().list;
                            // Cleared before the null check, so a reply with no list leaves
                            // availableCards, and the grid, empty.
                            availableCards.clear();
                            if (backs != null) {
                                for (AppCard card : backs) {
                                    // Drops the target card itself (giftDetail.id), so it can't be
                                    // picked as a fragment of itself.
                                    if (giftDetail.id.intValue() != card.cardId.intValue()) {
                                        availableCards.add(card);
                                    }
                                }
                                // Reduces each server count by the copies already in
                                // selectedCards. For example, 4 reported with 1 selected shows 3,
                                // so switching categories back and forth doesn't hand out copies
                                // twice.
                                for (AppCard card : availableCards) {
                                    for (AppCard card1 : selectedCards) {
                                        if (card.cardId.intValue() == card1.cardId.intValue()) {
                                            card.cardNumNow -= card1.cardNumNow;
                                            Logger.d(TAG, "card.num : " + card.cardNumNow);
                                        }
                                    }
                                }
                                getAvailableAdapter().notifyDataSetChanged();
                            } else {
                                // The grid is still refreshed so that the cleared list is what the
                                // user sees alongside the failure toast.
                                getAvailableAdapter().notifyDataSetChanged();
                                ToastUtils.show("数据获取失败");
                            }
                        }
                    }
                });
    }

    /**
     * Returns the static grid adapter of the latest showSkipFragmentsDialog call; loadCards and
     * the tap handlers use it to redraw the grid.
     */
    public static NewAdapter1 getAvailableAdapter() {
        return availableAdapter;
    }
}
