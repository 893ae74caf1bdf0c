/*
 * Drives the card-draw screen: a row of card-package tabs, a four-column super wish pool grid, a
 * five-column normal wish pool grid, the wish coin balance drawn one digit per view, and buttons
 * to draw with coins, open a package, or refresh the pool. onViewStateRestored builds the adapters
 * and starts loadCardPackages and refreshCoins; loadCardPackages builds the tabs and loads the
 * first package's pool, and each tab click changes selectedTabIndex and currentCardId and reloads
 * the pool. loadWishPool refills superPollCards and wishPollCards in place, and the adapters show
 * those same lists. Draw and open play the flip animation, wait 500 ms on a background thread,
 * call the server, then on the main thread update the stored UserInfo and show one congratulations
 * dialog per card. The view fields set in initView are used by every other method, so it must run
 * before them.
 */
package com.my.app.ui.new_fragments.draw_card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.CardPackageInfo;
import com.my.app.bean.GiftDetail;
import com.my.app.bean.UserInfo;
import com.my.app.bean.WishPoolInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.AddGoldDialog;
import com.my.app.ui.dialog.CongratulationsDialog;
import com.my.app.ui.dialog.OpenCardBoxDialog;
import com.my.app.ui.dialog.RefreshCardHolderDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.my.app.ui.fragment.lottery.LotteryFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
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

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MainThreadHelper;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.SoundManager;
import unnamed.ToastHelper;
import unnamed.ToastUtils;
import unnamed.UserRepository;

/**
 * Tab state is index-aligned: cardPackages, tabViews and the tab's click index all share the same
 * position, and selectedTabIndex and currentCardId are always changed together, so currentCardId
 * equals cardPackages.get(selectedTabIndex).id after any tab load.
 */
public class DrawCardFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG ="DrawCardFragment";


    public boolean initialized = false;
	
    /**
     * Index into cardPackages and tabViews; set to 0 after the package list loads and to the
     * clicked position on each tab click. drawCard and the free open path read it to pick the
     * package id.
     */
    public int selectedTabIndex = 0;

    public ImageView openCardPackageButton; //开卡包
    public ImageView drawButton; // 抽心愿
    public ImageView refreshCardButton; // 刷新卡池
    /**
     * Made VISIBLE just before each flipOut call; flipOut's end listener sets it to GONE again.
     */
    public ImageView flipImage; // 翻转动效图
    public ImageView showcaseButton; // 晒单
    public ImageView ruleButton; // 规则
    public ImageView refreshButton; // 刷新
    public ImageView cardBoxButton; // 卡包
    public RecyclerView superRecyclerView,wishRecyclerView;
    public RelativeLayout rewardLayout;
    public LinearLayout coinLayout, packageTabLayout;
    public TextView remainCountText;
    /**
     * Created in onViewStateRestored over superPollCards and wishPollCards; loadWishPool calls
     * notifyDataSetChanged on both, so they must exist before its callback runs.
     */
    public Adapter1 superAdapter;
    public Adapter2 wishAdapter;
    public AutoPollRecyclerView autoPollRecyclerView;
    public List<View> cachedViews = new ArrayList<>();

    /**
     * One inflated tab per loaded package, appended in the same order as cardPackages so
     * highlightTab(index) and cardPackages.get(index) refer to the same package.
     */
    public List<View> tabViews = new ArrayList<>();

    /**
     * Both pool lists are cleared and refilled in place rather than reassigned, because the
     * adapters keep references to these exact list objects.
     */
    public List<AppCard> superPollCards = new ArrayList<>(); // 超级心愿池的卡
    public List<AppCard> wishPollCards = new ArrayList<>(); // 普通心愿池的卡
    /**
     * Appended in server order by loadCardPackages; position equals tab index.
     */
    public List<CardPackageInfo> cardPackages = new ArrayList<>();
    /**
     * Shared by the open and refresh ad flows: each load overwrites it, and the listener callbacks
     * read isRewarded(), setExtras and show through this field rather than a local.
     */
    public RewardedAd rewardedAd;

    /**
     * Returns a fragment with an empty arguments bundle; nothing is read from it in the shown
     * code.
     */
    public static DrawCardFragment newInstance() {
        Bundle arguments = new Bundle();
        DrawCardFragment drawCard = new DrawCardFragment();
        drawCard.setArguments(arguments);
        return drawCard;
    }

    /**
     * Resets every tab first (selected mark INVISIBLE, title white), then marks only the tab at
     * index with a visible mark and the darker title color, so exactly one tab is highlighted.
     * index must be below tabViews.size(), otherwise tabViews.get throws
     * IndexOutOfBoundsException.
     */
    public final void highlightTab(int index) {
        // 恢复所有按钮为原始颜色
        for (View tabView : tabViews) {
            ImageView tabSelectedMark = tabView.findViewById(R.id.iv_tab_selected);
            ImageView tabImage = tabView.findViewById(R.id.iv_tab_image);
            TextView titleText = tabView.findViewById(R.id.tv_tab_title);
            tabSelectedMark.setVisibility(View.INVISIBLE);
            titleText.setTextColor(Color.parseColor("#ffffff"));
        }

        // 选中当前按钮并高亮显示
        View selectedTabView = tabViews.get(index);
        ImageView tabSelectedMark = selectedTabView.findViewById(R.id.iv_tab_selected);
        ImageView tabImage = selectedTabView.findViewById(R.id.iv_tab_image);
        TextView titleText = selectedTabView.findViewById(R.id.tv_tab_title);
        tabSelectedMark.setVisibility(View.VISIBLE);
        titleText.setTextColor(Color.parseColor("#AB4D09"));
    }

    /**
     * 获取心愿池详情
     */
    public final void loadWishPool(int id){
        // Emits a single getWishPool result from an IO thread and handles it on the main thread.
        // With the default DROP strategy and one emission, backpressure never drops anything here.
        // The package id comes in as a parameter, so it does not depend on currentCardId being set
        // yet.
        Flowable.create(new FlowableOnSubscribe<ApiResult<WishPoolInfo>>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<ApiResult<WishPoolInfo>> emitter) throws Throwable {
                        ApiResult<WishPoolInfo> result = ApiClient.getInstance().getWishPool(id);
                        emitter.onNext(result);
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())  // 指定被观察者在IO线程
                .observeOn(AndroidSchedulers.mainThread())  // 指定观察者在主线程
                .subscribe((result)->{
                    // A result carrying an error changes nothing: lists, adapters and the
                    // remaining count keep their previous contents and no message is shown.
                    if (result.getError() == null) {
                        WishPoolInfo wishPoolInfo = result.getData();
                        Logger.d(TAG,"" + JsonHelper.getInstance().getGson().toJson(wishPoolInfo));
                        // 根据心愿池id获取对应的普通池的消耗卡和超级池的卡
                        List<AppCard> normalCards = wishPoolInfo.wishPollCardVoList;
                        List<AppCard> superCards = wishPoolInfo.wishSuperPollCardVoList;

                        // The remaining package count comes straight from the response and is
                        // shown as plain text.
                        remainCountText.setText("" + wishPoolInfo.remainCardPackageNum);
                        // clear then addAll keeps the adapters' list references valid; addAll
                        // needs the response lists to be non-null.
                        superPollCards.clear();
                        superPollCards.addAll(superCards);
                        wishPollCards.clear();
                        wishPollCards.addAll(normalCards);
                        superAdapter.notifyDataSetChanged();
                        wishAdapter.notifyDataSetChanged();
                    }
                });
    }

    // 消耗心愿币抽卡
    public final void drawCard(){
        // 抽心愿
            if (isAllCardsEmpty()) {
                // If every card in both pools has cardNumNow 0, drawing is replaced by an offer to
                // refresh the pool, and confirming calls refreshCardBox; nothing is bought and no
                // coin check happens.
                Map<String, Object> extras = new HashMap<>();
                RefreshCardHolderDialog.show(getContext(), extras, new RefreshCardHolderDialog.Listener() {
                    @Override
                    public void onRefresh() {
                        // 执行刷新的操作
                        refreshCardBox();
                    }
                });
                return;
            }

            // Missing user info or coin value shows a toast and stops before any animation or
            // request.
            UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
            if (userInfo == null || userInfo.wishCoin == null) {
                ToastUtils.showToast("获取用户信息失败");
                return;
            }

            // The balance must be strictly above 150: for example 151 starts a draw, while exactly
            // 150 falls to the AddGoldDialog branch below, whose onRefresh re-fetches the balance.
            if (AppDataStore.getInstance().getUserInfo().wishCoin.intValue() > 150) {
                // 通过tab的序号,获取卡包的id
                CardPackageInfo cardPackageInfo = cardPackages.get(selectedTabIndex);
                Map<String, Object> extras = new HashMap<>();

                // The flip image is shown first so flipOut has something visible to rotate;
                // flipOut hides it when the 500 ms spin ends.
                flipImage.setVisibility(View.VISIBLE);
                flipOut(flipImage);

                // 500 ms, equal to flipOut's duration, so the purchase request is
                // sent only after the flip has finished.
                final long halfSecond = 500;
                // Sleep and buyCards run on a background thread; UI work from here goes through
                // MainThreadHelper.post or AppExecutors.runOnMain.
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // An interrupt during the wait is rethrown as RuntimeException, so the
                            // runnable ends before any purchase request is sent.
                            Thread.sleep(halfSecond);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                        // cardPackageInfo was captured before the wait, so switching tabs during
                        // the flip does not change which package is bought.
                        ApiResult<List<AppCard>> result = ApiClient.getInstance().buyCards(cardPackageInfo.id);


                        ApiError error = result.getError();
                        if (error != null) {
                            // Every error shows its message; only code -3000 also leads to the
                            // refresh dialog below.
                            ToastHelper.show("" + error.getMessage());
                            // Code -3000 also offers a card-pool refresh, shown on the main
                            // thread. That refresh acts on this fragment's card box, and any
                            // exception from it is only printed.
                            if (-3000 == error.getCode()) {
                                MainThreadHelper.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> extras = new HashMap<>();
                                        extras.put("page_source", OpenCardBoxDialog.class.getCanonicalName());
                                        RefreshCardHolderDialog.show(getActivity(), extras, new RefreshCardHolderDialog.Listener() {
                                            @Override
                                            public void onRefresh() {
                                                // 执行刷新的操作
                                                try {
                                                    refreshCardBox();
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                            }

                        } else {
                            // A success with no card list shows a failure toast and skips the coin
                            // refresh and the dialogs.
                            final List<AppCard> list = result.getData();
                            if (list == null) {
                                ToastHelper.show("购买失败");
                            } else {
                                // 刷新心愿币
                                refreshCoins();
                                // refreshCoins starts its own IO fetch of the server balance,
                                // while this runnable posts the sound, local counter updates and
                                // dialogs to the main thread.
                                AppExecutors.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The sound plays once per purchase, however many cards
                                        // came back.
                                        SoundManager.getInstance().play();

                                        // null entries are skipped, so they neither change the
                                        // stored counters nor open a dialog.
                                        for (int i = 0; i < list.size(); i++) {
                                            AppCard card = list.get(i);
                                            if (card == null) {
                                                continue;
                                            }
                                            // 保存数据到本地
                                            UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                                            // Each non-null card adds 1 to cardNum and takes 150
                                            // from wishCoin in the stored UserInfo. Example: two
                                            // cards with a stored balance of 400 leave cardNum up
                                            // by 2 and wishCoin at 100.
                                            userInfo.cardNum = userInfo.cardNum + 1;
                                            userInfo.wishCoin = userInfo.wishCoin - 150;
                                            AppDataStore.getInstance().setUserInfo(userInfo);

                                            HashMap<String, Object> extras = new HashMap<>();
                                            // One CongratulationsDialog per card, so N cards open
                                            // N dialogs.
                                            CongratulationsDialog.show(getActivity(), extras, card,new CongratulationsDialog.Listener() {
                                                @Override
                                                public void onCardClick(AppCard appCard ) {
                                                    (new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                    // Runs on the new thread: an error result only shows
                                                    // a toast from this thread; a success opens
                                                    // SkinSynthesisDialog on the main thread with an
                                                    // empty extras map.
                                                    ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(appCard.cardId);
                                                    ApiError error = result.getError();
                                                    if (error != null) {
                                                        ToastUtils.showToast(error.getMessage());
                                                    } else {
                                                        AppExecutors.getInstance().runOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GiftDetail payload = result.getData();
                                                                Map<String, Object> extras = new HashMap<>();
                                                                SkinSynthesisDialog.show(getActivity(), extras, payload);
                                                            }
                                                        });
                                                    }
                                                }
                                                    })).start();
                                                }

                                                @Override
                                                public void onRefresh() {
                                                    // Reads currentCardId when the dialog asks for a
                                                    // refresh, so it reloads whichever tab is selected
                                                    // at that moment.
                                                    loadWishPool(DrawCardFragment.this.currentCardId);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                HashMap<String, Object> extras = new HashMap<>();
                // Not enough coins: the add-coin dialog is shown, and its onRefresh re-fetches the
                // balance from the server.
                AddGoldDialog.showWithListener(getContext(), extras,new AddGoldDialog.Listener() {
                    @Override
                    public void onRefresh() {
                        // 执行刷新的操作
                        refreshCoins();
                    }
                });
        }
    }
    /**
     * Id of the selected package, set right after loadWishPool on each tab selection. Refresh, the
     * ad-based open and dialog refresh callbacks read it at the time they run.
     */
    public int currentCardId; // 当前选中tab的id
    /**
     * Dispatches on the clicked view's id. iv_refresh and iv_refresh_card lead to the same refresh
     * dialog, and the reward and coin layouts both open the add-coin dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_refresh) {
            Map<String, Object> extras = new HashMap<>();
            RefreshCardHolderDialog.show(getContext(), extras, new RefreshCardHolderDialog.Listener() {
                @Override
                public void onRefresh() {
                    // 执行刷新的操作
                    refreshCardBox();
                }
            });
        } else if (id == R.id.iv_card_box) {
            ActivityManager.startPageByName(getActivity(), "卡包");
        } else if (id == R.id.iv_showcase) {
            ActivityManager.startPageByName(getActivity(), "晒单");
        } else if (id == R.id.iv_rule) {
            RuleDialog.show(getActivity());
        }else if (id == R.id.iv_draw) {
            drawCard();
        } else if (id == R.id.iv_open_card_package) {
            openCardPackage();
        } else if (id == R.id.iv_refresh_card) {
            Map<String, Object> extras = new HashMap<>();
            RefreshCardHolderDialog.show(getContext(), extras, new RefreshCardHolderDialog.Listener() {
                @Override
                public void onRefresh() {
                    // 执行刷新的操作
                    refreshCardBox();
                }
            });
        } else if (id == R.id.layout_reward || id == R.id.layout_coin) {
            // After the add-coin dialog reports a refresh, a new thread waits 500 ms and then
            // calls refreshCoins; refreshCoins does its own IO and main-thread work, so this
            // thread only supplies the delay.
            HashMap<String, Object> extras = new HashMap<>();
            AddGoldDialog.showWithListener(getActivity(), extras,new AddGoldDialog.Listener() {
                @Override
                public void onRefresh() {
                    Logger.d("DrawCardFragment" ,"onRefresh");
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 执行刷新的操作
                            final long halfSecond = 500;
                            try {
                                Thread.sleep(halfSecond);
                                refreshCoins();
                            } catch (InterruptedException e) {
                                // An interrupt during the wait ends the thread with a
                                // RuntimeException and the balance is not re-fetched.
                                throw new RuntimeException(e);
                            }
                        }
                    })).start();
                }
            });
        }
    }

    /**
     * Only the hidden-to-shown transition re-fetches the balance; hiding does nothing extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) { // 重新显示时刷新心愿币
            refreshCoins();
        }
    }

    /**
     * Wires both grids to the shared card lists, then starts loading packages and the balance.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapters are created here before loadCardPackages below, because its callback leads
        // to loadWishPool, which notifies these adapters.
        superAdapter = new Adapter1(getActivity(),superPollCards);
        wishAdapter = new Adapter2(getActivity(),wishPollCards);
        superRecyclerView.setAdapter(superAdapter);
        wishRecyclerView.setAdapter(wishAdapter);
        // 创建一个不可滚动的GridLayoutManager
        GridLayoutManager superGridLayoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                // 禁止垂直滚动
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                // 禁止水平滚动
                return false;
            }
        };
        GridLayoutManager wishGridLayoutManager = new GridLayoutManager(getActivity(), 5) {
            @Override
            public boolean canScrollVertically() {
                // 禁止垂直滚动
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                // 禁止水平滚动
                return false;
            }
        };
        superRecyclerView.setLayoutManager(superGridLayoutManager);
        wishRecyclerView.setLayoutManager(wishGridLayoutManager);

        // Package tabs load first and then trigger the first pool load; the balance fetch runs
        // independently of them.
        loadCardPackages();
        refreshCoins();
    }
    /**
     * 开卡包
     */
    public final void openCardPackage() {
        // Same rule as drawCard: with every card count at 0 the user is offered a pool refresh
        // instead of an open.
        if (isAllCardsEmpty()) {
            Map<String, Object> extras = new HashMap<>();
            RefreshCardHolderDialog.show(getContext(), extras, new RefreshCardHolderDialog.Listener() {
                @Override
                public void onRefresh() {
                    // 执行刷新的操作
                    refreshCardBox();
                }
            });
            return;
        }

        // With AppConfig.FREE the package opens straight away using the selected tab's package id;
        // otherwise a rewarded ad must be watched first and the request uses currentCardId.
        if (AppConfig.FREE) {
            // 通过tab的序号,获取卡包的id
            CardPackageInfo cardPackageInfo = cardPackages.get(selectedTabIndex);
            Map<String, Object> extras = new HashMap<>();

            // Show, spin for 500 ms, then hide, with the request sent after the same 500 ms wait
            // below.
            flipImage.setVisibility(View.VISIBLE);
            flipOut(flipImage);

            final long halfSecond = 500;
            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {

                    try {
                        // An interrupt during the wait is rethrown as RuntimeException and no open
                        // request is made.
                        Thread.sleep(halfSecond);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }

                    // Raw ApiResult; showCongratulations later casts its data to a list of
                    // AppCard.
                    ApiResult result = ApiClient.getInstance().openCardPackage(cardPackageInfo.id);

                    ApiError error = result.getError();
                    if (error != null) {
                        // Errors only show the message here; the refresh offer comes only from an
                        // empty card list on success.
                        ToastHelper.show(error.getMessage());
                    } else {
                        // 刷新
                        loadWishPool(currentCardId);
                        // loadWishPool is called from this background thread; it schedules its own
                        // IO fetch and main-thread update, so the pool counts reload while the
                        // dialogs are being shown.
                        AppExecutors.getInstance().runOnMain(() -> {
                            showCongratulations(result);
                        });
                    }
                }

                // Runs on the main thread. An empty or missing card list offers a refresh of
                // this fragment's card box instead of any dialog. Otherwise the sound plays
                // once, and each non-null card raises the stored cardNum by 1, with no coin cost,
                // and gets its own congratulations dialog.
                private void showCongratulations(final ApiResult result) {
                    // Unchecked cast of the raw result's data to the card list.
                    final List<AppCard> list = (List<AppCard>) result.getData();
                    if (list == null || list.size() == 0) {
                        MainThreadHelper.getInstance().post(new Runnable() {

                            @Override
                            public void run() {
                                Map<String, Object> extras = new HashMap<>();
                                extras.put("page_source", OpenCardBoxDialog.class.getCanonicalName());
                                RefreshCardHolderDialog.show(getActivity(), extras, new RefreshCardHolderDialog.Listener() {
                                    @Override
                                    public void onRefresh() {
                                        try {
                                            refreshCardBox();
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                        return;
                    }
                    SoundManager.getInstance().play();

                    for (int i = 0; i < list.size(); i++) {
                        AppCard card = list.get(i);
                        if (card == null) {
                            continue;
                        }
                        // 保存数据到本地
                        UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                        // Without stored user info the card is skipped entirely: no counter change
                        // and no dialog for it.
                        if (userInfo == null) {
                            continue;
                        }
                        // Opening costs no coins, so only cardNum is raised by 1 per card; for
                        // example three cards raise it by 3.
                        userInfo.cardNum = userInfo.cardNum + 1;
                        AppDataStore.getInstance().setUserInfo(userInfo);

                        HashMap<String, Object> extras = new HashMap<>();
                        CongratulationsDialog.show(getActivity(), extras, card, new CongratulationsDialog.Listener() {
                            @Override
                            public void onCardClick(AppCard card) {
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(card.cardId);
                                        ApiError error = result.getError();
                                        if (error != null) {
                                            ToastUtils.showToast(error.getMessage());
                                        } else {
                                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GiftDetail payload = result.getData();
                                                    Map<String, Object> extras = new HashMap<>();
                                                    // The skin dialog gets page_source set to
                                                    // LotteryFragment's class name.
                                                    extras.put("page_source", LotteryFragment.class.getCanonicalName());
                                                    SkinSynthesisDialog.show(getActivity(), extras, payload);

                                                }
                                            });
                                        }
                                    }
                                })).start();
                            }

                            @Override
                            public void onRefresh() {

                            }
                        });
                    }
                }
            });
        } else {
            // Starts loading a rewarded ad for the open-package placement; the listener below
            // carries the rest of the flow, and the returned object is checked right after this
            // call.
            rewardedAd = AdManager.getInstance().loadRewardedAd(getContext(),
                    AdConfig.getInstance().getPlacement(AdType.REWARDED_VIDEO, "免费开卡包"),
                    new RewardAdListener() {
                        @Override
                        public void onClose() {
                            // The loading indicator is dismissed first; only a rewarded close goes
                            // on to flip and open, anything else shows the watch-to-the-end toast
                            // below.
                            dismissLoading();
                            if (rewardedAd.isRewarded()) {
                                flipImage.setVisibility(View.VISIBLE);
                                flipOut(flipImage);
                                AppExecutors.getInstance().runOnBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        final long halfSecond = 500;
                                        try {
                                            Thread.sleep(halfSecond);
                                        } catch (InterruptedException e) {
                                            throw new RuntimeException(e);
                                        }

                                        // currentCardId is read after the 500 ms wait, so it
                                        // reflects the tab selected when the request is sent.
                                        ApiResult result = ApiClient.getInstance().openCardPackage(currentCardId);

                                        ApiError error = result.getError();
                                        if (error != null) {
                                            ToastHelper.show(error.getMessage());
                                            MainThreadHelper.getInstance().post(() -> {
                                            });
                                        } else {
                                            // 刷新
                                            loadWishPool(currentCardId);
                                            // Dialogs are shown on the main thread after the pool
                                            // reload has been started.
                                            AppExecutors.getInstance().runOnMain(() -> {
                                                showCongratulations(result);
                                            });
                                        }
                                    }

                                    // Same handling as the free path's showCongratulations, except
                                    // that each dialog's onRefresh here reloads the pool for
                                    // currentCardId.
                                    private void showCongratulations(final ApiResult result) {
                                        final List<AppCard> list = (List<AppCard>) result.getData();
                                        if (list == null || list.size() == 0) {
                                            MainThreadHelper.getInstance().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Map<String, Object> extras = new HashMap<>();
                                                    extras.put("page_source", OpenCardBoxDialog.class.getCanonicalName());
                                                    RefreshCardHolderDialog.show(getActivity(), extras, new RefreshCardHolderDialog.Listener() {
                                                        @Override
                                                        public void onRefresh() {
                                                            try {
                                                                refreshCardBox();
                                                            } catch (Exception exception) {
                                                                exception.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            return;
                                        }
                                        SoundManager.getInstance().play();

                                        for (int i = 0; i < list.size(); i++) {
                                            AppCard card = list.get(i);
                                            if (card == null) {
                                                continue;
                                            }
                                            // 保存数据到本地
                                            UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                                            // Without stored user info the card gets no counter
                                            // change and no dialog.
                                            if (userInfo == null) {
                                                continue;
                                            }
                                            // No coin cost: only cardNum rises by 1 per card.
                                            userInfo.cardNum = userInfo.cardNum + 1;
                                            AppDataStore.getInstance().setUserInfo(userInfo);

                                            HashMap<String, Object> extras = new HashMap<>();
                                            CongratulationsDialog.show(getActivity(), extras, card, new CongratulationsDialog.Listener() {
                                                @Override
                                                public void onCardClick(AppCard card) {
                                                    (new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(card.cardId);
                                                            ApiError error = result.getError();
                                                            if (error != null) {
                                                                ToastUtils.showToast(error.getMessage());
                                                            } else {
                                                                AppExecutors.getInstance().runOnMain(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        GiftDetail payload = result.getData();
                                                                        Map<String, Object> extras = new HashMap<>();
                                                                        extras.put("page_source", LotteryFragment.class.getCanonicalName());
                                                                        SkinSynthesisDialog.show(getActivity(), extras, payload);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    })).start();
                                                }

                                                @Override
                                                public void onRefresh() {
                                                    loadWishPool(currentCardId);
                                                }
                                            });
                                        }
                                    }
                                });
                                // Returning here keeps the rewarded path from also showing the
                                // not-rewarded toast.
                                return;
                            }
                            ToastHelper.show("看完视频才可领取奖励～");
                        }

                        @Override
                        public void onLoaded() {
                            // Tags the ad with the open-package target, shows it, then hides the
                            // loading indicator shown while waiting.
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("target", "免费开卡包");
                            rewardedAd.setExtras(extras);
                            rewardedAd.show(getActivity());
                            hideLoading();
                            ToastHelper.show("看完视频可免费领取皮肤卡片");
                        }

                        @Override
                        public void onLoadFail() {
                            // Load failure only logs, hides loading and shows a toast; no package
                            // is opened.
                            Logger.d(TAG, "onLoadFail");
                            hideLoading();
                            ToastHelper.show("广告加载失败");
                        }
                    });

            // A null ad shows a failure toast. A ready ad is tagged and shown at once; otherwise a
            // loading indicator is shown until onLoaded or onLoadFail.
            if (rewardedAd != null) {
                if (rewardedAd.isReady()) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("target", "免费开卡包");
                    rewardedAd.setExtras(extras);
                    rewardedAd.show(getActivity());
                    ToastHelper.show("看完视频可免费领取皮肤卡片");
                } else {
                    showLoading();
                }
            } else {
                ToastHelper.show("广告加载失败");
            }
        }
    }

    /**
     * 刷新卡包|心愿池
     */
    public void refreshCardBox() {
        Logger.d(TAG,"刷新卡包");
        // Free mode refreshes the pool for currentCardId straight away and shows a success toast
        // before reloading; ad mode does the same request only after a rewarded close and reloads
        // without that toast.
        if (AppConfig.FREE) {
            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The request runs on a background thread; both the error toast and the reload
                    // are posted to the main thread.
                    ApiResult result = ApiClient.getInstance().refreshCardPool(currentCardId);
                    AppExecutors.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ApiError error = result.getError();
                            if (error != null) {
                                ToastUtils.showToast(error.getMessage());
                            } else {
                                ToastHelper.show("刷新成功");
                                loadWishPool(currentCardId);
                            }
                        }
                    });
                }
            });
        } else {
            // Starts loading a rewarded ad for the refresh placement; the listener decides whether
            // the refresh request is sent.
            rewardedAd = AdManager.getInstance().loadRewardedAd(getActivity(),
                    AdConfig.getInstance().getPlacement(AdType.REWARDED_VIDEO, "刷新卡包"),
                    new RewardAdListener() {
                        @Override
                        public void onLoaded() {
                            // Loading is hidden before the ad is tagged with the refresh target
                            // and shown.
                            hideLoading();
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("target", "刷新卡包");
                            rewardedAd.setExtras(extras);
                            rewardedAd.show(getActivity());
                        }

                        @Override
                        public void onLoadFail() {
                            ToastHelper.show("广告加载失败");
                            hideLoading();
                        }

                        @Override
                        public void onClose() {
                            // Only a rewarded close sends refreshCardPool; an error shows its
                            // message, a success reloads the pool for currentCardId.
                            if (rewardedAd.isRewarded()) {
                                AppExecutors.getInstance().runOnBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiResult result = ApiClient.getInstance().refreshCardPool(currentCardId);
                                        AppExecutors.getInstance().runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                ApiError error = result.getError();
                                                if (error != null) {
                                                    ToastUtils.showToast(error.getMessage());
                                                } else {
                                                    loadWishPool(currentCardId);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Closing without the reward leaves the pool as it is and shows a
                                // toast.
                                ToastHelper.show("看完视频才可领取奖励～");
                            }
                        }
                    });

            // A null ad shows a failure toast and a ready ad is shown at once. For a not-ready ad
            // the loading indicator is shown and then hidden again by a task posted from a new
            // thread; onLoaded still shows the ad when it arrives.
            if (rewardedAd != null) {
                if (rewardedAd.isReady()) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("target", "刷新卡包");
                    rewardedAd.setExtras(extras);
                    rewardedAd.show(getActivity());
                } else {
                    showLoading();
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    })).start();
                }
            } else {
                ToastHelper.show("广告加载失败");
            }
        }
    }


    /**
     * 加载卡包列表
     */
    public final void loadCardPackages() {
        // Fetches the package list on an IO thread; on the main thread it appends each package to
        // cardPackages, builds its tab, then selects the first package. An error result adds no
        // tabs.
        Flowable.create(new FlowableOnSubscribe<ApiResult<List<CardPackageInfo>>>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<ApiResult<List<CardPackageInfo>>> emitter) throws Throwable {
                        ApiResult<List<CardPackageInfo>> result = ApiClient.getInstance().getCardPackages();
                        emitter.onNext(result);
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())  // 指定被观察者在IO线程
                .observeOn(AndroidSchedulers.mainThread())  // 指定观察者在主线程
                .subscribe((result)->{
                    if (result.getError() == null) {
                        List<CardPackageInfo> packages = result.getData(); // 获取卡包列表
                        // Needs a non-null package list from a successful result.
                        for (int i = 0; i < packages.size(); i++) {
                            final CardPackageInfo cardPackage = packages.get(i);
                            cardPackages.add(cardPackage);

                            // Inflated with attachToRoot false and then added explicitly below, so
                            // each tab is added to the layout exactly once.
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_card_package_tab, packageTabLayout, false);
                            ImageView tabSelectedMark = view.findViewById(R.id.iv_tab_selected);
                            ImageView box = view.findViewById(R.id.iv_tab_image);
                            TextView titleView = view.findViewById(R.id.tv_tab_title);
                            titleView.setText(cardPackage.cardPackageName);
                            ImageLoader.load(box, cardPackage.image);

                            // Only the first tab shows the selected mark at start; the title
                            // colors stay as the layout sets them until highlightTab runs on a
                            // click.
                            if (i == 0) {
                                tabSelectedMark.setVisibility(View.VISIBLE); // 默认选中第一个卡包
                            } else {
                                tabSelectedMark.setVisibility(View.INVISIBLE);
                            }
                            // tabViews and cardPackages get one entry per package in the same loop
                            // pass, which keeps their indexes aligned with the tab position.
                            packageTabLayout.addView(view);
                            tabViews.add(view);

                            // The loop index is copied into a final local so each click listener
                            // keeps its own position.
                            final int index = i;
                            // 设置按钮点击事件
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Highlight, remember the index, load the pool, then store its
                                    // id; loadWishPool gets the id as an argument, so storing
                                    // currentCardId afterwards does not change which pool is
                                    // fetched.
                                    highlightTab(index);
                                    selectedTabIndex = index;
                                    // 获取该卡包下的所有卡
                                    loadWishPool(packages.get(index).id);
                                    currentCardId = packages.get(index).id;
                                }
                            });
                        }
                        // An empty package list changes no selection and loads no pool; on first
                        // load both card lists stay empty, so isAllCardsEmpty returns true and
                        // draw or open show the refresh dialog instead of indexing cardPackages.
                        if (packages.size() > 0) {
                            selectedTabIndex = 0;
                            // 获取该卡包下的所有卡
                            loadWishPool(packages.get(0).id);
                            currentCardId = packages.get(0).id;
                        }
                    }
                });

    }

    /**
     * Returns true only when every card in both pools has cardNumNow 0; two empty lists also give
     * true. Example: super counts [0, 0] and normal counts [0, 2] give false, while [0, 0] and [0]
     * give true.
     */
    public final boolean isAllCardsEmpty() {
        boolean superPollAllEmpty = true;
        for (int i = 0; i < superPollCards.size(); i++) {
            // Breaking here skips the remaining super cards but the normal pool is still checked;
            // the result is the same as returning false at the first non-zero count.
            if (0 != superPollCards.get(i).cardNumNow) {
                superPollAllEmpty = false;
                break;
            }
        }
        for (int i = 0; i < wishPollCards.size(); i++) {
            if (0 != wishPollCards.get(i).cardNumNow) {
                return false;
            }
        }
        return superPollAllEmpty;
    }

    /**
     * Spins the view one full turn around its Y axis and sets it GONE when the animation ends; the
     * view is left with rotationY at 360.
     */
    public static void flipOut(final View view) {
        // 创建动画，实现视图的隐藏效果
        ObjectAnimator flipOutAnimator = ObjectAnimator.ofFloat(view, "rotationY", 0f, 360);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(flipOutAnimator);
        // 500 ms matches the halfSecond waits in drawCard and openCardPackage, so the request is
        // sent once the spin is over; change them together.
        animatorSet.setDuration(500);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 在动画结束后，将视图的可见性设置为GONE
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * Fetches user info from UserRepository on an IO thread, then on the main thread stores it in
     * AppDataStore and redraws the coin digits.
     */
    public void refreshCoins() {
        Flowable.create(new FlowableOnSubscribe<ApiResult<UserInfo>>() {
            @Override
            public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<ApiResult<UserInfo>> emitter) throws Throwable {
                ApiResult<UserInfo> info = UserRepository.getInstance().fetchUserInfo();
                emitter.onNext(info);
            }
        }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())  // 指定被观察者在IO线程
                .observeOn(AndroidSchedulers.mainThread())  // 指定观察者在主线程
                .subscribe(new Consumer<ApiResult<UserInfo>>() {
                    @Override
                    public void accept(ApiResult<UserInfo> result) throws Throwable {
                        // An error result leaves both the stored user info and the digits
                        // unchanged.
                        if (result.getError() == null) {
                            try {
                                UserInfo info = result.getData();
                                // The fetched info is stored before the balance is read back from
                                // the store for display.
                                AppDataStore.getInstance().setUserInfo(info);

                                // 根据心愿币设置数值
                                coinLayout.removeAllViews();
                                // %05d pads to at least five digits, one digit view each: a
                                // balance of 42 becomes 00042 and five views, while 123456 gives
                                // six views.
                                String zeroPaddedNumber = String.format("%05d", AppDataStore.getInstance().getUserInfo().wishCoin);
                                char[] zeroPaddedNumberArray = zeroPaddedNumber.toString().toCharArray();
                                for (int i = 0 ;i < zeroPaddedNumberArray.length; i ++) {
                                    char digit = zeroPaddedNumberArray[i];
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_coin_digit, coinLayout, false);
                                    TextView numberText = view.findViewById(R.id.tv_coin_digit);
                                    numberText.setText(String.valueOf(digit));
                                    coinLayout.addView(view);
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draw_card;
    }

    /**
     * Looks up all view fields and makes this fragment the click handler for the action buttons
     * and the reward and coin layouts, so their clicks go through onClick.
     */
    @Override
    public void initView() {
        packageTabLayout = findView(R.id.layout_package_tabs);
        coinLayout = findView(R.id.layout_coin);
        autoPollRecyclerView = findView(R.id.auto_poll_recycler_view);

        // 卡池选择按钮
        drawButton = findView(R.id.iv_draw);
        openCardPackageButton = findView(R.id.iv_open_card_package);
        refreshCardButton = findView(R.id.iv_refresh_card);

        drawButton.setOnClickListener(this);
        openCardPackageButton.setOnClickListener(this);
        refreshCardButton.setOnClickListener(this);

        flipImage = findView(R.id.iv_flip);

        rewardLayout = rootView.findViewById(R.id.layout_reward);
        rewardLayout.setOnClickListener(this);
        // The coin layout is both the digit container filled by refreshCoins and a click target
        // that opens the add-coin dialog.
        coinLayout.setOnClickListener(this);

        showcaseButton = findView(R.id.iv_showcase);
        ruleButton = findView(R.id.iv_rule);
        showcaseButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        superRecyclerView = findView(R.id.rv_super_pool);
        wishRecyclerView = findView(R.id.rv_wish_pool);

        refreshButton = findView(R.id.iv_refresh);
        cardBoxButton = findView(R.id.iv_card_box);

        refreshButton.setOnClickListener(this);
        cardBoxButton.setOnClickListener(this);

        remainCountText = findView(R.id.tv_remain_count);
    }
}
