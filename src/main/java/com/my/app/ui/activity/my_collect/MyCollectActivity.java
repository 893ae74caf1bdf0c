/*
 * Lists the user's collected cards in a two-column grid and handles the back and shop buttons. On
 * create it builds the adapter over the activity's own list, observes the view model's collect
 * result and posts one refresh. Each successful result replaces the list contents in place and
 * notifies the adapter. Empty-state views follow the list size, set both by the result observer
 * and by an adapter data observer. The shop buttons close this screen and then switch the main
 * screen to its shop tab.
 */
package com.my.app.ui.activity.my_collect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ApiResult;
import unnamed.AppExecutors;

public class MyCollectActivity extends BaseActivity<MyCollectActivityViewModel> implements View.OnClickListener{
    private LinearLayout backLayout;
    private ImageView backIcon;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView shopText;
    private RelativeLayout shopLayout;
    private ItemAdapter adapter;
    /**
     * This is the one list shared with ItemAdapter. It is cleared and refilled in place so the
     * adapter keeps pointing at the same object.
     */
    private List<AppCard> cards = new ArrayList<>();

    @Override
    public MyCollectActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(MyCollectActivityViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        backLayout = findViewById(R.id.back_layout);
        backIcon = findViewById(R.id.back_icon);
        shopLayout = findViewById(R.id.shop_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        shopText = findViewById(R.id.shop_text);

        // Each of the four views gets its own ActivityClickListener built on this activity.
        // onClick below tells them apart by view id.
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backIcon.setOnClickListener(new ActivityClickListener(this));
        shopText.setOnClickListener(new ActivityClickListener(this));
        shopLayout.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, Color.TRANSPARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recyclerView is used right after super.onCreate, so it must already be set by that
        // point.
        adapter = new ItemAdapter(this, cards);
        // A span count of 2 places two cards side by side in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        viewModel
                .collectResult
                .observe(this, new Observer<ApiResult<AppCardListResult>>() {
                    @Override
                    public void onChanged(ApiResult<AppCardListResult> res) {
                        // On an error the previous list and the empty-state views stay as they
                        // are.
                        if (res.getError() != null) {
                            return;
                        }

                        AppCardListResult result = res.getData();
                        // Clearing and then adding keeps the same list object the adapter holds.
                        // Assigning a new list would leave the adapter showing the old one.
                        cards.clear();
                        cards.addAll(result.list);
                        // This also reaches the data observer registered below, which additionally
                        // toggles shopLayout.
                        adapter.notifyDataSetChanged();

                        if (cards.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            shopText.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            shopText.setVisibility(View.GONE);
                        }
                    }
                });

        // postValue delivers on the main thread later, which starts the switchMap load. The null
        // value carries nothing; only the change matters.
        viewModel.refreshTrigger.postValue(null);

        // This fires on the plain onChanged callback that notifyDataSetChanged sends. The
        // favourite toggle's notifyItemChanged calls onItemRangeChanged instead, so it does not
        // reach here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (cards.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    shopText.setVisibility(View.VISIBLE);
                    shopLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    shopText.setVisibility(View.GONE);
                    shopLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_layout || viewId == R.id.back_icon) {
            // The click is tracked only when analytics is enabled. The screen is finished either
            // way.
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map = new HashMap<>();
                String category = "button_click";
                String page_name = MyCollectActivity.class.getCanonicalName();
                String button_name = "返回";
                map.put("category", category);
                map.put("page_name", page_name);
                map.put("button_name", button_name);
                Analytics.getInstance().track(map);
            }
            finish();
        } else if (viewId == R.id.shop_text || viewId == R.id.shop_layout) {
            //返回商城
            finish();
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map = new HashMap<>();
                String category = "button_click";
                String page_name = MyCollectActivity.class.getCanonicalName();
                String button_name = "去商城";
                map.put("category", category);
                map.put("page_name", page_name);
                map.put("button_name", button_name);
                Analytics.getInstance().track(map);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The tab switch waits 100 ms on a separate thread and then runs on the UI
                        // thread. If the sleep is interrupted, a stack trace is printed and the
                        // switch still goes ahead.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppExecutors
                            .getInstance()
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //切换到商城页签
                                    MainActivity.getInstance().switchTab("商城");
                                }
                            });
                }
            }).start();
        }
    }
}
