/*
 * Shows a search screen: pressing Enter in the input hands the keyword to the view model, and the
 * card list it returns fills a two-column grid, or an empty layout, tip and mall button appear
 * when nothing comes back. At start it also loads the user's info on a background thread and shows
 * the coin count, and reloads it whenever the add-gold dialog asks for a refresh. The cards list
 * is shared with the adapter, so new results are written into it in place and the adapter is then
 * notified.
 */
package com.my.app.ui.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.UserInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.AddGoldDialog;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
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

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.Analytics;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity<SearchActivityViewModel> implements View.OnClickListener {
    public TextView cancelButton;
    public EditText searchInput;
    public ImageView clearIcon;
    public RelativeLayout emptyLayout;
    public TextView goMallButton;
    public RecyclerView recyclerView;
    public NewAdapter adapter;
    /**
     * This same instance is handed to the adapter in onCreate, so it is changed in place and never
     * reassigned; assigning a new list would leave the adapter showing the old one.
     */
    public List<AppCard> cards = new ArrayList<>();
    public RelativeLayout tipLayout;
    public RelativeLayout addGoldLayout;
    public ImageView addGoldIcon;
    public TextView coinCountText;

    /**
     * Calls getUserInfo on an io thread and handles the result on the main thread, where it is
     * saved in AppDataStore and its wishCoin shown in coinCountText. The emitter sends a single
     * value and never completes. Called once from initViews and again from the add-gold dialog's
     * onRefresh, so coinCountText must already be found before the first call.
     */
    public final void fetchUserInfo() {
        Flowable
                .create(new FlowableOnSubscribe<ApiResult<UserInfo>>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<ApiResult<UserInfo>> emitter) throws Throwable {
                        emitter.onNext(ApiClient.getInstance().getUserInfo());
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<UserInfo>>() {
                    @Override
                    public void accept(ApiResult<UserInfo> apiResult) throws Throwable {
                        //判断是否有错误
                        if (apiResult.getError() == null) {
                            // Only the success path touches the UI; on an error the coin text
                            // keeps whatever it showed before.
                            UserInfo userInfo = apiResult.getData();
                            AppDataStore.getInstance().setUserInfo(userInfo);
                            coinCountText.setText(String.valueOf(userInfo.wishCoin));
                        }
                    }
                });
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public SearchActivityViewModel createViewModel() {
        // Scoping the provider to this activity returns the same view model across configuration
        // changes, so the last keyword and result survive a rotation.
        return new ViewModelProvider(this).get(SearchActivityViewModel.class);
    }

    /**
     * The cancel, mall and clear views are registered through an ActivityClickListener wrapper,
     * while the add-gold layout, icon and coin text register this activity directly.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel and mall both log a button_click event, with the canonical class name as
        // page_name, only when analytics is enabled, and then just close the screen.
        if (viewId == R.id.oo08〇o) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", SearchActivity.class.getCanonicalName());
                properties.put("button_name", "取消");
                Analytics.getInstance().track(properties);
            }

            finish();
        } else if (viewId == R.id.O8O0〇o〇8) { //商城
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", SearchActivity.class.getCanonicalName());
                properties.put("button_name", "去商城");
                Analytics.getInstance().track(properties);
            }

            finish();
        } else if (viewId == R.id.〇O〇8O8) { //清空输入
            // Clearing the text neither posts a new keyword nor hides the results already shown.
            searchInput.setText("");
        } else if (viewId == R.id.〇o〇〇 || viewId == R.id.〇O〇) {
            // The dialog gets an empty parameter map; its refresh callback re-fetches user info so
            // the coin count reflects any gold added.
            AddGoldDialog.showWithListener(SearchActivity.this, new HashMap<>(), new AddGoldDialog.Listener() {
                @Override
                public void onRefresh() {
                    fetchUserInfo();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // recyclerView is used right after this call, so it must already be assigned when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        adapter = new NewAdapter(this, cards);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // Runs on the main thread for each result of the current search. With this activity as
        // owner, delivery stops after destroy, and each time the activity becomes active again the
        // repository's LiveData is re-activated, which runs the search again.
        viewModel.searchResult.observe(this, new Observer<ApiResult<AppCardListResult>>() {
            @Override
            public void onChanged(ApiResult<AppCardListResult> apiResult) {
                ApiError error = apiResult.getError();
                if (error != null) {
                    // Appending the empty string turns a null message into the text "null" instead
                    // of passing null to the toast.
                    ToastUtils.show(error.getMessage() + "");
                } else {
                    AppCardListResult data = apiResult.getData();
                    if (data != null) {
                        List<AppCard> list = data.list;
                        if (list != null) {
                            // Clearing and then adding keeps the instance the adapter holds; for
                            // example, 6 earlier cards followed by a result of 2 leave exactly 2.
                            cards.clear();
                            cards.addAll(list);
                            adapter.notifyDataSetChanged();

                            // An empty result list shows the empty layout, tip and mall button;
                            // any non-empty list hides all three.
                            if (cards.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                tipLayout.setVisibility(View.VISIBLE);
                                goMallButton.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                tipLayout.setVisibility(View.GONE);
                                goMallButton.setVisibility(View.GONE);
                            }
                        } else {
                            // A null list or null data also shows the empty state, but cards is
                            // not cleared in these branches, so earlier results stay in the
                            // adapter behind it.
                            emptyLayout.setVisibility(View.VISIBLE);
                            goMallButton.setVisibility(View.VISIBLE);
                            tipLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        goMallButton.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean isAdSuppressed() {
        return false;
    }

    @Override
    public void initViews() {
        cancelButton = findViewById(R.id.oo08〇o);
        searchInput = findViewById(R.id.o0o8o);
        clearIcon = findViewById(R.id.〇O〇8O8);
        emptyLayout = findViewById(R.id.Oo〇OOO);
        // The empty layout, mall button and tip start hidden so no empty state shows before the
        // first result arrives.
        emptyLayout.setVisibility(View.GONE);
        goMallButton = findViewById(R.id.O8O0〇o〇8);
        goMallButton.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new ActivityClickListener(this));
        goMallButton.setOnClickListener(new ActivityClickListener(this));
        clearIcon.setOnClickListener(new ActivityClickListener(this));

        recyclerView = findViewById(R.id.O8〇oO〇);

        tipLayout = findViewById(R.id.〇o8o);
        tipLayout.setVisibility(View.GONE);

        addGoldLayout = findViewById(R.id.〇o〇〇);
        addGoldIcon = findViewById(R.id.〇O〇);
        coinCountText = findViewById(R.id.〇O〇O〇0oo8);

        addGoldLayout.setOnClickListener(this);
        addGoldIcon.setOnClickListener(this);
        coinCountText.setOnClickListener(this);


        // Must come after coinCountText is found, because the result callback writes to it.
        fetchUserInfo();

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter arrives as both a down and an up event; acting only on ACTION_UP runs one
                // search per press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String keyword = searchInput.getText().toString();
                    // A keyword that StringUtils.isEmpty reports as empty is ignored: nothing is
                    // posted or logged and the shown results stay.
                    if (!StringUtils.isEmpty(keyword)) {
                        // postValue hands the keyword to the main thread asynchronously; the view
                        // model's switchMap then starts a new search and stops following the
                        // previous one.
                        viewModel.searchKeyword.postValue(keyword);

                        if (Analytics.getInstance().isEnabled()) {
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("category", "search");
                            properties.put("card_name", keyword);
                            Analytics.getInstance().track(properties);
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.o8o0;
    }
}
