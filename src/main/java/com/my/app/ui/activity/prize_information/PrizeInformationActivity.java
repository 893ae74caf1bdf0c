/*
 * Lets the user pick a channel for a reward and submit that choice. onCreate ties the adapter to
 * the shared items list, observes the view model's three outputs, then fires two triggers: one
 * loads the channel list, the other loads the reward's details by the REWARD_ID extra. Confirm
 * finds the selected channel, builds a JSON body with rewardId and sourceType and posts it to
 * submitTrigger. A successful result closes the screen. Both back controls log an event when
 * analytics is enabled and finish.
 */
package com.my.app.ui.activity.prize_information;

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
import com.my.app.bean.RewardInfo;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ActivityClickListener;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class PrizeInformationActivity extends BaseActivity<PrizeInformationViewModel> implements View.OnClickListener {
    /**
     * Intent extra key; when it is missing, -1 is used both to load the reward and in the submit
     * body.
     */
    public static final String EXTRA_REWARD_ID = "REWARD_ID";
    public LinearLayout backLayout;
    public ImageView backButton;
    public RecyclerView recyclerView;
    public TextView confirmButton;
    public RelativeLayout confirmLayout;
    public TextView titleText;
    public ImageView rewardImage;
    public TextView typeText;
    public TextView nameText;

    /**
     * The same list object the adapter holds, so it is cleared and refilled in place and never
     * reassigned.
     */
    public List<Adapter.Item> items = new ArrayList<>();
    public Adapter adapter;

    @Override
    public PrizeInformationViewModel createViewModel() {
        return new ViewModelProvider(this).get(PrizeInformationViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.〇oO00O;
    }

    @Override
    public void initView() {
        backLayout = findViewById(R.id.O〇o〇o);
        backButton = findViewById(R.id.O00088);
        recyclerView = findViewById(R.id.O8〇oO〇);
        confirmButton = findViewById(R.id.OO080Oo〇o);
        confirmLayout = findViewById(R.id.〇8〇O8);
        titleText = findViewById(R.id.O8o80O);
        rewardImage = findViewById(R.id.OO〇〇0〇0o);
        typeText = findViewById(R.id.O〇0O8o8o);
        nameText = findViewById(R.id.OOo〇OO〇0);
        // All four controls go through the same onClick, wrapped in ActivityClickListener.
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backButton.setOnClickListener(new ActivityClickListener(this));
        confirmLayout.setOnClickListener(new ActivityClickListener(this));
        confirmButton.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.O〇o〇o) {
            if(Analytics.getInstance().isEnabled()) {
                Map<String, Object> params = new HashMap<>();
                params.put("category", "button_click");
                params.put("page_name", PrizeInformationActivity.class.getCanonicalName());
                params.put("button_name", "返回");
                Analytics.getInstance().trackEvent(params);
            }

            finish();
        } else if(viewId == R.id.O00088) {
            if(Analytics.getInstance().isEnabled()) {
                Map<String, Object> params = new HashMap<>();
                params.put("category", "button_click");
                params.put("page_name", PrizeInformationActivity.class.getCanonicalName());
                params.put("button_name", "返回");
                Analytics.getInstance().trackEvent(params);
            }

            finish();
        } else if(viewId == R.id.OO080Oo〇o || viewId == R.id.〇8〇O8) {
            Adapter.Item seletedItem = null;
            // The loop does not stop early, so if several items were selected the last one wins;
            // adapter taps leave exactly one.
            for(Adapter.Item item : items) {
                if(item.selected) {
                    seletedItem = item;
                }
            }

            if(seletedItem == null) {
                // With no selection a toast is shown and nothing is submitted.
                ToastUtils.show("请选择区服");
                return;
            }

            // JSONObject.put declares JSONException, hence the try. On any failure the stack trace
            // is printed and the screen stays open with no message. The screen stays open until the
            // submit result comes back.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("rewardId", getIntent().getIntExtra(EXTRA_REWARD_ID, -1));
                jsonObject.put("sourceType", seletedItem.sourceType);
                // Each new value makes switchMap build a new submit LiveData, so every confirm
                // that reaches here sends its own request.
                viewModel.submitTrigger.postValue(jsonObject);

                // The event is logged when the submit is posted, before any result, so it is
                // logged even if the submit later fails.
                if(Analytics.getInstance().isEnabled()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "button_click");
                    params.put("page_name", PrizeInformationActivity.class.getCanonicalName());
                    params.put("button_name", "确认信息");
                    Analytics.getInstance().trackEvent(params);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化列表
        adapter = new Adapter(this, items);
        // Three tiles per row; the three loaded channels fill one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        // 加载区服结果
        viewModel.items.observe(this, new Observer<ApiResult<List<Adapter.Item>>>() {
            @Override
            public void onChanged(ApiResult<List<Adapter.Item>> result) {
                // On error the result is dropped and the list keeps its previous content, empty at
                // first.
                if (result.getError() == null) {
                    List<Adapter.Item> list = result.getData();
                    items.clear();
                    // The loaded list arrives with its first channel selected, so confirm works
                    // without a tap.
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The value is not used; setting any value is what starts the channel load through
        // switchMap.
        viewModel.itemsTrigger.postValue(null);

        // 提交
        viewModel.submitResult.observe(this, new Observer<ApiResult<Boolean>>() {
            @Override
            public void onChanged(ApiResult<Boolean> result) {
                // The screen closes only when there is no error and the data is true. An error is
                // shown and the screen stays open.
                if (result.getError() == null && result.getData()) {
                    finish();
                } else if (result.getError() != null) {
                    ToastUtils.show(result.getError().getMessage());
                }
            }
        });

        // 奖品信息
        viewModel.rewardInfo.observe(this, new Observer<ApiResult<RewardInfo>>() {
            @Override
            public void onChanged(ApiResult<RewardInfo> result) {
                ApiError error = result.getError();
                if(error != null) {
                    ToastUtils.show(error.getMessage());
                } else {
                    RewardInfo rewardInfo = result.getData();
                    // The title shows typeName and the second text shows the reward's name.
                    titleText.setText(rewardInfo.typeName);
                    typeText.setText(rewardInfo.name);
                    ImageLoader.load(rewardImage, rewardInfo.picture);
                    // The quantity always reads 1; it is not taken from rewardInfo.
                    nameText.setText("数量：" + 1);
                }
            }
        });

        // Read again from the intent; -1 if the extra is absent.
        int rewardId = getIntent().getIntExtra(EXTRA_REWARD_ID, -1);
        viewModel.rewardIdTrigger.postValue(rewardId);
    }
}
