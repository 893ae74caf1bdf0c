/*
 * Home screen fragment that shows a banner pager, a row of card-type tabs with a matching pager of
 * ItemFragment pages, and entry points to search, hot posts and prize exchange. Views are bound in
 * initView. onViewStateRestored then wires a card-type observer, the tab listener, the pager
 * adapter and the tab mediator, and finally posts to the view model's cardTypeTrigger. When the
 * card-type result arrives, the fragments list and the cardTypes list are refilled in the same
 * order, so tab position i, page i and cardTypes.get(i) refer to the same card type. The selected
 * tab index is written to AppDataStore, and restoreSelectedTab reads it back.
 */
package com.my.app.ui.fragment.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.my.app.R;
import com.my.app.bean.CardType;
import com.my.app.bean.ExchangeInfo;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.view.WishCoinView;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.Analytics;
import unnamed.ImageOptions;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MainThreadHelper;

/**
 * 描述：首页
 */
public class HomeFragment extends BaseFragment<HomeFragmentViewModel> implements View.OnClickListener {
    public static final String TAG = "HomeFragment";

    /**
     * Shown while card types load; the card-type observer hides it once a successful result
     * arrives.
     */
    public RelativeLayout noticeLayout;
    public TabLayout tabLayout;
    public ViewPager2 contentPager;
    public VpAdapter bannerAdapter;
    public ImageView prizeIcon;
    public ImageView giftIcon;
    public ViewPager2 bannerPager;

    /**
     * Pages for contentPager. pagerAdapter reads this list directly, so every change to it needs a
     * matching notifyDataSetChanged call.
     */
    public List<Fragment> fragments = new ArrayList<>();

    public List<String> tabTitles = new ArrayList<>();
    public int currentTab = -1;
    public FragmentStateAdapter pagerAdapter;
    // 搜索区域
    public RelativeLayout searchLayout;
    public MarqueeView marqueeView;
    public WishCoinView wishCoinView;
    public RelativeLayout exchangeLayout;
    public ImageView hotShowIcon;

    /**
     * Card types in tab order. The tab listeners look up cardTypes.get(position), so this list
     * must stay index-aligned with the tabs.
     */
    public List<CardType> cardTypes = new ArrayList<>();
    /**
     * Drawable resource ids for the top banner, filled in initView.
     */
    public List<Integer> bannerImages = new ArrayList<>();


    /**
     * Creates the fragment with an empty argument bundle, so it carries no parameters.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public HomeFragmentViewModel createViewModel() {
        return new ViewModelProvider(this).get(HomeFragmentViewModel.class);
    }

    /**
     * Waits three seconds on a new thread, then on the main thread selects the tab whose index
     * onTabSelected last saved. That tab exists only after the observer in onViewStateRestored has
     * built the tabs.
     */
    public final void restoreSelectedTab() { // 3秒后恢复上次选择的 tab
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 线程睡眠 3 秒钟
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    // An interrupt only ends the wait early; the tab is still restored afterwards.
                    e.printStackTrace();
                }
                MainThreadHelper.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        int tab = AppDataStore.getInstance().getLatestSelectTab();
                        Logger.d(TAG, "最后选择的 tab :" + tab);
                        tabLayout.getTabAt(tab).select();
                    }
                });
            }
        }).start();
    }

    @Override
    public void initView() {
        noticeLayout = (RelativeLayout) findView(R.id.notice_layout);
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        contentPager = (ViewPager2) findView(R.id.view_pager);
        marqueeView = (MarqueeView) findView(R.id.marquee_view);
        // 跳转搜索页面
        searchLayout = (RelativeLayout) findView(R.id.search_layout);
        // The views given an ActivityClickListener here carry the same ids that onClick branches
        // on.
        searchLayout.setOnClickListener(new ActivityClickListener(HomeFragment.this));
        wishCoinView = (WishCoinView) findView(R.id.wish_coin_view);
        // The coin view is told which screen hosts it, by this class's canonical name, before it
        // loads coins.
        wishCoinView.setSource(this.getClass().getCanonicalName());
        wishCoinView.loadCoins();
        hotShowIcon = (ImageView) findView(R.id.hot_show_icon);
        hotShowIcon.setOnClickListener(new ActivityClickListener(HomeFragment.this));

        // 领取区域
        prizeIcon = (ImageView) findView(R.id.prize_icon);
        exchangeLayout = (RelativeLayout) findView(R.id.exchange_layout);
        giftIcon = (ImageView) findView(R.id.gift_icon);

        prizeIcon.setOnClickListener(new ActivityClickListener(HomeFragment.this));
        exchangeLayout.setOnClickListener(new ActivityClickListener(HomeFragment.this));
        giftIcon.setOnClickListener(new ActivityClickListener(HomeFragment.this));
        bannerPager = (ViewPager2) findView(R.id.banner_pager);

        // 初始化Banner数据
        bannerImages.add(R.mipmap.banner_1);
        bannerImages.add(R.mipmap.banner_2);
        bannerImages.add(R.mipmap.banner_3);
        bannerImages.add(R.mipmap.banner_4);
        bannerImages.add(R.mipmap.banner_5);
        bannerImages.add(R.mipmap.banner_6);

        bannerAdapter = new VpAdapter(getActivity(), bannerImages);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setFocusable(false);
        // Registers the banner pager with the shared VPInstance. onDestroyView removes it again,
        // so the two calls stay paired with the view lifecycle.
        VPInstance.getInstance().addPager(bannerPager);

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadData() {

        // 加载开始
        showLoading();

        // Shows the notice area while the card types are requested again; the card-type observer
        // hides it on success.
        noticeLayout.setVisibility(View.VISIBLE);


        // After a one-second pause off the main thread, the trigger is posted again so the view
        // model's switchMap requests the card types once more.
        AppExecutors.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppExecutors.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posting null is enough: the value is ignored, and only the change makes
                        // switchMap fetch.
                        viewModel.cardTypeTrigger.postValue(null);
                    }
                });

            }
        });
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addPager in initView so the registry does not keep the pager of a destroyed
        // view.
        VPInstance.getInstance().removePager(bannerPager);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the coin count each time the fragment resumes.
        wishCoinView.refreshCoins();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        showLoading();

        // 卡类型ID和名称
        viewModel.cardTypesData.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<CardType>>>() {
            @Override
            public void onChanged(ApiResult<List<CardType>> listApiResult) {
                // On an error the existing tabs and pages stay as they are and the error state is
                // shown.
                if (listApiResult.getError() != null) {
                    showError();
                } else {
                    noticeLayout.setVisibility(View.GONE);
                    fragments.clear();
                    List<CardType> result = listApiResult.getData();
                    if (result != null) {
                        cardTypes.clear();
                        cardTypes.addAll(result);


                        // The loop bound comes from cardTypes but elements are read from result.
                        // Both hold the same elements after addAll, so three card types give pages
                        // 0 to 2, each built for that type's cardTypeId.
                        for (int i = 0; i < cardTypes.size(); i++) {
                            CardType cardType = result.get(i);
                            fragments.add(ItemFragment.newInstance(cardType.cardTypeId));
                        }
                        // Notified before the tabs are rebuilt. The mediator reacts to the adapter
                        // change by recreating its own plain tabs, and the loop below then
                        // replaces them with custom tab views.
                        pagerAdapter.notifyDataSetChanged();

                        // 标签区域
                        tabLayout.removeAllTabs();
                        for (int i = 0; i < cardTypes.size(); i++) {
                            CardType cardType = cardTypes.get(i);
                            Logger.d(TAG, "" + JsonHelper.getInstance().getGson().toJson(cardType));
                            tabLayout.addTab(tabLayout.newTab());
                            TabLayout.Tab tabLayoutTab = tabLayout.getTabAt(i);
                            View tabView = View.inflate(getContext(), R.layout.item_home_tab, null);
                            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
                            ImageView splitView = (ImageView) tabView.findViewById(R.id.tab_split);
                            icon.setVisibility(View.VISIBLE);
                            splitView.setVisibility(View.GONE);
                            TextView text = (TextView) tabView.findViewById(R.id.tab_text);
                            text.setText(cardType.cardType);
                            RelativeLayout container = (RelativeLayout) tabView.findViewById(R.id.tab_container);
                            // Only the first tab starts with its split marker visible, matching
                            // the page the pager shows first.
                            if (i == 0) {
                                if (getActivity() != null) {
                                    splitView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (getActivity() != null) {
                                    splitView.setVisibility(View.GONE);
                                }
                            }
                            // Uses a bundled default icon when the card type has no image.
                            if (cardType.image != null) {
                                Glide.with(getContext()).load(cardType.image).apply(ImageOptions.defaultOptions()).into(icon);
                            } else {
                                Glide.with(getContext()).load(R.mipmap.ic_card_type_default).apply(ImageOptions.defaultOptions()).into(icon);
                            }

                            tabLayoutTab.setCustomView(tabView);
                        }
                        // The observer detaches after the first non-null success, so the tabs are
                        // built once per view. Later posts to cardTypeTrigger, including the one
                        // from loadData, no longer reach this fragment.
                        viewModel.cardTypesData.removeObservers(getViewLifecycleOwner());

                    }
                }
            }
        });


        // Highlights the selected tab and logs page-enter and page-exit analytics keyed by card
        // type id. Selecting a tab also stores its index for restoreSelectedTab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView text = (TextView) tabView.findViewById(R.id.tab_text);
                    text.setTextColor(Color.parseColor("#fada83"));
                    RelativeLayout container = (RelativeLayout) tabView.findViewById(R.id.tab_container);
                    ImageView splitView = (ImageView) tabView.findViewById(R.id.tab_split);
                    splitView.setVisibility(View.VISIBLE);
                    // The tab position indexes cardTypes, which holds only because the tabs were
                    // built from that list in the same order.
                    int index = tab.getPosition();
                    CardType cardType = cardTypes.get(index);
                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "page_enter");
                    params.put("page_name", ItemFragment.class.getCanonicalName());
                    params.put("card_type_id", cardType.cardTypeId);
                    // 页次统计
                    Analytics.getInstance().trackEvent(params);
                    Logger.d(TAG, "选择的tab : " + index);
                    // This persisted index is the one restoreSelectedTab reads back.
                    AppDataStore.getInstance().setLatestSelectTab(index);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();

                if (tabView != null) {
                    TextView text = (TextView) tabView.findViewById(R.id.tab_text);
                    text.setTextColor(Color.parseColor("#a9b9d0"));
                    RelativeLayout container = (RelativeLayout) tabView.findViewById(R.id.tab_container);
                    ImageView splitView = (ImageView) tabView.findViewById(R.id.tab_split);
                    splitView.setVisibility(View.GONE);

                    int index = tab.getPosition();
                    CardType cardType = cardTypes.get(index);
                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "page_exit");
                    params.put("page_name", ItemFragment.class.getCanonicalName());
                    params.put("card_type_id", cardType.cardTypeId);
                    // 页次统计
                    Analytics.getInstance().trackEvent(params);
                }
            }
        });

        // Pages come straight from the fragments list; createFragment returns the stored instance
        // instead of building a new one.
        pagerAdapter = new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        contentPager.setAdapter(pagerAdapter);
        // The configure callback is empty because the card-type observer sets each tab's custom
        // view instead.
        TabLayoutMediator mLayoutMediator = new TabLayoutMediator(tabLayout, contentPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            }
        });
        mLayoutMediator.attach();
        // Keeps one page on each side of the current page alive.
        contentPager.setOffscreenPageLimit(1);
        // Starts the first card-type fetch; the observer registered above receives the result.
        viewModel.cardTypeTrigger.postValue(null);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The marquee stops while the fragment is hidden and resumes when it is shown. The
        // isFlipping checks keep a running marquee from being restarted.
        if (hidden) {
            if (marqueeView.isFlipping()) {
                marqueeView.stopFlipping();
            }
        } else {
            if (!marqueeView.isFlipping()) {
                marqueeView.startFlipping();
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_layout) { // 点击搜索
            ActivityManager.startPageByName(getContext(), "搜索");
        } else if (id == R.id.hot_show_icon) { // 跳转到热门晒单
            ActivityManager.startPageByName(getContext(), "热门晒单");
        } else if (id == R.id.prize_icon
                || id == R.id.gift_icon
                || id == R.id.exchange_layout) {
            // Created here but filled only in the main-thread branch that finds no exchange
            // records.
            Map<String, Object> params = new HashMap<>();
            AppExecutors.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The exchange-info request runs on a background thread; views are touched
                    // only inside the runOnMainThread block.
                    ApiResult<ExchangeInfo> exchangeInfoAPIResult = ApiClient.getInstance().getExchangeInfo();
                    // On an error or null data nothing is shown, so the click has no visible
                    // effect.
                    if (exchangeInfoAPIResult.getError() == null) {
                        ExchangeInfo exchangeInfo = exchangeInfoAPIResult.getData();
                        if (exchangeInfo != null) {
                            List<?> statusList = exchangeInfo.exchangeStatusList;
                            Integer redFlag = exchangeInfo.isExchangeRed;
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A flag of 1 shows the gift icon; any other value hides it.
                                    if (redFlag == 1) {
                                        giftIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        giftIcon.setVisibility(View.GONE);
                                    }
                                    // With at least one exchange status, the gift icon is hidden
                                    // and the prize record dialog opens with the fetched info.
                                    // With none, a confirm dialog opens, and confirming it
                                    // switches the main screen to the "抽奖" tab.
                                    if (statusList != null && statusList.size() != 0) {
                                        giftIcon.setVisibility(View.GONE);
                                        HashMap<String, Object> exchangeParams = new HashMap<>();
                                        PrizeRecordDialog.showPrizeRecordWithImageTabs(HomeFragment.this.getActivity(), exchangeParams, exchangeInfo);

                                    } else {
                                        params.put("page_source", HomeFragment.class.getCanonicalName());
                                        PrizeRecordDialog.showConfirmDialog(HomeFragment.this.getActivity(), params, new PrizeRecordDialog.Listener() {
                                            @Override
                                            public void onConfirm() {
                                                MainActivity.getInstance().switchTab("抽奖");
                                            }
                                        });
                                    }
                                }
                            });
                        }

                    }
                }
            });
        }
    }

}
