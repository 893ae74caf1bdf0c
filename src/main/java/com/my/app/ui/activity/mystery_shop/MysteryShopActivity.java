/*
 * Shows the mystery shop screen: a three-column grid of items, the player's gold, remaining
 * refresh times and a countdown to an end time. onCreate connects the adapter to the shared items
 * list, then observes two LiveData results from the view model and posts their triggers so each
 * loads. Item results replace the list contents in place. Refresh results update the counter text
 * and start a background thread that redraws the countdown once a second.
 */
package com.my.app.ui.activity.mystery_shop;

import android.graphics.Color;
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

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AppDataStore;
import unnamed.ApiResult;
import unnamed.Analytics;
import unnamed.TimeUtils;

public class MysteryShopActivity extends BaseActivity<MysteryShopActivityViewModel> implements View.OnClickListener {

    public RecyclerView recyclerView;
    public TextView coinCountView;
    public ImageView backButton;
    public LinearLayout backLayout;
    public TextView remainingTimesView;
    public TextView countdownView;

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    public List<Adapter.Item> items = new ArrayList<>();
    public Adapter adapter;

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public MysteryShopActivityViewModel createViewModel() {
        // ViewModelProvider keeps one view model per activity scope, so it outlives configuration
        // changes.
        return new ViewModelProvider(this).get(MysteryShopActivityViewModel.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button and its surrounding layout both route here; each logs one click event
        // and then closes the screen.
        if (id == R.id.O00088 || id == R.id.O〇o〇o) {
            Map<String, Object> map = new HashMap<>();
            map.put("category", "button_click");
            map.put("page_name", MysteryShopActivity.class.getCanonicalName());
            map.put("button_name", "返回");
            Analytics.getInstance().track(map);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // recyclerView is first used here, straight after super.onCreate, so the views from
        // initViews must already be found.
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new Adapter(this, items);
        recyclerView.setAdapter(adapter);

        // 列表数据
        viewModel.itemsLiveData.observe(this, new Observer<ApiResult<List<Adapter.Item>>>() {
            @Override
            public void onChanged(ApiResult<List<Adapter.Item>> listApiResult) {
                List<Adapter.Item> items = listApiResult.getData();
                // Reassigning the field would leave the adapter holding the old list, so the
                // contents are swapped instead.
                MysteryShopActivity.this.items.clear();
                MysteryShopActivity.this.items.addAll(items);
                adapter.notifyDataSetChanged();
            }
        });
        // The posted null is ignored; the trigger only needs a change so switchMap asks the
        // repository to load.
        viewModel.loadItemsTrigger.postValue(null);

        // 刷新数据
        viewModel.refreshLiveData.observe(this, new Observer<ApiResult<RefreshBean>>() {
            @Override
            public void onChanged(ApiResult<RefreshBean> refreshBeanApiResult) {
                RefreshBean data = refreshBeanApiResult.getData();
                int remainingTimes = data.remainingTimes;
                int totalTimes = data.totalTimes;
                // For example, 1 remaining out of 5 shows "剩余次数：（1/5）".
                remainingTimesView.setText(String.format("剩余次数：（%d/%d）", remainingTimes, totalTimes));
                long endTime = data.endTime;
                // One-element arrays let the anonymous Runnables write these values, because
                // captured locals must be effectively final.
                long[] nowRef = new long[1];
                nowRef[0] = System.currentTimeMillis();
                final long[] remainingHolder = new long[1];
                // The countdown runs only when the end time is still ahead; otherwise zeros are
                // shown.
                if (endTime > nowRef[0]) {
                    remainingHolder[0] = endTime - (nowRef[0] = System.currentTimeMillis());
                    // Countdown ticks once per second on a background thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Remaining time is recomputed from the clock each pass rather than
                            // decremented, so sleep drift does not build up. With 2500 ms left the
                            // view shows about 2500, 1500 and 500, and the last pass posts a value
                            // at or below zero before the loop ends.
                            while (remainingHolder[0] > 0) {
                                nowRef[0] = System.currentTimeMillis();
                                remainingHolder[0] = endTime - nowRef[0];
                                // The TextView is only touched on the UI thread, because Android
                                // views cannot be changed from this thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        countdownView.setText(TimeUtils.formatDuration(remainingHolder[0]));
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    countdownView.setText("00:00:00");
                }
            }
        });
        // Starts the refresh load the same way the item load is started above.
        viewModel.loadRefreshTrigger.postValue(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.O〇〇〇o;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.O8〇oO〇);
        coinCountView = findViewById(R.id.Oo8〇o8〇);
        // The view is registered with AppDataStore and given the current gold value once here.
        AppDataStore.getInstance().addGoldView(coinCountView);
        int gold = AppDataStore.getInstance().getGold();
        coinCountView.setText(String.valueOf(gold));
        backButton = findViewById(R.id.O00088);
        // Both back controls get an ActivityClickListener around this activity, and their clicks
        // end up in onClick.
        backButton.setOnClickListener(new ActivityClickListener(this));
        backLayout = findViewById(R.id.O〇o〇o);
        backLayout.setOnClickListener(new ActivityClickListener(this));
        remainingTimesView = findViewById(R.id.o8〇O08O〇0);
        countdownView = findViewById(R.id.oOO8O);
    }
}
