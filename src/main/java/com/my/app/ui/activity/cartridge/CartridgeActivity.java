/*
 * Screen that lists reward cards in a two-column grid and has a back control. onCreate uses
 * recyclerView, which initViews assigns, so the base class must have called initViews before
 * onCreate goes on. Posting to the view model's loadTrigger starts a fetch. The observer copies
 * each successful result into the list shared with the adapter and redraws. Both back views log a
 * click event and then close the screen.
 */
package com.my.app.ui.activity.cartridge;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import unnamed.Analytics;
import unnamed.ApiResult;

public class CartridgeActivity extends BaseActivity<CartridgeActivityViewModel> implements View.OnClickListener {


    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, Color.TRANSPARENT);
    }

    @Override
    public CartridgeActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(CartridgeActivityViewModel.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back container and the back icon share this path. Other ids fall through and do
        // nothing.
        if (id == R.id.O〇o〇o || id == R.id.O00088) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("category", "button_click");
            properties.put("page_name", CartridgeActivity.class.getCanonicalName());
            properties.put("button_name", "返回");
            Analytics.getInstance().trackEvent(properties);

            finish();
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new Adapter(this, items);
        // The second argument is the span count, so cards are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        viewModel.itemsLiveData.observe(CartridgeActivity.this, new Observer<ApiResult<List<Adapter.Item>>>() {
            @Override
            public void onChanged(ApiResult<List<Adapter.Item>> listApiResult) {
                // A result carrying an error is ignored, so the grid keeps what it showed before,
                // which on the first load is nothing.
                if (listApiResult.getError() == null) {
                    // The list is refilled in place because the adapter holds this exact object.
                    // Assigning a new list to the field would leave the adapter showing the old
                    // one.
                    items.clear();
                    items.addAll(listApiResult.getData());

                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Void allows only null, so the value is just a signal. switchMap turns it into a new
        // repository fetch, and postValue delivers it to the main thread later.
        viewModel.loadTrigger.postValue(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.〇oO;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.O8〇oO〇);
        backLayout = (LinearLayout)findViewById(R.id.O〇o〇o);
        backButton = (ImageView)findViewById(R.id.O00088);

        backLayout.setOnClickListener(new ActivityClickListener(this));
        backButton.setOnClickListener(new ActivityClickListener(this));
    }

    public Adapter adapter;
    /**
     * Created with the activity, so it already exists when onCreate hands it to the adapter.
     */
    public List<Adapter.Item> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayout backLayout;
    public ImageView backButton;
}
