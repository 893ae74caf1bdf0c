/*
 * Builds the welfare screen: initView binds views and click handlers, fills a banner with local
 * images and links pager page changes to the indicator strip. When view state is restored, it
 * creates the games adapter and starts two background loads. Rounds feed a scrolling marquee, and
 * card types build one indicator view and one SkinFragment page per type, so indicatorViews,
 * skinFragments and pager positions share indexes. Indicator taps and pager swipes both go through
 * selectTab, which highlights one indicator and moves the pager. A tap on the prize icon fetches
 * exchange info off the main thread, then shows one of two dialogs back on the main thread.
 */
package com.my.app.ui.new_fragments.welfare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.my.app.R;
import com.my.app.bean.CardType;
import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.Round;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.AddGoldDialog;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.fragment.home.HomeFragment;
import com.sunfusheng.marqueeview.MarqueeView;
import com.youth.banner.Banner;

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

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

/**
 * View fields are assigned in initView and used by the load callbacks and selectTab, so those
 * callbacks rely on initView having run first.
 */
public class WelfareFragment extends BaseFragment implements View.OnClickListener {

    public RelativeLayout hotShowLayout;
    public RelativeLayout searchLayout;

    public RelativeLayout wishCoinLayout;

    public Banner bannerView;
    public GamesAdapter gamesAdapter;
    public MarqueeView marqueeView;

    public LinearLayout indicatorLayout;
    public ViewPager2 contentPager;
    public FragmentStateAdapter pagerAdapter;

    public ImageView prizeIcon;

    public TextView wishCoinText;

    /**
     * Passed as-is to GamesAdapter when view state is restored.
     */
    public List<GamesAdapter.Item> gameItems = new ArrayList<>();

    /**
     * Entry i is the pager page for card type i and pairs with indicatorViews entry i.
     */
    public List<SkinFragment> skinFragments = new ArrayList<>();
    public List<Integer> bannerImages = new ArrayList<>();
    public List<View> indicatorViews = new ArrayList<>();
    /**
     * Collects the round text shown by the marquee, with one entry per round received.
     */
    public List<String> roundNames = new ArrayList<>();

    /**
     * Returns a new fragment with an empty arguments Bundle, so no per-instance settings are
     * passed.
     */
    public static WelfareFragment newInstance() {
        Bundle args = new Bundle();
        WelfareFragment fragment = new WelfareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches rounds on an io thread and delivers the single emitted result on the main thread,
     * where the marquee is started from the round text.
     */
    public final void loadRounds() {
        Flowable.create(new FlowableOnSubscribe<ApiResult<List<Round>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<List<Round>>> emitter) throws Throwable {
                // Blocking API call, allowed here because subscribeOn moves the subscribe body
                // onto Schedulers.io().
                ApiResult<List<Round>> response = ApiClient.getInstance().getRounds();
                emitter.onNext(response);
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult<List<Round>>>() {
            @Override
            public void accept(ApiResult<List<Round>> response) throws Throwable {
                // A result carrying an error is dropped, so nothing is added and the marquee is
                // left as it was.
                if (response.getError() == null) {
                    List<Round> list = response.getData();
                    for (Round round : list) {
                        roundNames.add(round.roundData);
                    }
                    // Restarts the marquee with every name collected so far in roundNames.
                    marqueeView.startWithList(roundNames);
                }
            }
        });
    }


    /**
     * Fetches card types in the background and, on the main thread, builds the indicator strip and
     * the pager pages from the same list so that both have one entry per type.
     */
    public final void loadCardTypes() {
        Flowable.create(new FlowableOnSubscribe<ApiResult<List<CardType>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<List<CardType>>> emitter) throws Throwable {
                ApiResult<List<CardType>> response = ApiClient.getInstance().getCardTypes();
                emitter.onNext(response);
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult<List<CardType>>>() {
            @Override
            public void accept(ApiResult<List<CardType>> response) throws Throwable {
                if (response.getError() == null) {
                    List<CardType> gameConfigures = response.getData();
                    // Cleared before rebuilding so that list indexes start at 0 and match the
                    // positions in the new type list.
                    indicatorViews.clear();
                    for (int i = 0; i < gameConfigures.size(); i++) {

                        CardType card = gameConfigures.get(i);

                        // The fragment can be detached by the time the result arrives, and then no
                        // views are built. The loop stops here, leaving only the indicators made
                        // before that point.
                        if (getActivity() == null) {
                            ToastUtils.show("发生错误，请重新启动应用");
                            return;
                        }
                        final View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.item_skin_indicator, indicatorLayout, false);
                        indicatorViews.add(indicator);

                        ImageView leftBg = (ImageView) indicator.findViewById(R.id.left_bg);
                        ImageView centerBg = (ImageView) indicator.findViewById(R.id.center_bg);
                        ImageView blackWhite = (ImageView) indicator.findViewById(R.id.black_white);

                        // Type 0 uses a bundled drawable, while every other type loads its image
                        // from the card.image value.
                        if (i == 0) {
                            blackWhite.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.skin_indicator_first));
                        } else {
                            ImageLoader.load(blackWhite, card.image);
                        }

                        indicatorLayout.addView(indicator);

                        // Copies the loop counter into a final local so each listener keeps its
                        // own index. For example, the third indicator always selects tab 2.
                        final int index = i;
                        indicator.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectTab(index);
                            }
                        });

                    }
                    // An empty type list leaves no indicator to select.
                    if (!indicatorViews.isEmpty()) {
                        selectTab(0);
                    }

                    // One page per card type, keyed by the type id as a string. For example,
                    // cardTypeId 7 becomes "7".
                    skinFragments.clear();
                    for (CardType gameConfigure : gameConfigures) {
                        skinFragments.add(SkinFragment.newInstance("" + gameConfigure.cardTypeId));
                    }

                    // Pages are owned by this fragment's child fragment manager and lifecycle.
                    // createFragment builds a new page each time, as a page destroyed off screen
                    // is asked for again, and keeps it in skinFragments in place of the old one.
                    pagerAdapter = new FragmentStateAdapter(getChildFragmentManager(), WelfareFragment.this.getLifecycle()) {
                        @Override
                        @androidx.annotation.NonNull
                        public Fragment createFragment(int position) {
                            // Builds a new page for this position and stores it in skinFragments,
                            // which keeps the list index equal to the pager position.
                            skinFragments.set(position, SkinFragment.newInstance("" + gameConfigures.get(position).cardTypeId));
                            return skinFragments.get(position);
                        }

                        @Override
                        public int getItemCount() {
                            // The page count equals the number of card types, which is also the
                            // number of indicators.
                            return skinFragments.size();
                        }
                    };
                    contentPager.setAdapter(pagerAdapter);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the view that was clicked. The four views registered with this
        // listener in initView are the only ones handled.
        int id = v.getId();
        if (id == R.id.hot_show_layout) {
            ActivityManager.startPageByName(getContext(), "热门晒单");
        }else if (id == R.id.search_layout) {
            ActivityManager.startPageByName(getContext(), "搜索");
        } else if (id == R.id.wish_coin_layout) {
            // The wish-coin dialog is opened with an empty parameter map.
            HashMap<String, Object> params = new HashMap<>();

            AddGoldDialog.showWishCoinDialog(getActivity(), params);
        } else if (id == R.id.prize_icon) {
            // The exchange-info request runs on a background thread, and only the UI work below is
            // posted back to the main thread.
            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResult<ExchangeInfo> response = ApiClient.getInstance().getExchangeInfo();
                    if (response.getError() == null) {
                        // 兑换状态
                        ExchangeInfo exchangeInfo = response.getData();
                        // If there is no exchange data, the method returns without showing any
                        // dialog.
                        if (exchangeInfo == null) return;

                        List exchangeStatusList = exchangeInfo.exchangeStatusList;
                        Integer isExchangeRed = exchangeInfo.isExchangeRed;
                        // The dialog work is posted to the main thread because dialogs and views
                        // must be touched there.
                        AppExecutors.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The server may leave the red-dot flag out.
                                if (isExchangeRed != null) {
                                    isExchangeRed.intValue();
                                }
                                // A null or empty status list shows the confirm dialog, whose
                                // confirm action switches the main activity to another tab.
                                // Otherwise the prize-record dialog is shown with the full
                                // exchange info.
                                if (exchangeStatusList == null || exchangeStatusList.size() == 0) {
                                    Map<String, Object> params = new HashMap<>();
                                    // The page_source entry carries the canonical class name of
                                    // HomeFragment.
                                    params.put("page_source", HomeFragment.class.getCanonicalName());
                                    PrizeRecordDialog.showConfirmDialog(getActivity(), params, new PrizeRecordDialog.Listener(){
                                        @Override
                                        public void onConfirm() {
                                            MainActivity.getInstance().switchTab("抽奖");
                                        }
                                    });
                                } else {
                                    HashMap<String, Object> params = new HashMap<>();
                                    PrizeRecordDialog.showPrizeRecordWithImageTabs(getActivity(), params, exchangeInfo);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Called when a show or hide transaction changes this fragment, so the wish-coin count is
     * refreshed each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshWishCoin();
        }
    }

    /**
     * Runs after the view is created, and again whenever the view is recreated. Each run creates a
     * new games adapter and starts both loads again.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // 此处初始化
        gamesAdapter = new GamesAdapter(getActivity(), gameItems);
        loadCardTypes();
        loadRounds();
    }

    @Override
    public void initView() {

        hotShowLayout = (RelativeLayout) findViewById(R.id.hot_show_layout);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        wishCoinLayout = (RelativeLayout) findViewById(R.id.wish_coin_layout);

        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);

        bannerView = (Banner) findViewById(R.id.banner_view);

        marqueeView = (MarqueeView) findViewById(R.id.marquee_view);

        contentPager = (ViewPager2) findViewById(R.id.content_pager);
        wishCoinText = (TextView) findViewById(R.id.wish_coin_text);

        // Hands the coin text view to AppDataStore.
        AppDataStore.getInstance().addWishCoinView(wishCoinText);

        prizeIcon = (ImageView) findViewById(R.id.prize_icon);

        prizeIcon.setOnClickListener(this);
        hotShowLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        wishCoinLayout.setOnClickListener(this);

        // AppDataStore decides whether the hot-show entry is visible, and GONE also removes its
        // space from the layout.
        if (AppDataStore.getInstance().isShowOrder()) {
            hotShowLayout.setVisibility(View.VISIBLE);
        } else {
            hotShowLayout.setVisibility(View.GONE);
        }

        // The banner shows seven bundled images, added in this fixed order.
        bannerImages.add(R.mipmap.welfare_banner_1);
        bannerImages.add(R.mipmap.welfare_banner_2);
        bannerImages.add(R.mipmap.welfare_banner_3);
        bannerImages.add(R.mipmap.welfare_banner_4);
        bannerImages.add(R.mipmap.welfare_banner_5);
        bannerImages.add(R.mipmap.welfare_banner_6);
        bannerImages.add(R.mipmap.welfare_banner_7);

        // MyBannerAdapter receives the bannerImages list of drawable resource ids.
        bannerView.setAdapter(new MyBannerAdapter(bannerImages));

        // When the user swipes the pager, the indicator strip is updated to match the new page.
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_welfare;
    }

    /**
     * Reads the coin count from the stored user info. Any exception, such as missing user info, is
     * printed and the text keeps its previous value.
     */
    public final void refreshWishCoin() {
        try {
            int wishCoinVal = AppDataStore.getInstance().getUserInfo().wishCoin;
            wishCoinText.setText(String.valueOf(wishCoinVal));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the left and center backgrounds on every indicator, shows them on the chosen one, then
     * moves the pager to the same index. The index must lie between 0 and indicatorViews.size()
     * minus 1, or get throws.
     */
    public final void selectTab(int index) {
        for (View indicatorView : indicatorViews) {
            ImageView leftBg = (ImageView) indicatorView.findViewById(R.id.left_bg);
            ImageView centerBg = (ImageView) indicatorView.findViewById(R.id.center_bg);
            ImageView blackWhite = (ImageView) indicatorView.findViewById(R.id.black_white);

            leftBg.setVisibility(View.GONE);
            centerBg.setVisibility(View.GONE);
        }
        View indicatorView = indicatorViews.get(index);
        ImageView leftBg = (ImageView) indicatorView.findViewById(R.id.left_bg);
        ImageView centerBg = (ImageView) indicatorView.findViewById(R.id.center_bg);
        ImageView blackWhite = (ImageView) indicatorView.findViewById(R.id.black_white);
        leftBg.setVisibility(View.VISIBLE);
        centerBg.setVisibility(View.VISIBLE);

        // Both the indicator click listeners and the page-change callback reach this pager move
        // through selectTab.
        contentPager.setCurrentItem(index);
    }
}
