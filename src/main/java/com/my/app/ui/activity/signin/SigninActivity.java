/*
 * Shows the seven-day sign-in screen and lets the user claim today's reward. onCreate registers an
 * observer on the view model's sign-in result and then posts its trigger. Each successful result
 * is stored in signDataArray, days other than day 7 fill a three-column grid through Adapter, and
 * day 7 is drawn in its own block. A tap on the sign button claims either directly, when
 * AppConfig.directClaimEnabled is set, or after a rewarded video is watched to the end. Both paths
 * call the sign-in API on a background thread, then update the screen, stored user coins and
 * dialogs on the main thread. On destroy, a delayed post asks ReceiveAwardDialog to refresh.
 */
package com.my.app.ui.activity.signin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.Reward;
import com.my.app.bean.SigninData;
import com.my.app.bean.UserInfo;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.CongratsOnTheRewardDialog;
import com.my.app.ui.dialog.skin_synthesis.ReceiveAwardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.Analytics;
import unnamed.DialogHelper;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MainThreadHelper;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

/**
 * 七日签到
 * 七日签到-入口
 */
public class SigninActivity extends BaseActivity<SigninActivityViewModel> implements View.OnClickListener {
    public static final String TAG = "SigninActivity";

    /**
     * Ad returned by the latest loadRewardedAd call. The listener callbacks read this field rather
     * than a local, so they act on that ad.
     */
    public RewardedAd rewardAd;

    public ImageView closeButton;
    public TextView signButtonText;
    public TextView dayLabel;
    public TextView rewardNameText;
    public TextView rewardNumText;

    public ImageView receivedIconLeft;
    public ImageView receivedIconRight;

    public RelativeLayout rewardLayout;
    public RelativeLayout seventhDayLayout;
    public RelativeLayout seventhDayLayoutRight;

    /**
     * One-slot holder for the latest loaded sign-in data. The slot is null until the first
     * successful result, and onClick reads it to decide whether a claim is allowed. The claim
     * paths set its isSign to 1 once the server accepts.
     */
    public SigninData[] signDataArray;

    /**
     * One-slot holder for the day-7 item, which is left out of the grid and shown in the separate
     * header views.
     */
    public SigninData.Item[] seventhDayItemArray;

    public DialogHelper dialogHelper;

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both the enter and exit resources turns off the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Sends a button_click event with the page and button name before closing, but only when
        // analytics is enabled.
        if (id == R.id.iv_close) {
            if (Analytics.getInstance().isEnabled()) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("category", "button_click");
                properties.put("page_name", SigninActivity.class.getCanonicalName());
                properties.put("button_name", "关闭");
                Analytics.getInstance().trackEvent(properties);
            }
            finish();
        } else if (id == R.id.tv_sign || id == R.id.rl_sign) {
            SigninData signData = signDataArray[0];
            // No sign-in data yet (still loading, or the load failed): the tap does nothing.
            if (signData == null) {
                return;
            }
            // An already-signed state refreshes the label and then drops into the final else
            // below, which shows the already-signed toast.
            if (signData.isSign == 1) {
                signButtonText.setText("已签到");
            }

            if (signData.isSign == 0) {

                // 点击可直接领取
                if (AppConfig.directClaimEnabled) {
                    AppExecutors.getInstance().runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            // The network call runs off the main thread. On error only a message
                            // is shown, and isSign stays 0, so the user can tap again.
                            ApiResult<Reward> applyResult = ApiClient.getInstance().signin();
                            final ApiError apiError = applyResult.getError();
                            if (apiError != null) {
                                ToastUtils.show(apiError.getMessage());
                            } else {
                                AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        signButtonText.setText("已签到");
                                        // Marking the cached data as signed makes any later tap on
                                        // this screen take the already-signed branch without a new
                                        // request.
                                        signData.isSign = 1;
                                        // 更新许愿币
                                        Reward reward = applyResult.getData();
                                        // Only wish_coin rewards change the stored balance; for
                                        // example, a stored wishCoin of 20 with rewardNum 5 is
                                        // saved back as 25. Any exception here is printed, and the
                                        // dialog is still shown.
                                        if ("wish_coin".equals(reward.rewardKey)) {
                                            try {
                                                UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                                                if (userInfo != null) {
                                                    userInfo.wishCoin += reward.rewardNum;
                                                    AppDataStore.getInstance().setUserInfo(userInfo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        Map<String, Object> params = new HashMap<>();
                                        params.put("page_source", SigninActivity.class.getCanonicalName());
                                        CongratsOnTheRewardDialog.show(SigninActivity.this, params, reward);
                                        // Posts the same trigger that onCreate posts to start the
                                        // first load.
                                        viewModel.trigger.postValue(null);
                                        // refreshTrigger is a static field that may be null, so it
                                        // is checked before the current reward id is posted.
                                        if (ReceiveAwardDialog.refreshTrigger != null) {
                                            ReceiveAwardDialog.refreshTrigger.postValue(ReceiveAwardDialog.currentRewardId);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    return;
                }

                // Ad path: the listener may show the ad when it loads or is cached, and the checks
                // after this call cover an ad that is ready at once.
                rewardAd = AdManager.getInstance().loadRewardedAd(SigninActivity.this, AdConfig.getInstance().getAdUnitId(AdType.REWARDED_VIDEO, "签到"), new RewardAdListener() {
                    @Override
                    public void onLoaded() {
                        Logger.log(TAG, "onLoadSucc");
                        Map<String, Object> params = new HashMap<>();
                        params.put("target", "签到");
                        // Tags the ad with the sign-in target before showing it, the same params
                        // that are set in the ready-at-once branch below.
                        rewardAd.setParams(params);
                        rewardAd.show(SigninActivity.this);
                        ToastHelper.show("看视频即可领取奖励～");
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.log(TAG, "onLoadFail");
                        // Dismisses the loading dialog that is opened below when the ad was not
                        // ready.
                        hideLoadingDialog();
                        showMessage("广告加载失败，请稍后在试");
                    }

                    @Override
                    public void onCached() {
                        Logger.log(TAG, "onCache");
                        rewardAd.show(SigninActivity.this);
                    }

                    @Override
                    public void onClose() {
                        Logger.log(TAG, "onClose");
                        super.onClose();
                        hideLoadingDialog();
                        // Only a fully watched video earns the claim. Closing early just shows a
                        // hint and leaves the day unsigned.
                        if (rewardAd.isCompleted()) {
                            AppExecutors.getInstance().runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // Same claim steps as the direct path, except that
                                    // ReceiveAwardDialog is not asked to refresh here; onDestroy
                                    // still posts that refresh.
                                    ApiResult<Reward> applyResult = ApiClient.getInstance().signin();
                                    final ApiError apiError = applyResult.getError();
                                    if (apiError != null) {
                                        ToastUtils.show(apiError.getMessage());
                                    } else {
                                        AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                signButtonText.setText("已签到");
                                                signData.isSign = 1;
                                                // 更新许愿币
                                                Reward reward = applyResult.getData();
                                                if ("wish_coin".equals(reward.rewardKey)) {
                                                    try {
                                                        UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
                                                        if (userInfo != null) {
                                                            userInfo.wishCoin += reward.rewardNum;
                                                            AppDataStore.getInstance().setUserInfo(userInfo);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                Map<String, Object> params = new HashMap<>();
                                                params.put("page_source", SigninActivity.class.getCanonicalName());
                                                CongratsOnTheRewardDialog.show(SigninActivity.this, params, reward);
                                                viewModel.trigger.postValue(null);
                                            }
                                        });
                                    }
                                }
                            });
                        }else {
                            ToastHelper.show("看完视频才可领取奖励～");
                        }
                    }
                });

                // A null ad shows a failure toast, and a ready ad is shown at once. Otherwise the
                // loading dialog stays up until onLoadFailed or onClose hides it.
                if (rewardAd != null) {
                    if (rewardAd.isReady()) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("target", "签到");
                        rewardAd.setParams(params);
                        ToastHelper.show("看视频即可领取奖励～");
                        rewardAd.show(SigninActivity.this);
                    } else {
                        showLoadingDialog();
                    }
                } else {
                    ToastHelper.show("广告加载失败");
                }
            } else {
                ToastHelper.show("今天已经签到");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        setupWindow();
        RecyclerView signDayRecyclerView = findViewById(R.id.rv_sign_days);
        final List<SigninData.Item> items = new ArrayList<>();
        final Adapter signDayListAdapter = new Adapter(this, items);
        // Three columns, so for example days 1 to 6 fill two rows of three.
        signDayRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        signDayRecyclerView.setAdapter(signDayListAdapter);

        // Slots are created before the observer is registered, so every result has a place to
        // land.
        signDataArray = new SigninData[1];
        seventhDayItemArray = new SigninData.Item[1];

        // Registered before the trigger is posted at the end of onCreate, so the first result is
        // observed.
        viewModel.signinResult.observe(this, new Observer<ApiResult<SigninData>>() {
            @Override
            public void onChanged(ApiResult<SigninData> applyResult) {
                final ApiError apiError = applyResult.getError();
                if (apiError != null) {
                    // On error, the previous data, if any, stays on screen, and onLoadingFinished
                    // still runs below.
                    ToastUtils.show("签到数据获取失败" + apiError.getMessage());
                } else {
                    final SigninData data = applyResult.getData();
                    Logger.log(TAG, "data:" + JsonHelper.getInstance().getGson().toJson(data));
                    // Stored and handed to the adapter before notifyDataSetChanged, since binding
                    // reads signData.
                    signDataArray[0] = data;
                    signDayListAdapter.setSignData(data);
                    // Rebuilds the shared list in place. The adapter holds the same list object,
                    // so clearing, refilling and notifying is enough. Example: a list of days 1 to
                    // 7 leaves six grid items and puts day 7 in seventhDayItemArray.
                    items.clear();
                    for (SigninData.Item item : data.list) {
                        if (item.signDay != 7) {
                            items.add(item);
                        }
                        if (item.signDay == 7) {
                            seventhDayItemArray[0] = item;
                        }
                    }
                    signDayListAdapter.notifyDataSetChanged();

                    // The header binding below needs a day-7 item from this result or an earlier
                    // one.
                    SigninData.Item seventhItem = seventhDayItemArray[0];

                    dayLabel.setText(String.format("第%d天", seventhItem.signDay));
                    rewardNumText.setText(String.format("X%d", seventhItem.rewardNum));
                    rewardNameText.setText(seventhItem.rewardName);

                    if (signDataArray[0].isSign == 1) {
                        signButtonText.setText("已签到");
                    }

                    // Same today rule as the adapter: the day-7 block is highlighted only when the
                    // server's current day is 7.
                    if (seventhItem.signDay == data.signDay) {
                        rewardLayout.setBackground(getDrawable(R.mipmap.signin_day_bg_left_today));
                        seventhDayLayout.setBackground(getDrawable(R.mipmap.signin_day_bg_right_today));
                    } else {
                        rewardLayout.setBackground(getDrawable(R.mipmap.signin_day_bg_left_normal));
                        seventhDayLayout.setBackground(getDrawable(R.mipmap.signin_day_bg_right_normal));
                    }

                    if (seventhItem.isReceive == 1) {
                        receivedIconLeft.setVisibility(View.VISIBLE);
                        receivedIconRight.setVisibility(View.VISIBLE);
                    }else {
                        receivedIconLeft.setVisibility(View.GONE);
                        receivedIconRight.setVisibility(View.GONE);
                    }
                }
                // Runs for both success and error, so the loading state ends either way.
                onLoadingFinished();
            }
        });
        // Starts the first load. The result arrives through the observer above.
        viewModel.trigger.postValue(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Waits 500 ms on a background thread, then switches to the main thread to post the
        // ReceiveAwardDialog refresh. This runs after the activity is destroyed and touches only
        // static fields.
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainThreadHelper.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ReceiveAwardDialog.refreshTrigger != null) {
                            ReceiveAwardDialog.refreshTrigger.postValue(ReceiveAwardDialog.currentRewardId);
                        }
                    }
                });
            }
        });
    }

    @Override
    public SigninActivityViewModel createViewModel() {
        // Scoped to this activity through ViewModelProvider, so the same instance survives
        // configuration changes.
        return new ViewModelProvider(this).get(SigninActivityViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_signin;
    }

    @Override
    public void initViews() {
        // These ids name the day-7 block in the activity layout. They are the same ids the grid
        // cells use inside item_signin_day.
        signButtonText = findViewById(R.id.tv_sign);
        dayLabel = findViewById(R.id.tv_day);
        rewardNameText = findViewById(R.id.tv_reward_name);
        rewardNumText = findViewById(R.id.tv_reward_num);
        closeButton = findViewById(R.id.iv_close);
        rewardLayout = findViewById(R.id.rl_day_bg_left);
        seventhDayLayout = findViewById(R.id.rl_day_bg_right);
        receivedIconLeft = findViewById(R.id.iv_received_left);
        receivedIconRight = findViewById(R.id.iv_received_right);
        seventhDayLayoutRight = findViewById(R.id.rl_sign);

        // Each of the five views gets its own ActivityClickListener built around this activity.
        signButtonText.setOnClickListener(new ActivityClickListener(this));
        closeButton.setOnClickListener(new ActivityClickListener(this));
        rewardLayout.setOnClickListener(new ActivityClickListener(this));
        seventhDayLayout.setOnClickListener(new ActivityClickListener(this));
        seventhDayLayoutRight.setOnClickListener(new ActivityClickListener(this));
    }
}
