/*
 * Shows the popular shared-posts list. It observes the view model's page data, copies the first
 * successful result into the list shared with the adapter, and triggers the load once on create.
 * On create it may also open the rule dialog, depending on a stored flag, and on even-numbered
 * counted entries it loads a full-screen ad. One click handler serves every button, logging
 * analytics for some of them and opening the rule or hint dialogs.
 */
package com.my.app.ui.activity.popular_listings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.SinglePage;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.Analytics;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.FullScreenAd;
import unnamed.FullScreenAdCallback;
import unnamed.Logger;

/**
 * 晒单广场界面（热门晒单）
 */
public class PopularListingsActivity extends BaseActivity<PopularListingsActivityViewModel> implements View.OnClickListener {
    public static final String TAG = "PopularListingsActivity";
    public LinearLayout backLayout;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public ImageView publishButton;
    public TextView ruleTextView;
    public ImageView ruleIcon;
    public ImageView helpButton;

    /**
     * Kept as a field so the load callback can show this same ad instance once it reports loaded.
     */
    public FullScreenAd interstitialAd4;

    @Override
    public int getLayoutId() {
        return R.layout.〇O8O00oo〇;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.O〇o〇o);
        backButton = findViewById(R.id.O00088);
        recyclerView = findViewById(R.id.O8〇oO〇);
        ruleTextView = findViewById(R.id.OO8oo〇);
        publishButton = findViewById(R.id.o0O〇〇oo0);
        ruleIcon = findViewById(R.id.ooO00〇O00);
        helpButton = findViewById(R.id.oOO0808);
        backLayout.setOnClickListener(PopularListingsActivity.this);
        backButton.setOnClickListener(PopularListingsActivity.this);
        ruleTextView.setOnClickListener(PopularListingsActivity.this);
        publishButton.setOnClickListener(PopularListingsActivity.this);
        ruleIcon.setOnClickListener(PopularListingsActivity.this);
        helpButton.setOnClickListener(this);
    }

    /**
     * The same list instance is handed to the adapter. It must be changed in place with clear and
     * addAll, not reassigned, or the adapter keeps showing the old list.
     */
    public List<SinglePage.Item> items = new ArrayList<>();
    public Adapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recyclerView must already be bound at this point, since it is used right after
        // super.onCreate.
        adapter = new Adapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        viewModel.pageData.observe(this, new Observer<ApiResult<SinglePage>>() {
            @Override
            public void onChanged(ApiResult<SinglePage> result) {
                // Only a result without an error is applied, and its data is assumed non-null. An
                // error leaves the list unchanged and the observer still attached.
                if (result.getError() == null) {
                    List<SinglePage.Item> tempData = result.getData().list;
                    items.clear();
                    items.addAll(tempData);
                    adapter.notifyDataSetChanged();
                    // The observer removes itself after the first success, so later emissions from
                    // pageData are not applied to the list.
                    viewModel.pageData.removeObserver(this);
                }
            }
        });

        // Posting null is the refresh signal and its value is ignored. The view model's switchMap
        // reacts by starting a repository fetch, and postValue delivers it on the main thread
        // later.
        viewModel.refreshTrigger.postValue(null);

        // The flag is keyed by the canonical class name. It is cleared right after the dialog
        // opens, so the auto-open happens once until something sets the flag again.
        boolean autoOpenRuleDialog = AppDataStore.getInstance().isAutoOpenRuleDialog(PopularListingsActivity.class.getCanonicalName());
        if (autoOpenRuleDialog) {
            Map<String, Object> map = new HashMap<>();
            RuleDialog.showFullScreenDialog(this, map);
            AppDataStore.getInstance().setAutoOpenRuleDialog(PopularListingsActivity.class.getCanonicalName(), false);
        }

        // This code only reads the count. The times > 0 check excludes 0, which would otherwise
        // pass the even test; an odd count such as 3 skips the ad.
        int times = AppDataStore.getInstance().getPageEnterTimes(PopularListingsActivity.class.getCanonicalName());
        // 第2、4、6、8...展示全屏广告
        if (times > 0 && times % 2 == 0) {


            // The ad can be shown on two paths: from onAdLoaded when loading finishes, or below
            // when the returned ad is already ready.
            FullScreenAdCallback adFullCallBack = new FullScreenAdCallback() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    interstitialAd4.show(PopularListingsActivity.this);
                }
            };

            // The placement is looked up by ad type and this page's label.
            interstitialAd4 = AdManager.getInstance().loadFullScreenAd(PopularListingsActivity.this, AdConfig.getInstance().getPlacement(AdType.INTERSTITIALFULL, "热门嗮单"), adFullCallBack);

            // A null return is only logged, and the page carries on without an ad.
            if (interstitialAd4 != null) {
                if (interstitialAd4.isReady()) {
                    interstitialAd4.show(PopularListingsActivity.this);
                }
            } else {
                Logger.log(TAG, "interstitialFullAd null");
            }
        }


    }
    @Override
    public void initStatusBar(){ StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT); }
    @Override
    public PopularListingsActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(PopularListingsActivityViewModel.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow and the back layout share one path: log the click if analytics is on,
        // then finish.
        if (id == R.id.O00088 || id == R.id.O〇o〇o) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("category", "button_click");
                map1.put("page_name", PopularListingsActivity.class.getCanonicalName());
                map1.put("button_name", "返回");
                Analytics.getInstance().track(map1);
            }
            finish();
        } else if (id == R.id.OO8oo〇) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("category", "button_click");
                map1.put("page_name", PopularListingsActivity.class.getCanonicalName());
                map1.put("button_name", "规则");
                Analytics.getInstance().track(map1);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("source", PopularListingsActivity.class.getCanonicalName());
            RuleDialog.showFullScreenDialog(this, map);
        } else if (id == R.id.o0O〇〇oo0) {
            Map<String, Object> map = new HashMap<>();
            map.put("category", "button_click");
            map.put("page_name", PopularListingsActivity.class.getCanonicalName());
            map.put("button_name", "发布嗮单");
            Analytics.getInstance().track(map);

            Map<String, Object> params = new HashMap<>();
            params.put("source", this.getClass().getSimpleName());
            HintDialog.showSimpleHintDialog(this, params);
        } else if (id == R.id.ooO00〇O00) {
            // 规则图标
            Map<String, Object> map = new HashMap<>();
            // The rule icon opens the same rule dialog as the rule text but logs nothing.
            map.put("source", PopularListingsActivity.class.getCanonicalName());
            RuleDialog.showFullScreenDialog(this, map);

        } else if (id == R.id.oOO0808) {
            // The help button shows the same hint dialog as the publish button, without analytics.
            Map<String, Object> params = new HashMap<>();
            params.put("source", this.getClass().getSimpleName());
            HintDialog.showSimpleHintDialog(this, params);
        }
    }
}
