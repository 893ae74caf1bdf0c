/*
 * Shows the help entries in a vertical list that can be filtered from a search box. The adapter is
 * built on the activity's own items list. Each successful result from the view model replaces that
 * list's contents in place, and then the adapter redraws. Pressing Enter in the search box hides
 * the keyboard and posts the text, or null when it is empty, as the new query. onCreate posts null
 * once so the full list loads at start. Both back controls close the screen and log a click when
 * analytics is on.
 */
package com.my.app.ui.activity.help;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiResult;
import unnamed.StringUtils;
import unnamed.Analytics;

/**
 * 帮助与反馈界面
 */
public class HelpActivity extends BaseActivity<HelpActivityViewModel> implements View.OnClickListener {
    //返回键
    public LinearLayout backButton;
    public ImageView backIcon;
    //列表控件
    public RecyclerView recyclerView;
    //提前创建一个空列表，防止使用items时得到空指针
    public List<Adapter.Item> items = new ArrayList<>();
    /**
     * Created in onCreate on the same items list, so later in-place changes to that list reach it.
     */
    public Adapter adapter;
    //搜索框
    public EditText searchInput;

    @Override
    public void initStatusBar() {
        //透明状态栏
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public boolean isAdSuppressed() {
        return false;
    }

    //布局文件
    @Override
    public int getLayoutId() {
        return R.layout.OO〇8;
    }

    //初始化控件
    @Override
    public void initView() {
        backButton = findViewById(R.id.O〇o〇o);
        backIcon = findViewById(R.id.O00088);
        recyclerView = findViewById(R.id.O8〇oO〇);
        searchInput = findViewById(R.id.o0o8o);

        backButton.setOnClickListener(new ActivityClickListener(this));
        backIcon.setOnClickListener(new ActivityClickListener(this));
        //键盘响应需要setOnKeyListener
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //按回车键取出EditText中的数据，并通知ViewModel处理
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //键盘隐藏
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HelpActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    //操作实现
                    String query = searchInput.getText().toString();
                    if (StringUtils.isEmpty(query)) {
                        // Null takes the same path as the startup load, so clearing the box brings
                        // back every entry.
                        viewModel.searchQuery.postValue(null);
                    } else {
                        viewModel.searchQuery.postValue(query);
                    }
                }
                // Returning false leaves the key unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });
    }

    @Override
    public HelpActivityViewModel createViewModel() {
        // ViewModelProvider scoped to this activity hands back the same instance across
        // configuration changes.
        return new ViewModelProvider(this).get(HelpActivityViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // recyclerView and viewModel are used right after super.onCreate, so they must already be
        // assigned by then.
        adapter = new Adapter(this, items);
        recyclerView.setAdapter(adapter);
        //可以使用LinearLayoutManager或者StaggeredGridLayoutManager来管理布局
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //绑定事件
        viewModel.searchResult.observe(this, new Observer<ApiResult<List<Adapter.Item>>>() {
            @Override
            public void onChanged(ApiResult<List<Adapter.Item>> listApiResult) {
                // On an error the list keeps whatever it showed before.
                if (listApiResult.getError() == null) {
                    List<Adapter.Item> results = listApiResult.getData();
                    //复制
                    items.clear();
                    if (results != null) items.addAll(results);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        //加载数据
        viewModel.searchQuery.postValue(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both back controls route here through the listeners set in initView.
        if (id == R.id.O〇o〇o || id == R.id.O00088) {
            // finish does not return from the method, so the click is still logged after it.
            finish();
            //统计点击
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> map = new HashMap<>();
                map.put("category", "button_click");
                map.put("page_name", HelpActivity.class.getCanonicalName());
                map.put("button_name", "返回");
                Analytics.getInstance().trackEvent(map);
            }
        }
    }
}
