/*
 * Shows the user's card holder screen: a grid of items, a row of card-type tabs and a grid of
 * cards for the chosen type. Data is loaded by posting the view model's trigger LiveData and
 * observing its results into the shared lists the two adapters were built with. Tab selection and
 * pull-to-refresh post a card type id, whose result replaces the card list. The view button takes
 * the selected card, refetches it on a background thread, then switches the main screen's tab and
 * fetches gift detail to show a synthesis dialog there. On some page entries an interstitial ad is
 * loaded and shown.
 */
package com.my.app.ui.activity.card_holder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;
import com.my.app.bean.CardType;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.ToastUtils;

/**
 * 卡包
 */
public class CardHolderActivity extends BaseActivity<CardHolderActivityViewModel> implements View.OnClickListener {
    public static final String TAG = "CardHolderActivity";
    // 静态实例引用
    public static CardHolderActivity instance;

    public LinearLayout backLayout;
    public ImageView backIcon;
    public RecyclerView itemRecycler;
    public Adapter1 itemAdapter;
    /**
     * Handed to the item adapter at creation and only cleared and refilled in place, never
     * reassigned.
     */
    public List<Adapter1.Item> items = new ArrayList<>();
    /**
     * Type id of the last selected tab; null until a tab is selected, and re-posted on
     * pull-to-refresh.
     */
    public Integer cardTypeId;
    public TabLayout tabLayout;
    public TextView viewButton;
    public RecyclerView cardRecycler;
    public Adapter2 cardAdapter;
    /**
     * Handled like items, for the card adapter; the view button scans it for a card whose select
     * flag is set.
     */
    public List<AppCard> cards = new ArrayList<>();
    /**
     * Kept in the same order as the tabs, so a tab's position indexes its card type.
     */
    public List<CardType> cardTypes = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;

    /**
     * Loaded in onCreate only on qualifying entry counts; otherwise it stays null.
     */
    public InterstitialAd interstitialAd3 = null;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both back views route here; tracking runs only when analytics is enabled, but finish
        // runs either way.
        if (id == R.id.O〇o〇o || id == R.id.O00088) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> json = new HashMap<>();
                json.put("category", "button_click");
                json.put("page_name", CardHolderActivity.class.getCanonicalName());
                json.put("button_name", "返回");
                Analytics.getInstance().track(json);
            }
            finish();
        } else if (id == R.id.〇〇〇) {
            openSelectedCard();
        }
    }

    /**
     * Takes the first card in list order with select set; if several are selected the rest are
     * ignored, and with none a toast is shown and nothing is tracked or fetched.
     */
    public final void openSelectedCard() {
        AppCard card = null;
        for (AppCard c : cards) {
            if (c.select) {
                card = c;
                break;
            }
        }
        if (card == null) {
            ToastUtils.show("未选择卡片");
            return;
        }
        if (Analytics.getInstance().isEnabled()) {
            // 构建埋点数据
            Map<String, Object> json = new HashMap<>();
            json.put("category", "button_click");
            json.put("page_name", CardHolderActivity.class.getCanonicalName());
            json.put("button_name", "查看");
            json.put("card_id", card.cardId.intValue());

            Analytics.getInstance().track(json);
        }
        queryCard(card);
    }

    /**
     * Refetches the card by id off the main thread and passes the fresh result, not the listed
     * card, to openCard; on an API error only a toast is shown.
     */
    public final void queryCard(AppCard appCard) {
        AppExecutors.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                // 查询卡片
                ApiResult<AppCard> result = ApiClient.getInstance().getCard(appCard.cardId);
                ApiError error = result.getError();
                if (error != null) {
                    ToastUtils.show(error.getMessage() + "");
                } else {
                    // 拿到新的卡片数据
                    AppCard card = result.getData();
                    openCard(card);
                }
            }
        });
    }

    @Override
    public void applyStatusBar() {
        StatusBarUtils.setStatusBarColor(CardHolderActivity.this, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so getInstance already returns this activity while the
        // base setup runs.
        instance = this;
        super.onCreate(savedInstanceState);

        // 设置适配器
        itemAdapter = new Adapter1(this, items);
        itemAdapter.setSource(CardHolderActivity.class.getCanonicalName());
        cardAdapter = new Adapter2(this, cards);
        // Both grids use four columns.
        itemRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        itemRecycler.setAdapter(itemAdapter);
        cardRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        cardRecycler.setAdapter(cardAdapter);

        // LiveData delivers only once the activity is started, so this callback runs after the tab
        // listener below is attached.
        viewModel.cardTypes.observe(this, new Observer<ApiResult<List<CardType>>>() {
            @Override
            public void onChanged(ApiResult<List<CardType>> listApiResult) {
                ApiError error = listApiResult.getError();
                if (error == null) {
                    List<CardType> data = listApiResult.getData();
                    // Filled in the same order as the tabs added below, which lets onTabSelected
                    // map a tab position to its type.
                    cardTypes.addAll(data);
                    for (int i=0; i<data.size(); i++) {
                        CardType cardType = data.get(i);
                        tabLayout.addTab(tabLayout.newTab());
                        // getTabAt(i) assumes the layout held no tabs before this loop; a second
                        // successful load would misalign them, which the observer removal below
                        // prevents.
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        View inflateView = View.inflate(CardHolderActivity.this, R.layout.o〇oo, null);
                        View line = inflateView.findViewById(R.id.ooo8o0〇O);
                        line.setVisibility(View.GONE);
                        TextView textView = inflateView.findViewById(R.id.O〇0O8o8o);
                        textView.setText(cardType.cardType);
                        tab.setCustomView(inflateView);
                    }
                    // Detached after the first successful load so tabs are built once; after an
                    // error the observer stays attached and a later result can still build them.
                    viewModel.cardTypes.removeObservers(CardHolderActivity.this);
                }
            }
        });
        // The Void triggers carry null; posting is what starts each load through the view model's
        // switchMap.
        viewModel.cardTypesTrigger.postValue(null);
        viewModel.items.observe(this, new Observer<ApiResult<List<Adapter1.Item>>>() {
            @Override
            public void onChanged(ApiResult<List<Adapter1.Item>> listApiResult) {
                ApiError error = listApiResult.getError();
                if (error != null) {
                    ToastUtils.show(error.getMessage());
                } else {
                    List<Adapter1.Item> list = listApiResult.getData();
                    // A null list leaves the current items and adapter untouched.
                    if (list != null) {
                        items.clear();
                        items.addAll(list);
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        viewModel.refreshItemsTrigger.postValue(null);
        viewModel.cards.observe(this, new Observer<ApiResult<List<AppCard>>>() {
            @Override
            public void onChanged(ApiResult<List<AppCard>> listApiResult) {
                // The refresh spinner is stopped on every result, errors included; on an error the
                // card list keeps its old contents.
                refreshLayout.setRefreshing(false);
                ApiError error = listApiResult.getError();
                if (error == null) {
                    List<AppCard> data = listApiResult.getData();
                    cards.clear();
                    cards.addAll(data);
                    cardAdapter.notifyDataSetChanged();
                }
            }
        });
        // First card load, with a null type id because no tab has been selected yet.
        viewModel.cardTypeIdTrigger.postValue(null);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView text = customView.findViewById(R.id.O〇0O8o8o);
                    text.setSelected(true);
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    text.setTextColor(Color.parseColor("#f8ffff"));
                }

                CardType cardType = cardTypes.get(tab.getPosition());
                // Stored so pull-to-refresh reloads the same type.
                cardTypeId = cardType.cardTypeId;
                viewModel.cardTypeIdTrigger.postValue(cardType.cardTypeId);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView text = customView.findViewById(R.id.O〇0O8o8o);
                    text.setSelected(false);
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    text.setTextColor(Color.parseColor("#383838"));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Re-posts the last selected type id, or null if no tab was selected; the cards
                // observer turns the spinner off when the result arrives.
                viewModel.cardTypeIdTrigger.postValue(cardTypeId);
            }
        });

        // The ad is attempted only when the stored enter count is a positive multiple of 8, for
        // example 8 or 16; a count of 0 or 7 skips it.
        int s = AppDataStore.getInstance().getPageEnterTimes(CardHolderActivity.class.getCanonicalName());
        if (s > 0 & s%8 == 0) {
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailed() {
                }
            };
            interstitialAd3 = AdManager.getInstance().loadInterstitialAd(this, AdConfig.getInstance().getAdUnitId(AdType.INTERSTITIALFULL, "卡包"), listener);
            // Shown only if the ad is ready right after loading; otherwise it is not shown on this
            // entry.
            if (interstitialAd3!= null && interstitialAd3.isReady()) {
                interstitialAd3.show(CardHolderActivity.this);
            }
        }
    }

    /**
     * Hops to the main thread because queryCard calls this from a background thread.
     */
    public final void openCard(AppCard card) {
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                navigateToGiftDetail(card);
            }
        });
    }

    /**
     * Switches the main screen to its 商城 tab on the main thread, fetches gift detail for the card
     * on a background thread, then shows the dialog on the main thread over MainActivity rather
     * than this activity; on an API error a toast is shown and no dialog opens.
     */
    public final void navigateToGiftDetail(AppCard card) {
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // MainActivity.getInstance() must be non-null here and again when the dialog is
                // shown.
                MainActivity.getInstance().switchTab("商城");
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<GiftDetail> result = ApiClient.getInstance()
                                .getGiftDetail(card.cardId);
                        if (result.getError() != null) {
                            ToastUtils.show("获取数据失败");
                            return;
                        }
                        GiftDetail detail = result.getData();
                        Logger.info(TAG, "" + JsonHelper.getInstance().getGson().toJson(detail));
                        AppExecutors.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog gets an empty parameter map; only the detail carries
                                // data.
                                HashMap<String, Object> params = new HashMap<>();
                                SkinSynthesisDialog.show(MainActivity.getInstance(), params, detail);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public CardHolderActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(CardHolderActivityViewModel.class);
    }

    /**
     * Reloads items and cards; the card query is posted with a null type id, not the selected
     * tab's cardTypeId.
     */
    public void refreshData() {
        viewModel.refreshItemsTrigger.postValue(null);
        viewModel.cardTypeIdTrigger.postValue(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.〇O8;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.O〇o〇o);
        backIcon = findViewById(R.id.O00088);
        itemRecycler = findViewById(R.id.oo0o88O8);
        cardRecycler = findViewById(R.id.ooo00O);
        tabLayout = findViewById(R.id.OO8o);
        refreshLayout = findViewById(R.id.O0oo〇0o);
        viewButton = findViewById(R.id.〇〇〇);

        // The back layout, back icon and view button are the three ids that onClick checks.
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backIcon.setOnClickListener(new ActivityClickListener(this));
        viewButton.setOnClickListener(new ActivityClickListener(this));
    }

    // 获取当前实例
    public static CardHolderActivity getInstance() {
        // This is null until onCreate has run and again once that instance is destroyed.
        return instance;
    }
}
