/*
 * Builds the personal page. initView looks up the views, registers click listeners and seeds the
 * sound and card-count views from AppDataStore. onViewStateRestored attaches adapters to two lists
 * and observes three view-model streams, starting each one by posting null to its trigger.
 * Pull-to-refresh re-posts the fun and task triggers, and showing the fragment again re-posts the
 * user trigger. Loaded user info is cached in AppDataStore and feeds the coin, card-count and
 * avatar views. onClick routes clicks by view id to navigation, the sound toggle, sign-in, or a
 * WeChat binding flow that calls the API on a worker thread.
 */
package com.my.app.ui.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.app.R;
import com.my.app.bean.DayTask;
import com.my.app.bean.UserInfo;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.activity.signin.SigninActivityNew;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.ConfirmLoginDialog;
import com.my.app.ui.view.WishCoinView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.SoundManager;
import unnamed.ToastUtils;
import unnamed.WechatLoginCallback;
import unnamed.WechatLoginHelper;

public class MyFragment extends BaseFragment<MyFragmentViewModel> implements View.OnClickListener {
    public static final String TAG = "MyFragment";

    public RecyclerView taskRecyclerView;
    public RecyclerView funRecyclerView;
    public FunAdapter funAdapter;
    public TaskAdapter taskAdapter;
    public ImageView settingsButton;
    public ImageView soundButton;
    public TextView cardBoxText;
    public ImageView avatarImage;
    public TextView nicknameText;
    public TextView wechatBindText;
    public WishCoinView wishCoinView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout cardLayout;
    public TextView cardEntryText;
    public ImageView cardIcon;
    public TextView tipText;

    /**
     * Backing lists handed to the adapters; the observers clear and refill these same objects, so
     * the adapters never need a new list reference.
     */
    public List<FunAdapter.Item> funItems = new ArrayList<>();
    public List<DayTask> taskItems = new ArrayList<>();
    public RelativeLayout signinLayout;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MyFragment newInstance() {
        Bundle args = new Bundle();
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        // The coin view is tagged with this class's canonical name as its source before its first
        // load; onResume refreshes it again later.
        wishCoinView = rootView.findViewById(R.id.wish_coin_view);
        taskRecyclerView = findView(R.id.rv_task);
        funRecyclerView = findView(R.id.rv_more);
        settingsButton = findView(R.id.iv_settings);
        soundButton = findView(R.id.iv_sound);
        cardBoxText = findView(R.id.tv_cardbox);
        avatarImage = findView(R.id.iv_avatar);
        refreshLayout = findView(R.id.refreshLayout);
        nicknameText = findView(R.id.tv_name);
        wechatBindText = findView(R.id.tv_wechat_bind);
        cardLayout = findView(R.id.layout_card);
        cardEntryText = findView(R.id.tv_card_entry);
        cardIcon = findView(R.id.iv_card);
        tipText = findView(R.id.tv_tip);
        wishCoinView.setSource(this.getClass().getCanonicalName());
        wishCoinView.loadCoins();
        soundButton.setOnClickListener(new ActivityClickListener(this));
        settingsButton.setOnClickListener(new ActivityClickListener(this));
        cardBoxText.setOnClickListener(new ActivityClickListener(this));
        avatarImage.setOnClickListener(new ActivityClickListener(this));
        signinLayout = findView(R.id.layout_signin);
        signinLayout.setOnClickListener(new ActivityClickListener(this));
        cardLayout.setOnClickListener(new ActivityClickListener(this));
        cardEntryText.setOnClickListener(new ActivityClickListener(this));
        cardIcon.setOnClickListener(new ActivityClickListener(this));
        // Hands the card-count label to the shared store as well as setting its text here.
        AppDataStore.getInstance().addCardNumView(cardBoxText);
        // The sound button's selected state mirrors the stored music setting; onClick toggles both
        // together.
        soundButton.setSelected(AppDataStore.getInstance().isMusicEnabled());
        // Any exception while reading the card type list, such as missing global info or a null
        // list, falls back to a count of 0. The user-data observer later overwrites this label
        // with the server's cardNum.
        try {
            int cardnum = AppDataStore.getInstance().getGlobalInfo().cardTypeVoList.size();
            cardBoxText.setText(String.format("卡盒： %d", cardnum));
        } catch (Exception e) {
            cardBoxText.setText(String.format("卡盒： %d", 0));
        }

        //下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting null makes each switchMap start a fresh repository load. Only the fun
                // observer turns the refresh spinner off, so the spinner stops when the fun result
                // arrives, whatever the task result does.
                viewModel.funTrigger.postValue(null);
                viewModel.taskTrigger.postValue(null);
            }
        });
        if (AppDataStore.getInstance().isSigninEnabled()) {
            signinLayout.setVisibility(View.GONE);
        } else {
            signinLayout.setVisibility(View.GONE);
        }
        if (AppDataStore.getInstance().isWechatLoginEnabled()) {
            tipText.setVisibility(View.GONE);
            wechatBindText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.GONE);
            wechatBindText.setVisibility(View.GONE);
        }
        // Returning true marks the long press as consumed, so no click is performed when the
        // finger lifts after a long press.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads user info each time the fragment becomes visible again after being hidden; any
        // exception from posting is only printed.
        if (!hidden) {
            try {
                viewModel.userTrigger.postValue(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * Scoped to this fragment, so the view model and its LiveData outlive configuration changes
     * but are not shared with other fragments.
     */
    @Override
    public MyFragmentViewModel createViewModel() {
        return (new ViewModelProvider(this)).get(MyFragmentViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes coins on every resume, in addition to the initial load in initView.
        wishCoinView.refreshCoins();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Adapters and observers are set up here, not in initView. The observers use
        // getViewLifecycleOwner, so they are removed when the view is destroyed and added again
        // the next time this runs.
        super.onViewStateRestored(savedInstanceState);

        // Both adapters wrap the same list objects the observers refill, so notifyDataSetChanged
        // is enough to show new data.
        funAdapter = new FunAdapter(this.getContext(), funItems);
        taskAdapter = new TaskAdapter(this.getContext(), taskItems);

        // A grid with a span count of 1 lays out one item per row.
        funRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        funRecyclerView.setAdapter(funAdapter);

        taskRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        taskRecyclerView.setAdapter(taskAdapter);

        viewModel.funData.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<FunAdapter.Item>>>() {
            @Override
            public void onChanged(ApiResult<List<FunAdapter.Item>> listApiResult) {
                // The spinner is stopped before the error check so that it ends on both failure
                // and success. On error the old items stay and a toast is shown; on success the
                // list is replaced wholesale.
                refreshLayout.setRefreshing(false);
                if (listApiResult.getError() != null) {
                    ToastUtils.show("数据获取失败");
                    return;
                }

                List<FunAdapter.Item> itemList = listApiResult.getData();
                funItems.clear();
                funItems.addAll(itemList);
                funAdapter.notifyDataSetChanged();
            }
        });
        // Starts the first load. postValue delivers on the main thread later, and switchMap calls
        // the repository once funData has an active observer.
        viewModel.funTrigger.postValue(null);

        viewModel.taskData.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<DayTask>>>() {
            @Override
            public void onChanged(ApiResult<List<DayTask>> listApiResult) {
                // Task load errors are dropped silently, leaving the current task list on screen.
                if (listApiResult.getError() != null) {
                    return;
                }
                List<DayTask> taskList = listApiResult.getData();
                taskItems.clear();
                taskItems.addAll(taskList);
                taskAdapter.notifyDataSetChanged();
            }
        });
        viewModel.taskTrigger.postValue(null);


        // Only a successful result touches the views. The user info is also stored in
        // AppDataStore, and the avatar click reads it from there, so that click has nothing to
        // work with until this has run once.
        viewModel.userData.observe(getViewLifecycleOwner(), new Observer<ApiResult<UserInfo>>() {
            @Override
            public void onChanged(ApiResult<UserInfo> result) {
                if (result.getError() == null) {
                    UserInfo userInfo = result.getData();
                    AppDataStore.getInstance().setUserInfo(userInfo);
                    wishCoinView.setWishCoinValue(userInfo.wishCoin);
                    cardBoxText.setText(String.format("卡盒： %d", userInfo.cardNum));
                    ImageLoader.load(avatarImage, userInfo.headAvatar);
                    nicknameText.setText(userInfo.nickname);
                    nicknameText.setVisibility(View.GONE);
                    if (AppConfig.wechatBindHidden) {
                        wechatBindText.setVisibility(View.GONE);
                    } else {
                        if (userInfo.isBindingWechatAccount == 1) {
                            wechatBindText.setVisibility(View.GONE);
                        } else {
                            wechatBindText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // The user trigger is also re-posted from onHiddenChanged and after a successful WeChat
        // bind.
        viewModel.userTrigger.postValue(null);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Most branches perform their action and then, when analytics is
        // enabled, send a button_click event with a button name and this class's canonical name as
        // page_name.
        int id = view.getId();
        if (id == R.id.iv_sound) {
            // The new state is the negation of the current selected state. It is written to the
            // store before SoundManager is refreshed.
            boolean selected = soundButton.isSelected();
            soundButton.setSelected(!selected);
            AppDataStore.getInstance().setMusicEnabled(!selected);
            SoundManager.getInstance().refresh();
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("button_name", "音效");
                properties.put("page_name", MyFragment.class.getCanonicalName());
                Analytics.getInstance().trackEvent(properties);
            }
        } else if (id == R.id.iv_settings) {
            ActivityManager.startPageByName(getContext(), "关于");

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("button_name", "设置");
                properties.put("page_name", MyFragment.class.getCanonicalName());
                Analytics.getInstance().trackEvent(properties);
            }
        } else if (id == R.id.tv_cardbox || id == R.id.layout_card || id == R.id.tv_card_entry || id == R.id.iv_card) {
            // Any of the four card views (label, layout, entry text, icon) opens the same page.
            ActivityManager.startPageByName(getContext(), "卡包");

            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("button_name", "卡包");
                properties.put("page_name", MyFragment.class.getCanonicalName());
                Analytics.getInstance().trackEvent(properties);
            }

        } else if (id == R.id.layout_signin) {
            Intent intent = new Intent(getContext(), SigninActivityNew.class);
            // The caller's class name travels with the intent as page_source.
            intent.putExtra("page_source", MyFragment.class.getCanonicalName());
            startActivity(intent);
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("button_name", "签到");
                properties.put("page_name", MyFragment.class.getCanonicalName());
                Analytics.getInstance().trackEvent(properties);
            }
        } else if (id == R.id.iv_avatar) {
            Logger.d(TAG, "click avatar");
            // When the store-review flag is set, the avatar click does nothing, not even
            // analytics.
            if (AppDataStore.getInstance().isStoreReview()) {
                return;
            }
            // Relies on the user info cached by the user-data observer. A null user or a null
            // binding flag ends the click with a toast.
            UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
            if (userInfo == null) {
                ToastUtils.show("获取用户信息失败");
                return;
            }
            if (userInfo.isBindingWechatAccount == null) {
                ToastUtils.show("获取用户状态失败");
                return;
            }
            String json = JsonHelper.getInstance().getGson().toJson(userInfo);
            Logger.d(TAG, "userInfo:" + json);
            // A binding flag of 0 starts the WeChat bind flow; any other non-null value, for
            // example 1, opens the profile page instead.
            if (userInfo.isBindingWechatAccount == 0) {
                Map<String, Object> dialogProperties = new HashMap<>();
                dialogProperties.put("page_source", MyFragment.class.getCanonicalName());
                // Only agreeing in the dialog starts the WeChat login. The button_click event
                // below is tracked as soon as the dialog is shown, before the user chooses.
                ConfirmLoginDialog.show(getActivity(), dialogProperties, new ConfirmLoginDialog.Listener() {
                    @Override
                    public void onAgree() {
                        WechatLoginHelper.login(getContext(), new WechatLoginCallback() {
                            @Override
                            public void onSuccess(String code) {
                                Logger.d(TAG, "code : " + code);
                                // bindWechat(code).execute() returns its result directly to this
                                // thread, which is why the call is started on a new Thread rather
                                // than on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiError error = ApiClient.getInstance().bindWechat(code).execute();
                                        if (error != null) {
                                            ToastUtils.show(error.getMessage());
                                            if (Analytics.getInstance().isEnabled()) {
                                                Map<String, Object> properties = new HashMap<>();
                                                properties.put("category", "wechat_bind_fail");
                                                properties.put("error_code", error.getCode());
                                                properties.put("error_message", error.getMessage());
                                                properties.put("page_name", MyFragment.class.getCanonicalName());
                                                Analytics.getInstance().trackEvent(properties);
                                            }
                                        } else {
                                            ToastUtils.show("绑定成功");
                                            // postValue is used because this runs off the main
                                            // thread. It reloads user info so that the cached
                                            // binding flag and the views pick up the new state.
                                            viewModel.userTrigger.postValue(null);
                                            if (Analytics.getInstance().isEnabled()) {
                                                Map<String, Object> properties = new HashMap<>();
                                                properties.put("category", "wechat_bind_succ");
                                                properties.put("page_name", MyFragment.class.getCanonicalName());
                                                Analytics.getInstance().trackEvent(properties);
                                            }
                                        }

                                        // wechat_auth_succ is tracked after both bind outcomes,
                                        // because receiving a code already means the WeChat
                                        // authorization itself succeeded.
                                        if (Analytics.getInstance().isEnabled()) {
                                            Map<String, Object> properties = new HashMap<>();
                                            properties.put("category", "wechat_auth_succ");
                                            properties.put("page_name", MyFragment.class.getCanonicalName());
                                            Analytics.getInstance().trackEvent(properties);
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onError(ApiError e) {
                                // Login failures are only logged and tracked; no message is shown
                                // to the user.
                                Logger.d(TAG, "e:" + e.getMessage());
                                if (Analytics.getInstance().isEnabled()) {
                                    Map<String, Object> properties = new HashMap<>();
                                    properties.put("category", "wechat_auth_fail");
                                    properties.put("error_code", e.getCode());
                                    properties.put("error_message", e.getMessage());
                                    properties.put("page_name", MyFragment.class.getCanonicalName());
                                    Analytics.getInstance().trackEvent(properties);
                                }
                            }
                        });
                    }
                });
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "绑定微信");
                    properties.put("page_name", MyFragment.class.getCanonicalName());
                    Analytics.getInstance().trackEvent(properties);
                }
            } else {
                // Already-bound users go straight to the profile page.
                ActivityManager.startPageByName(getContext(), "个人信息");

                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("category", "button_click");
                    properties.put("button_name", "头像");
                    properties.put("page_name", MyFragment.class.getCanonicalName());
                    Analytics.getInstance().trackEvent(properties);
                }
            }
        }
    }
}
