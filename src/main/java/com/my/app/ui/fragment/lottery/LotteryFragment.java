/*
 * Drives a card-draw screen in which a tab strip and a pager list the card packages, two grids
 * show the selected package's wish-pool cards with counts per rarity, and a marquee scrolls
 * notices. Data arrives through the view model: onViewStateRestored registers the observers and
 * posts the package, wish-pool and rotation requests, and each result refills shared lists that
 * the adapters and click handlers read. Selecting a tab records selectedTabIndex and currentCardId
 * and requests that package's pool again, so later opens and refreshes act on it. Opening a
 * package goes through OpenCardBoxDialog, paid with wish coins, free when AppConfig.cardBoxEnabled
 * is set, or free after a rewarded ad is watched. Refreshing a package follows the same split
 * between a direct call and an ad in refreshCardBox.
 */
package com.my.app.ui.fragment.lottery;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.my.app.R;
import com.my.app.bean.CardPackageInfo;
import com.my.app.bean.CardRotationContent;
import com.my.app.bean.GiftDetail;
import com.my.app.bean.WishPoolInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.anim.AnimHolder;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.AddGoldDialog;
import com.my.app.ui.dialog.CongratulationsDialog;
import com.my.app.ui.dialog.HowToPlayDialog;
import com.my.app.ui.dialog.OpenCardBoxDialog;
import com.my.app.ui.dialog.RefreshCardHolderDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.my.app.ui.fragment.home.VPInstance;
import com.my.app.ui.fragment.home.VpAdapter;
import com.my.app.ui.new_fragments.draw_card.Adapter1;
import com.my.app.ui.new_fragments.draw_card.Adapter2;
import com.my.app.ui.view.WishCoinView;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RewardAdListener;
import unnamed.AdManager;
import unnamed.AdConfig;
import unnamed.ApiResult;
import unnamed.RewardedAd;
import unnamed.ToastHelper;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.AppDataStore;
import unnamed.ActivityClickListener;
import unnamed.AdType;
import unnamed.ResourceUtils;
import unnamed.ApiError;
import unnamed.ToastUtils;
import unnamed.AppExecutors;
import unnamed.AppConfig;

/**
 * findView, rootView, viewModel and the loading calls come from the BaseFragment side. Every
 * clickable view is routed to onClick through an ActivityClickListener wrapper.
 */
public class LotteryFragment extends BaseFragment<LotteryFragmentViewModel> implements View.OnClickListener {
    public static final String TAG = "LotteryFragment";
    //保存当前实例
    public static LotteryFragment instance;
    /**
     * These step the pager one page back or forward, and initView also starts AnimHolder
     * animations on both of them.
     */
    public ImageView prevButton;
    public ImageView nextButton;
    /**
     * 怎么玩按钮
     */
    public ImageView howToPlayButton;
    /**
     * 拉到最下面
     */
    public ImageView scrollButton;
    /**
     * The scroll-to-bottom branch of onClick scrolls this view to its first child's height. Both
     * grids turn off nested scrolling, so scrolling is left to this view.
     */
    public ScrollView scrollView;
    /**
     * 心愿抽卡按钮
     */
    public RelativeLayout rewardLayout;
    /**
     * Clicking it opens RefreshCardHolderDialog, as shareImage does.
     */
    public TextView coinText;
    /**
     * 开启卡包按钮
     */
    public RelativeLayout refreshLayout;

    /**
     * 开启卡包
     */
    public ImageView openCardImage;
    public ImageView shareImage;
    /**
     * Clicking it opens the page named 卡包 through ActivityManager.
     */
    public ImageView cardPackageImage;

    /**
     * Mipmap ids for the banner pager. initView fills it with six entries and hands this list to
     * VpAdapter.
     */
    public List<Integer> bannerImages = new ArrayList<>();
    public  VpAdapter vpAdapter;
    /**
     * bannerPager shows bannerImages. pager shows one page per entry in cardPackages and is linked
     * to tabLayout by a TabLayoutMediator, so paging and tab selection follow each other.
     */
    public ViewPager2 bannerPager,pager;
    /**
     * cardRecyclerView shows wishSuperPollCards in four columns through rotationAdapter, and
     * prizeRecyclerView shows wishPollCards in five columns through prizeAdapter.
     */
    public RecyclerView cardRecyclerView;
    public RecyclerView prizeRecyclerView;
    public Adapter1 rotationAdapter;
    /**
     * The wish-pool observer clears and refills both wish lists, and isAllCardsEmpty reads them.
     * The grid adapters are built on these same list objects, and the lists are never reassigned,
     * only cleared and refilled.
     */
    public List<AppCard> wishSuperPollCards = new ArrayList<>();
    public Adapter2 prizeAdapter;
    /**
     * Marquee texts, rebuilt from each successful rotation result.
     */
    public List<String> rotationContents = new ArrayList<>();
    public List<AppCard> wishPollCards = new ArrayList<>();
    /**
     * Counts per rarity from WishPoolInfo, written as decimal strings.
     */
    public TextView normalCountText;
    public TextView preciousCountText;
    public TextView rareCountText;
    public TextView superCountText;
    public TabLayout tabLayout;
    /**
     * The rotation observer starts it, and onHiddenChanged pauses or resumes it as the fragment is
     * hidden or shown.
     */
    public MarqueeView marqueeView;
    /**
     * Index into cardPackages of the selected tab, set only by the tab listener. The draw and open
     * branches of onClick call cardPackages.get with it, so they need the package list to have
     * loaded.
     */
    public int selectedTabIndex = 0;
    /**
     * Filled in place by the first successful package result. It backs both the pager adapter and
     * the tab list, so tab position i is package i.
     */
    public List<CardPackageInfo> cardPackages = new ArrayList<>();

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last ad loaded by refreshCardBox or by the free-open branch. The listeners read this
     * field, not a local, so they act on whichever ad was loaded last.
     */
    public RewardedAd rewardedAd;
    /**
     * rulesButton shares the wish-draw branch of onClick with rewardLayout, and freeOpenText
     * shares the free-open branch with refreshLayout and openCardImage.
     */
    public TextView rulesButton;
    public TextView freeOpenText;
    /**
     * refreshImage opens the page named 晒单, and refreshText opens the page named 卡包, the same page
     * as cardPackageImage.
     */
    public ImageView refreshImage;
    public TextView refreshText;

    /**
     * Returns the fragment last built by newInstance, or null if none has been built yet.
     */
    public static LotteryFragment getInstance() {
        return instance;
    }


    /**
     * Id of the package on the selected tab, and the id that refreshCardBox refreshes. It stays 0
     * until the package list has loaded.
     */
    public int currentCardId;


    /**
     * A ViewModelProvider scoped to this fragment returns the same LotteryFragmentViewModel on
     * repeated calls while the fragment lives.
     */
    @Override
    public LotteryFragmentViewModel createViewModel() {
        return new ViewModelProvider(this).get(LotteryFragmentViewModel.class);
    }

    /**
     * 用于判断 心愿卡卡包中的卡是否都空了
     */
    public final boolean isAllCardsEmpty() {
        // Starts true and turns false at the first card with a nonzero cardNumNow in either list.
        // Two empty lists, as before the first pool result, also count as all empty. Example:
        // super counts [0, 0] with normal counts [0, 3] give false.
        boolean allEmpty = true;

        for (int i = 0; i < wishSuperPollCards.size(); i++) {
            if (wishSuperPollCards.get(i).cardNumNow != 0) {
                allEmpty = false;
                break;
            }
        }
        // The break above leaves only the first loop, so this loop still runs, but it can only
        // confirm false and never sets true again.
        for (int i = 0; i < wishPollCards.size(); i++) {
            if (wishPollCards.get(i).cardNumNow!= 0) {
                allEmpty = false;
                break;
            }
        }
        return allEmpty;
    }

    /**
     * Each call overwrites the static instance, so getInstance returns the newest fragment. The
     * arguments bundle stays empty.
     */
    public static LotteryFragment newInstance() {
        Bundle args = new Bundle();
        LotteryFragment fragment = new LotteryFragment();
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.Oo808O8;
    }

    @Override
    public void initView() {
        // Looks up every view and wires the clickable ones to onClick. The ids tested in onClick
        // are the ids of the views found here.
        tabLayout = (TabLayout) findView(R.id.OO8o);
        pager = (ViewPager2) findView(R.id.〇8O00o);
        cardRecyclerView = (RecyclerView) findView(R.id.oo0o88O8);
        prizeRecyclerView = (RecyclerView) findView(R.id.ooo00O);
        prevButton = (ImageView) findView(R.id.o〇8O〇oo);
        nextButton = (ImageView) findView(R.id.Oo〇0);
        howToPlayButton = (ImageView) findView(R.id.OoO00);
        scrollButton = (ImageView) findView(R.id.〇〇0o);
        scrollView = (ScrollView) findView(R.id.o08〇8〇);
        normalCountText = (TextView) findView(R.id.oo〇〇OO8);
        preciousCountText = (TextView) findView(R.id.〇oooo0o0);
        rareCountText = (TextView) findView(R.id.oo888o);
        superCountText = (TextView) findView(R.id.O〇0O〇8);
        rewardLayout = (RelativeLayout) findView(R.id.O〇Ooo〇〇〇);
        refreshLayout = (RelativeLayout) findView(R.id.〇8〇〇O8);
        shareImage = (ImageView) findView(R.id.O〇〇Oo0);
        openCardImage = (ImageView) findView(R.id.oOOO80o);
        cardPackageImage = (ImageView) rootView.findViewById(R.id.O08O〇O8);
        marqueeView = (MarqueeView) findView(R.id.o80O0);
        refreshImage = (ImageView) findView(R.id.〇0o0o〇8O〇);
        prevButton.setOnClickListener(new ActivityClickListener(this));
        nextButton.setOnClickListener(new ActivityClickListener(this));
        howToPlayButton.setOnClickListener(new ActivityClickListener(this));
        scrollButton.setOnClickListener(new ActivityClickListener(this));
        shareImage.setOnClickListener(new ActivityClickListener(this));
        openCardImage.setOnClickListener(new ActivityClickListener(this));
        cardPackageImage.setOnClickListener(new ActivityClickListener(this));
        rewardLayout.setOnClickListener(new ActivityClickListener(this));
        refreshLayout.setOnClickListener(new ActivityClickListener(this));
        refreshImage.setOnClickListener(new ActivityClickListener(this));
        refreshText = (TextView) findView(R.id.oo〇O0ooO〇);
        coinText = (TextView) findView(R.id.O80o〇〇0);
        scrollToBottomButton = (TextView) findView(R.id.O8O〇〇8〇O);
        refreshText.setOnClickListener(new ActivityClickListener(this));
        coinText.setOnClickListener(new ActivityClickListener(this));
        scrollToBottomButton.setOnClickListener(new ActivityClickListener(this));
        // Starts AnimHolder animations on the two pager arrows.
        AnimHolder.startAnim(prevButton);
        AnimHolder.startAnim(nextButton);

        wishCoinView = (WishCoinView) findView(R.id.〇8〇0o〇);
        // Loads the coin display once here, and onResume refreshes it each time the fragment
        // returns.
        wishCoinView.loadCoins();

        // A zero indicator height hides the tab underline, so the selected tab is marked only by
        // its text colour.
        tabLayout.setSelectedTabIndicatorHeight(0);

        rulesButton = (TextView) findView(R.id.〇8o);
        freeOpenText = (TextView) findView(R.id.〇o8O);
        rulesButton.setOnClickListener(new ActivityClickListener(this));
        freeOpenText.setOnClickListener(new ActivityClickListener(this));

        bannerPager = (ViewPager2) findView(R.id.〇0o〇0);

        // Six fixed banner images, added in display order.
        bannerImages.add(R.mipmap.o880oooO8);
        bannerImages.add(R.mipmap.o0〇Oo00O〇);
        bannerImages.add(R.mipmap.OOo8);
        bannerImages.add(R.mipmap.〇8OO);
        bannerImages.add(R.mipmap.〇o080);
        bannerImages.add(R.mipmap.〇80O0o〇O);

        vpAdapter = new VpAdapter(getActivity(),bannerImages);
        bannerPager.setAdapter(vpAdapter);
        // The pager is registered with VPInstance here and removed in onDestroyView, so each view
        // creation adds it once.
        VPInstance.getInstance().addPager(bannerPager);
    }

    /**
     * Refreshes the package at currentCardId, then requests its wish pool again. With
     * AppConfig.cardBoxEnabled it calls the API at once; otherwise the user must first finish a
     * rewarded ad. The API call runs on the background executor, and its result is handled on the
     * main thread.
     */
    public void refreshCardBox() {
        Logger.d(TAG, "刷新卡包");
        if (AppConfig.cardBoxEnabled) {

            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // A blocking network call, so it runs on the background executor, and UI work
                    // waits for the runOnMain hop.
                    ApiResult result = ApiClient.getInstance().refreshCard(currentCardId);
                    AppExecutors.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // On error the message is shown. On success it toasts and posts
                            // currentCardId to wishPoolRequest so the grids reload.
                            ApiError error1 = result.getError();
                            if (error1 != null) {
                                ToastUtils.showToast(error1.getMessage());
                            } else {
                                ToastHelper.show("刷新成功");
                                // 刷新卡包
                                viewModel.wishPoolRequest.postValue(currentCardId);
                            }
                        }
                    });
                }
            });
        } else {
            // Ad path: loads a rewarded video configured for this placement. The listener fires
            // later and reads the rewardedAd field.
            rewardedAd = AdManager.getInstance().loadRewardedAd(getActivity(), AdConfig.getInstance().getConfig(AdType.REWARDED_VIDEO, "刷新卡包"), new RewardAdListener() {

                @Override
                public void onShow() {
                    // Hides the loading indicator shown below while the ad was not ready, then
                    // shows the ad with its target parameter.
                    hideLoading();

                    Map<String, Object> params = new HashMap<>();
                    params.put("target", "刷新卡包");
                    rewardedAd.setParams(params);
                    rewardedAd.show(getActivity());
                }

                @Override
                public void onLoadFail() {
                    ToastHelper.show("广告加载失败");
                    hideLoading();
                }

                @Override
                public void onClose() {
                    // Only a close that reports a reward runs the refresh, and the same
                    // background-then-main sequence follows. Closing early only toasts.
                    if (rewardedAd.isRewarded()) {
                        AppExecutors.getInstance().runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = ApiClient.getInstance().refreshCard(currentCardId);
                                AppExecutors.getInstance().runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiError error1 = result.getError();
                                        if (error1 != null) {
                                            ToastUtils.showToast(error1.getMessage());
                                        } else {
                                            // 刷新卡包
                                            viewModel.wishPoolRequest.postValue(currentCardId);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        ToastHelper.show("看完视频才可领取奖励～");
                    }
                }
            });

            // A null ad means none could be created. A ready ad is shown at once; otherwise
            // loading is shown and the listener's onShow or onLoadFail takes over.
            if (rewardedAd != null) {
                if (rewardedAd.isReady()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("target", "刷新卡包");
                    rewardedAd.setParams(params);
                    rewardedAd.show(getActivity());
                } else {
                    showLoading();
                    // A new thread posts hideLoading back to the main thread at once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    }).start();
                }
            } else {
                ToastHelper.show("广告加载失败");
            }
        }
    }


    /**
     * Dispatches by view id, and ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // prevButton: ViewPager2 clamps the target to the page range, so page 0 stays where it is.
        // The mediator then selects the matching tab, and that tab's listener reloads the
        // package's pool.
        if (id == R.id.o〇8O〇oo) {
            int currentItem1 = pager.getCurrentItem();
            pager.setCurrentItem(currentItem1 - 1);
        } else if (id == R.id.Oo〇0) {
            int currentItem = pager.getCurrentItem();
            pager.setCurrentItem(currentItem + 1);
        } else if (id == R.id.OoO00) {
            //怎么玩
            HashMap<String, Object> properties = new HashMap<>();
            // howToPlayButton opens HowToPlayDialog with an empty property map.
            HowToPlayDialog.show(getContext(), properties);

        } else if (id == R.id.O〇〇Oo0 || id == R.id.O80o〇〇0) {
            // shareImage and coinText open RefreshCardHolderDialog, whose onRefresh runs
            // refreshCardBox.
            HashMap<String, Object> properties = new HashMap<>();
            RefreshCardHolderDialog.show(getContext(), properties, new RefreshCardHolderDialog.Listener() {
                @Override
                public void onRefresh() {
                    refreshCardBox();
                }
            });
        } else if (id == R.id.O08O〇O8 || id == R.id.oo〇O0ooO〇) {
            //卡包
            ActivityManager.startPageByName(getContext(), "卡包");
        } else if (id == R.id.O〇Ooo〇〇〇 || id == R.id.〇8o) {
            // Wish draw for rewardLayout and rulesButton. When nothing is left in the pool, the
            // refresh dialog is offered instead of a draw.
            if (isAllCardsEmpty()) {
                HashMap<String, Object> properties = new HashMap<>();
                RefreshCardHolderDialog.show(getContext(), properties, new RefreshCardHolderDialog.Listener() {
                    @Override
                    public void onRefresh() {
                        refreshCardBox();
                    }
                });
                return;
            }
            // Both the user info and its wishCoin must be present, because wishCoin is unboxed in
            // the comparison below.
            if (AppDataStore.getInstance().getUserInfo() == null || AppDataStore.getInstance().getUserInfo().wishCoin == null) {
                ToastUtils.showToast("获取用户信息失败");
                return;
            }
            // Only more than 150 coins opens a paid draw: 151 opens the dialog, and 150 shows the
            // add-coins dialog.
            if (AppDataStore.getInstance().getUserInfo().wishCoin > 150) {
                // The dialog gets false for its free flag, unlike the free branches, which pass
                // true.
                CardPackageInfo cardPackageInfo = cardPackages.get(selectedTabIndex);
                HashMap<String, Object> properties = new HashMap<>();
                OpenCardBoxDialog.showOpenCardBox(getContext(), properties, cardPackageInfo.id, false, new CongratulationsDialog.Listener() {
                    @Override
                    public void onRefresh() {
                        // After the dialog refreshes, requests the pool again for the package it
                        // opened. That package was captured when the dialog opened, not read later
                        // from currentCardId.
                        viewModel.wishPoolRequest.postValue(cardPackageInfo.id);
                    }

                    @Override
                    public void onCardClick(final AppCard card) {
                        // openCard blocks, so it runs on a new thread. Only the success path hops
                        // to the main thread, where SkinSynthesisDialog is shown with the returned
                        // GiftDetail.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = ApiClient.getInstance().openCard(card.cardId);
                                final ApiError error = result.getError();
                                if (error != null) {
                                    ToastUtils.showToast(error.getMessage());
                                } else {
                                    AppExecutors.getInstance().runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            GiftDetail data = (GiftDetail) result.getData();
                                            HashMap<String, Object> properties = new HashMap<>();
                                            SkinSynthesisDialog.show(getActivity(), properties, data);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            } else {
                HashMap<String, Object> properties = new HashMap<>();
                AddGoldDialog.showWishCoinDialog(getContext(), properties);
            }
        } else if (id == R.id.〇8〇〇O8 || id == R.id.oOOO80o || id == R.id.〇o8O || id == R.id.O80o〇〇0) {
            // Free open for refreshLayout, openCardImage and freeOpenText. An empty pool again
            // offers a refresh instead of an open.
            if (isAllCardsEmpty()) {
                HashMap<String, Object> properties = new HashMap<>();
               RefreshCardHolderDialog.show(getContext(), properties, new RefreshCardHolderDialog.Listener() {
                    @Override
                    public void onRefresh() {
                        refreshCardBox();
                    }
                });
                return;
            }

            // With cardBoxEnabled the package opens free without an ad, and the success dialog
            // here also gets a page_source property naming this class.
            if (AppConfig.cardBoxEnabled) {
                CardPackageInfo cardPackageInfo = cardPackages.get(selectedTabIndex);
                //不扣心愿币
                HashMap<String, Object> properties = new HashMap<>();
                OpenCardBoxDialog.showOpenCardBox(getContext(), properties, cardPackageInfo.id, true, new CongratulationsDialog.Listener() {
                    @Override
                    public void onRefresh() {
                        viewModel.wishPoolRequest.postValue(cardPackageInfo.id);
                    }

                    @Override
                    public void onCardClick(AppCard card) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = ApiClient.getInstance().openCard(card.cardId);
                                final ApiError error = result.getError();
                                if (error != null) {
                                    ToastUtils.showToast(error.getMessage());
                                } else {
                                    AppExecutors.getInstance().runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            GiftDetail data = (GiftDetail) result.getData();
                                            Map<String, Object> properties = new HashMap<>();
                                            properties.put("page_source", LotteryFragment.class.getCanonicalName());
                                            SkinSynthesisDialog.show(getActivity(), properties, data);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                // The return keeps the ad flow below from running as well.
                return;
            }
            // Otherwise a rewarded ad must be watched, and the same open dialog follows only if
            // the close reports a reward.
            rewardedAd = AdManager.getInstance().loadRewardedAd(getContext(), AdConfig.getInstance().getConfig(AdType.REWARDED_VIDEO, "免费开卡包"), new RewardAdListener() {

                @Override
                public void onShow() {
                    // Sets the target parameter, shows the ad, clears the loading indicator and
                    // tells the user the video earns a free skin card.
                    Map<String, Object> params = new HashMap<>();
                    params.put("target", "免费开卡包");
                    rewardedAd.setParams(params);
                    rewardedAd.show(getActivity());
                    hideLoading();
                    ToastHelper.show("看完视频可免费领取皮肤卡片");
                }

                @Override
                public void onLoadFail() {
                    Logger.d(TAG, "onLoadFail");
                    hideLoading();
                    ToastHelper.show("广告加载失败");
                }

                @Override
                public void onClose() {
                    // Clears any loading indicator before acting on the outcome.
                    dismissLoading();
                    if (rewardedAd.isRewarded()) {
                        // selectedTabIndex is read at close time, so a tab change while the ad
                        // played changes which package opens.
                        CardPackageInfo cardPackageInfo = cardPackages.get(selectedTabIndex);
                        //不扣心愿币
                        HashMap<String, Object> properties = new HashMap<>();
                        OpenCardBoxDialog.showOpenCardBox(getContext(), properties, cardPackageInfo.id, true, new CongratulationsDialog.Listener() {
                            @Override
                            public void onRefresh() {
                                viewModel.wishPoolRequest.postValue(cardPackageInfo.id);
                            }

                            @Override
                            public void onCardClick(final AppCard card) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiResult result = ApiClient.getInstance().openCard(card.cardId);
                                        final ApiError error = result.getError();
                                        if (error != null) {
                                            ToastUtils.showToast("" + error.getMessage());
                                        } else {
                                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GiftDetail data = (GiftDetail) result.getData();
                                                    HashMap<String, Object> properties = new HashMap<>();
                                                    SkinSynthesisDialog.show(getActivity(), properties, data);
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
            });

            // A ready ad is shown at once with the same hint. Otherwise loading is shown until the
            // listener's onShow or onLoadFail hides it.
            if (rewardedAd != null) {
                if (rewardedAd.isReady()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("target", "免费开卡包");
                    rewardedAd.setParams(params);
                    rewardedAd.show(getActivity());
                    ToastHelper.show("看完视频可免费领取皮肤卡片");
                } else {
                    showLoading();
                }
            } else {
                ToastHelper.show("广告加载失败");
            }
        } else if (id == R.id.〇〇0o || id == R.id.O8O〇〇8〇O) {
            // Posting defers the scroll until after layout, so the content's height is measured.
            // scrollTo stops at the bottom of the content.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
                }
            });
        } else if (id == R.id.〇0o0o〇8O〇) {
            // refreshImage opens the page named 晒单.
            ActivityManager.startPageByName(getContext(), "晒单");
        }
    }

    /**
     * Data requests are posted from onViewStateRestored, not from here.
     */
    @Override
    public void initData() {

    }

    /**
     * Shares the scroll-to-bottom branch of onClick with scrollButton.
     */
    public TextView scrollToBottomButton;
    /**
     * Loaded in initView and refreshed in onResume.
     */
    public WishCoinView wishCoinView;

    /**
     * 如果隐藏了 Fragment ，停止滚动
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The isFlipping checks keep the marquee from being started or stopped twice.
        super.onHiddenChanged(hidden);
        Logger.d(TAG, "onHiddenChanged :" + hidden);
        if (hidden) {
            if (marqueeView.isFlipping()) {
                marqueeView.stopFlipping();
            }
        } else {
            if (!marqueeView.isFlipping()) {
                marqueeView.startFlipping();
            }
        }


        // When shown again, waits 500 ms on the background executor, then reselects on the main
        // thread the tab that onTabSelected saved in AppDataStore.
        if (!hidden) {
            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only prints its trace, and the restore still runs.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppExecutors.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            int selectTab = AppDataStore.getInstance().getLotteryFragmentSelectTab();
                            Logger.d(TAG, "最后选择的 tab :" + selectTab);
                            try {
                                Logger.d(TAG, "tabCount:" + tabLayout.getTabCount());
                                // getTabAt returns null when the saved index is past the current
                                // tabs, as before the package list loads. The exception is caught
                                // and printed below, and no tab is restored.
                                tabLayout.getTabAt(selectTab).select();
                                // Selecting tab 0 when it is already selected fires only
                                // onTabReselected, which does nothing, so the pool request is
                                // posted by hand with id 1.
                                if (selectTab == 0) {
                                    //手动去切换
                                    viewModel.wishPoolRequest.postValue(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters bannerPager, pairing with addPager in initView.
        VPInstance.getInstance().removePager(bannerPager);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume :");

        // Refreshes the coin view on every resume, after the initial load in initView.
        wishCoinView.refreshCoins();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Wires the package tabs, pager, grids and marquee, and posts their requests. postValue
        // delivers on the main thread after this method returns, so the adapter, tab listener and
        // mediator set further down are in place before any request is seen.
        super.onViewStateRestored(savedInstanceState);
        Logger.d(TAG, "onViewStateRestored :");
        viewModel.cardPackagesResult.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<CardPackageInfo>>>() {
            @Override
            public void onChanged(ApiResult<List<CardPackageInfo>> result) {
                if (result.getError() != null) {
                    // A failed load keeps the observer attached, so a later result can still fill
                    // the tabs.
                    showLoadFailed();
                } else {
                    List<CardPackageInfo> list = result.getData();
                    // Refilled in place because the pager adapter reads this same list.
                    cardPackages.clear();
                    cardPackages.addAll(list);
                    // The pager shows one page per package. Its mediator rebuilds plain tabs for
                    // them, which the loop below replaces.
                    pager.getAdapter().notifyDataSetChanged();
                    tabLayout.removeAllTabs();
                    // One custom tab per package, with position i for package i, each labelled
                    // with cardPackageName.
                    for (int i = 0; i < list.size(); i++) {
                        CardPackageInfo info = list.get(i);
                        tabLayout.addTab(tabLayout.newTab());
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        View tabView = View.inflate(getContext(), R.layout.O〇08〇oo, null);
                        TextView nameText = (TextView) tabView.findViewById(R.id.O〇0O8o8o);
                        nameText.setText(info.cardPackageName);
                        // addTab selected the first tab, so it takes the selected colour.
                        if (i == 0) {
                            nameText.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            nameText.setTextColor(Color.parseColor("#c1c4c9"));
                        }
                        tab.setCustomView(tabView);
                    }
                    // The first tab was selected before it had a custom view, so the listener
                    // skipped it; its package is the current one.
                    if (list.size() > 0) {
                        currentCardId = list.get(0).id;
                    }
                    // 卡包列表只需加载一次
                    viewModel.cardPackagesResult.removeObservers(getViewLifecycleOwner());
                }
            }
        });
        // Requests the package list, whose result goes to the observer above.
        viewModel.cardPackagesRequest.postValue(null);
        // Keeps the selection state in step with the tab. It saves the position for
        // onHiddenChanged, records selectedTabIndex and currentCardId, and requests that package's
        // pool. Tabs without a custom view are skipped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                Logger.d(TAG, "onTabSelected " + tabView);
                if (tabView != null) {
                    tabView.refreshDrawableState();
                    ((TextView) tabView.findViewById(R.id.O〇0O8o8o)).setTextColor(Color.parseColor("#ffffff"));
                    int position = tab.getPosition();
                    Logger.d(TAG, "选择的tab : " + position);
                    AppDataStore.getInstance().setLotteryFragmentSelectTab(position);
                    selectedTabIndex = position;
                    // The position indexes cardPackages, which lines up because the tabs were
                    // built from that list in order.
                    CardPackageInfo info = cardPackages.get(position);
                    viewModel.wishPoolRequest.postValue(info.id);
                    currentCardId = info.id;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Greys the label of the tab losing selection, using the same grey as unselected
                // tabs at build time.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    ((TextView) tabView.findViewById(R.id.O〇0O8o8o)).setTextColor(Color.parseColor("#c1c4c9"));
                }
            }
        });
        // One page per package, with the page image looked up by package id. Example: id 3 looks
        // for a drawable named ic_box_game_3.
        pager.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return cardPackages.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ViewHolder boxHolder = (ViewHolder) holder;
                CardPackageInfo info = cardPackages.get(position);
                int drawableId = ResourceUtils.getDrawableId(getContext(),
                        String.format("ic_box_game_%d", info.id));
                // A result of 0 means no drawable has that name, and the image is left unchanged.
                if (drawableId != 0) {
                    boxHolder.imageView.setImageDrawable(getContext().getDrawable(drawableId));
                }
            }

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.ooo〇0, parent, false));
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                public ImageView imageView;

                public ViewHolder(@NonNull View view) {
                    super(view);
                    imageView = (ImageView) view.findViewById(R.id.OOo0o);
                }
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected");
            }
        });
        // Links tabs to pages in both directions. onConfigureTab is empty because the package
        // observer replaces the mediator's plain tabs with custom ones.
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {}
        }).attach();
        // Keeps up to five pages on each side of the current one alive, so their images are not
        // bound again while paging.
        pager.setOffscreenPageLimit(5);
        // The adapters take the wish lists that the pool observer refills.
        rotationAdapter = new Adapter1(getContext(), wishSuperPollCards);
        prizeAdapter = new Adapter2(getContext(), wishPollCards);
        cardRecyclerView.setFocusable(false);
        prizeRecyclerView.setFocusable(false);
        // A fixed size means content changes do not re-measure the grid. Turning off nested
        // scrolling leaves scrolling to scrollView.
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setNestedScrollingEnabled(false);
        prizeRecyclerView.setHasFixedSize(true);
        prizeRecyclerView.setNestedScrollingEnabled(false);
        // Four columns, and the overrides report both directions as scrollable.
        cardRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        // Five columns, with the same scroll overrides.
        prizeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        cardRecyclerView.setAdapter(rotationAdapter);
        prizeRecyclerView.setAdapter(prizeAdapter);
        // Each pool result sets the four rarity counts and swaps both card lists, which also
        // changes what isAllCardsEmpty reports.
        viewModel.wishPoolResult.observe(getViewLifecycleOwner(), new Observer<ApiResult<WishPoolInfo>>() {
            @Override
            public void onChanged(ApiResult<WishPoolInfo> result) {
                ApiError error = result.getError();
                if (error != null) {
                    ToastUtils.showToast(error.getMessage());
                } else {
                    WishPoolInfo info = result.getData();
                    superCountText.setText(String.format("%d", info.superCard));
                    rareCountText.setText(String.format("%d", info.rareCard));
                    preciousCountText.setText(String.format("%d", info.preciousCard));
                    normalCountText.setText(String.format("%d", info.normalCard));
                    wishSuperPollCards.clear();
                    wishPollCards.clear();
                    // Both lists in WishPoolInfo must be non-null, since addAll receives them
                    // directly.
                    wishSuperPollCards.addAll(info.wishSuperPollCardVoList);
                    wishPollCards.addAll(info.wishPollCardVoList);
                    rotationAdapter.notifyDataSetChanged();
                    prizeAdapter.notifyDataSetChanged();
                }
            }
        });
        // Initial pool request with a null id, posted before any tab has set currentCardId.
        viewModel.wishPoolRequest.postValue(null);
        // On success, copies each content string into rotationContents and restarts the marquee. A
        // null list leaves it empty, and errors are ignored.
        viewModel.rotationResult.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<CardRotationContent>>>() {
            @Override
            public void onChanged(ApiResult<List<CardRotationContent>> result) {
                if (result.getError() == null) {
                    rotationContents.clear();
                    List<CardRotationContent> list = result.getData();
                    if (list != null) {
                        for (CardRotationContent content : list) {
                            rotationContents.add(content.content);
                        }
                    }
                    marqueeView.startWithList(rotationContents);
                    marqueeView.startFlipping();
                }
            }
        });
        // Requests the marquee texts for the observer above.
        viewModel.rotationRequest.postValue(null);
    }
}
