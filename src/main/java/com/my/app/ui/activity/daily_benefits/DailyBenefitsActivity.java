/*
 * Drives a screen of membership levels and their rewards: a ViewPager2 pages through the levels
 * the user has reached, progress bars show what the next level needs, and two buttons claim a
 * daily reward and a per-level reward. Data flows one way: onCreate observes viewModel.welfare,
 * rebuilds rewardList and levelVoMap from each successful result and selects the user's level,
 * then onPageSelected reads those collections to fill the panel under the pager. Claims run
 * ApiClient calls on new threads and hop back through MainThreadHelper before touching views. A
 * successful daily claim posts to viewModel.trigger, the same signal onCreate sends at start.
 */
package com.my.app.ui.activity.daily_benefits;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.my.app.R;
import com.my.app.bean.Reward;
import com.my.app.bean.WelfareInfo;
import com.my.app.ui.anim.AnimHolder;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.CongratsOnTheRewardDialog;
import com.my.app.ui.dialog.utils.LoadingUtils;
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
import unnamed.AppConfig;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MainThreadHelper;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.SoundManager;
import unnamed.TimeFormatter;
import unnamed.ToastHelper;

public class DailyBenefitsActivity extends BaseActivity<DailyBenefitsActivityViewModel> implements View.OnClickListener {
    public LinearLayout backLayout;
    public ImageView backIcon;
    public ViewPager2 levelPager;
    public FunProgressView loginDayProgress;
    public FunProgressView adProgress;
    public FunProgressView inviteProgress;
    public TextView dayRewardCountText;
    public LinearLayout countdownLayout;
    public TextView countdownText;
    public RelativeLayout inviteRewardLayout;
    public TextView levelRewardStatusText;
    public RelativeLayout levelRewardButton;
    public TextView levelRewardCountText;
    public ImageView prevArrow;
    public ImageView nextArrow;
    public TextView watchVideoCountText;
    public TextView upgradeHintText;

    /**
     * Latest successful welfare data; it is null until the first result, and onPageSelected does
     * nothing while it is null.
     */
    public WelfareInfo welfareInfo;
    /**
     * Set to the same object as welfareInfo on each result; the daily claim guard and the
     * own-level check in onPageSelected read it.
     */
    public WelfareInfo currentWelfareInfo;
    /**
     * The ad from the most recent loadRewardedAd call; the listener callbacks read this field
     * rather than a captured copy.
     */
    public RewardedAd rewardVideoAd;
    /**
     * Level number, not pager position, of the selected page; onPageSelected sets it and the level
     * claim sends it.
     */
    public int currentLevel;
    /**
     * The running daily countdown; a new one replaces it, and it stops with the screen.
     */
    public CountDownTimer countDownTimer;

    /**
     * Levels up to and including the user's own, in the server's order; the Adapter is built on
     * this same list object, so it is cleared and refilled in place and then notifyDataSetChanged
     * is called.
     */
    public List<WelfareInfo.WelfareListVo> rewardList = new ArrayList<>();
    public static final String TAG = "DailyBenefitsActivity";
    public Adapter adapter;
    /**
     * Every level from the server keyed by level number, including those above the user's, so the
     * next level's needs can be looked up; entries are overwritten, not cleared, between results.
     */
    public Map<Integer, WelfareInfo.WelfareListVo> levelVoMap = new HashMap<>();

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarMode(this, 0);
    }

    @Override
    public DailyBenefitsActivityViewModel createViewModel() {
        // Scoped to this activity through ViewModelProvider, so the same instance comes back
        // across configuration changes.
        return new ViewModelProvider(this).get(DailyBenefitsActivityViewModel.class);
    }

    @Override
    public void onClick(View v) {
        // Handles every view registered in initViews, told apart by id.
        int id = v.getId();
        if (id == R.id.back_layout || id == R.id.back_icon) {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("category", "button_click");         // 事件分类
            dataMap.put("page_name", DailyBenefitsActivity.class.getCanonicalName());
            dataMap.put("button_name", "\u8fd4\u56de");
            Analytics.getInstance().trackClick(dataMap);
            finish();
        } else if (id == R.id.prev_arrow) {
            // ViewPager2 clamps the index to its item range, so an arrow press on the first or
            // last page leaves the page where it is.
            levelPager.setCurrentItem(levelPager.getCurrentItem() - 1);
        } else if (id == R.id.next_arrow) {
            levelPager.setCurrentItem(levelPager.getCurrentItem() + 1);
        } else if (id == R.id.level_reward_button || id == R.id.level_reward_count) {
            // Only isReceiveDayReward == 0 lets a claim through; 1, any other value, or no data
            // yet returns at once.
            if (currentWelfareInfo == null || currentWelfareInfo.isReceiveDayReward != 0) {
                return;
            }

            // 如果开关为 true，则直接调用领取每日奖励接口
            if (AppConfig.rewardVideoEnabled) {
                // The claim is a blocking network call, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<List<Reward>> apiResult = ApiClient.getInstance().claimDayReward();
                        ApiError error = apiResult.getError();
                        if (error != null) {
                            ToastHelper.show(error.getMessage());
                        } else {
                            // 成功后在主线程显示结果
                            for (Reward reward : apiResult.getData()) {
                                // Each reward posts its own task, so two rewards open two dialogs
                                // and post to viewModel.trigger twice.
                                MainThreadHelper.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> dataMap = new HashMap<>();
                                        dataMap.put("page_source", DailyBenefitsActivity.class.getCanonicalName());
                                        CongratsOnTheRewardDialog.show(DailyBenefitsActivity.this, dataMap, reward);
                                        // The same signal onCreate posts at start; on this path it
                                        // follows every reward of a successful daily claim.
                                        viewModel.trigger.postValue(null);
                                    }
                                });

                            }
                        }
                    }
                }).start();
                return;
            }

            // 开关为 false 时，走视频广告流程
            RewardAdListener rewardAdListener = new RewardAdListener() {
                @Override
                public void onClose() {
                    // 只有看完视频才发放奖励
                    if (rewardVideoAd.isRewarded()) {
                        // Same claim and dialog flow as the direct path above.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult<List<Reward>> apiResult = ApiClient.getInstance().claimDayReward();
                                ApiError error = apiResult.getError();
                                if (error != null) {
                                    ToastHelper.show(error.getMessage());
                                } else {
                                    // 成功后在主线程显示结果
                                    for (Reward reward : apiResult.getData()) {
                                        MainThreadHelper.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Map<String, Object> dataMap = new HashMap<>();
                                                dataMap.put("page_source", DailyBenefitsActivity.class.getCanonicalName());
                                                CongratsOnTheRewardDialog.show(DailyBenefitsActivity.this, dataMap, reward);
                                                viewModel.trigger.postValue(null);
                                            }
                                        });

                                    }
                                }
                            }
                        }).start();
                    } else {
                        ToastHelper.show("\u770b\u5b8c\u89c6\u9891\u624d\u53ef\u9886\u53d6\u5956\u52b1\uff5e");
                    }
                }

                @Override
                public void onReward() {
                    // Dismisses the spinner shown when the ad was not ready at tap time, then
                    // shows the ad with the same extras and toast as the ready branch.
                    LoadingUtils.getInstance().dismiss();
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("target", "\u6bcf\u65e5\u798f\u5229\u4e00\u952e\u9886\u53d6");
                    rewardVideoAd.setExtras(extras);
                    rewardVideoAd.show(DailyBenefitsActivity.this);
                    ToastHelper.show("\u770b\u5b8c\u89c6\u9891\u5373\u53ef\u9886\u53d6\u5956\u52b1");
                    SoundManager.getInstance().playRewardSound();

                }

                @Override
                public void onLoadFailed() {
                    // A failed load ends the wait: the spinner from the not-ready branch is
                    // dismissed and nothing is claimed.
                    ToastHelper.show("\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
                    LoadingUtils.getInstance().dismiss();
                }
            };

            // A null result is handled by the toast in the else branch below.
            rewardVideoAd = AdManager.getInstance().loadRewardedAd(this,
                    AdConfig.getInstance().getAdConfig(AdType.REWARDED_VIDEO, "\u6bcf\u65e5\u798f\u5229"), rewardAdListener);

            if (rewardVideoAd != null) {
                // A ready ad is shown at once; otherwise a spinner waits for the listener's
                // onReward to show it.
                if (rewardVideoAd.isReady()) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("target", "\u6bcf\u65e5\u798f\u5229\u4e00\u952e\u9886\u53d6");
                    rewardVideoAd.setExtras(extras);
                    rewardVideoAd.setListener(rewardAdListener);
                    ToastHelper.show("\u770b\u5b8c\u89c6\u9891\u5373\u53ef\u9886\u53d6\u5956\u52b1");
                    rewardVideoAd.show(this);
                } else {
                    LoadingUtils.getInstance().show(this);
                }
            } else {
                ToastHelper.show("\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
            }
        } else if (id == R.id.invite_reward_layout || id == R.id.level_reward_status) {
            // Skips when the status text equals the string this handler and onPageSelected set for
            // a claimed level, so the displayed text acts as the guard.
            if ("\u5df2\u9886\u53d6".equals(levelRewardStatusText.getText().toString())) {
                return;
            }
            // The level of the page tapped, kept for the claim.
            final int level = currentLevel;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiResult<List<Reward>> apiResult = ApiClient.getInstance().claimLevelReward(level);
                    ApiError error = apiResult.getError();
                    // On error only a toast is shown and the status text stays as it was, so the
                    // button can be tapped again.
                    if (error != null) {
                        ToastHelper.show(error.getMessage());
                    } else {
                        for (Reward reward : apiResult.getData()) {
                            MainThreadHelper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the views change here; no trigger is posted and the
                                    // stored level entry is left as it was.
                                    inviteRewardLayout.setBackground(getDrawable(R.mipmap.bg_btn_received));
                                    levelRewardStatusText.setText("\u5df2\u9886\u53d6");
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("page_source", DailyBenefitsActivity.class.getCanonicalName());
                                    CongratsOnTheRewardDialog.show(DailyBenefitsActivity.this, dataMap, reward);
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter holds rewardList itself, so later changes to the list reach it through
        // notifyDataSetChanged.
        adapter = new Adapter(this, rewardList);
        // levelPager is used right after super.onCreate, so it must already be bound by initViews
        // at this point.
        levelPager.setAdapter(adapter);
        viewModel.welfare.observe(this, new Observer<ApiResult<WelfareInfo>>() {
            @Override
            public void onChanged(ApiResult<WelfareInfo> welfareInfoApiResult) {
                Logger.d(TAG, "onChanged");
                ApiError error = welfareInfoApiResult.getError();
                // An error is only logged; the screen keeps whatever it showed before.
                if (error != null) {
                    Logger.d(TAG, error.toString());
                } else {
                    welfareInfo = welfareInfoApiResult.getData();
                    currentWelfareInfo = welfareInfo;
                    Logger.d(TAG, "onChanged" + JsonHelper.getInstance().getGson().toJson(welfareInfo));
                    // Example: levels 0 to 3 with user level 2 put 0, 1 and 2 into rewardList and
                    // all four into levelVoMap, so page 2 can still read level 3's needs.
                    rewardList.clear();
                    List<WelfareInfo.WelfareListVo> welfareListVos = welfareInfo.welfareListVos;
                    if (welfareListVos != null) {
                        for (WelfareInfo.WelfareListVo welfareListVo : welfareListVos) {
                            if (welfareListVo.level <= welfareInfo.level) {
                                rewardList.add(welfareListVo);
                            }
                            levelVoMap.put(welfareListVo.level, welfareListVo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // 1 means already claimed; both branches set the same background drawable,
                    // only the text and the countdown differ.
                    if (welfareInfo.isReceiveDayReward == 1) {
                        //已领取
                        levelRewardButton.setBackground(getDrawable(R.mipmap.bg_btn_receive));
                        levelRewardCountText.setText("\u660e\u65e5\u5728\u6765");
                        // nextReceiveTime is an epoch time in milliseconds, so the difference is
                        // the time left, e.g. 90000 when it is ninety seconds ahead.
                        long nextReceiveTime = welfareInfo.nextReceiveTime - System.currentTimeMillis();
                        if (nextReceiveTime > 0) {
                            countdownLayout.setVisibility(View.VISIBLE);

                            // Each result can start a timer, so the old one is cancelled first;
                            // otherwise two timers would write the same text.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Runs for the remaining time with one-second ticks; 90000 gives about
                            // ninety ticks.
                            countDownTimer = new CountDownTimer(nextReceiveTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Recomputes from the wall clock on each tick instead of using
                                    // millisUntilFinished, so the text follows nextReceiveTime
                                    // directly.
                                    String time = TimeFormatter.formatDuration(welfareInfo.nextReceiveTime - System.currentTimeMillis());
                                    countdownText.setText(time);
                                }

                                @Override
                                public void onFinish() {

                                }
                            }.start();
                        } else {
                            // A time already past hides the countdown.
                            countdownLayout.setVisibility(View.GONE);
                        }
                    } else {
                        levelRewardButton.setBackground(getDrawable(R.mipmap.bg_btn_receive));
                        levelRewardCountText.setText("\u4e00\u952e\u9886\u53d6");
                        countdownLayout.setVisibility(View.GONE);
                    }
                    // Jumps without animation to position welfareInfo.level; that is the user's
                    // own page when rewardList starts at level 0 with no gaps, as in the example
                    // above.
                    levelPager.setCurrentItem(welfareInfo.level, false);
                }
            }
        });
        // Posted after the observer is attached; the daily claim posts the same signal.
        viewModel.trigger.postValue(null);
        levelPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Nothing is filled until the first successful result has set welfareInfo.
                if (welfareInfo != null) {
                    WelfareInfo.WelfareListVo welfareListVo = rewardList.get(position);
                    currentLevel = welfareListVo.level;
                    try {
                        // The progress bars show what the next level needs. On the highest level
                        // there is no entry, so the bars and the hint keep their previous values.
                        WelfareInfo.WelfareListVo welfareListVo1 = levelVoMap.get(welfareListVo.level + 1);
                        if (welfareListVo1 != null) {
                            upgradeHintText.setText(String.format("\u5347V%d\u6240\u9700", welfareListVo1.level));
                            // updateProgress takes the next level's requirement first and the
                            // user's current count second.
                            loginDayProgress.updateProgress(welfareListVo1.loginDayNum, welfareInfo.loginDayNum);
                            adProgress.updateProgress(welfareListVo1.watchVideoNum, welfareInfo.watchVideoNum);
                            inviteProgress.updateProgress(welfareListVo1.inviteNum, welfareInfo.inviteNum);
                            // Hides the invite bar when the next level needs no invites, whether
                            // the count is null or 0.
                            if (welfareListVo1.inviteNum == null || welfareListVo1.inviteNum == 0) {
                                inviteProgress.setVisibility(View.GONE);
                            } else {
                                inviteProgress.setVisibility(View.VISIBLE);
                            }
                        }

                        // Only the user's own level shows the daily claim button and its text;
                        // other pages also hide the countdown.
                        if (welfareListVo.level == currentWelfareInfo.level) {
                            levelRewardCountText.setVisibility(View.VISIBLE);
                            levelRewardButton.setVisibility(View.VISIBLE);
                        } else {
                            levelRewardCountText.setVisibility(View.GONE);
                            countdownLayout.setVisibility(View.GONE);
                            levelRewardButton.setVisibility(View.GONE);
                        }
                        // Status text and background come from this level's isReceiveLevelReward,
                        // and that text is what the level claim guard reads.
                        if (welfareListVo.isReceiveLevelReward == 1) {
                            levelRewardStatusText.setText("\u5df2\u9886\u53d6");
                            inviteRewardLayout.setBackground(getDrawable(R.mipmap.bg_btn_received));
                        } else {
                            levelRewardStatusText.setText("\u9886\u53d6");
                            inviteRewardLayout.setBackground(getDrawable(R.mipmap.bg_btn_receive));
                        }
                        // Only the wish_coin entry is shown and, if several match, the last wins;
                        // rewardNum 50 shows X50. levelRewardList fills dayRewardCountText, while
                        // dayRewardList below fills watchVideoCountText.
                        for (Reward reward : welfareListVo.levelRewardList) {
                            if ("wish_coin".equals(reward.rewardKey)) {
                                dayRewardCountText.setText(String.format("X%d", reward.rewardNum));
                            }
                        }
                        for (Reward reward : welfareListVo.dayRewardList) {
                            if ("wish_coin".equals(reward.rewardKey)) {
                                watchVideoCountText.setText(String.format("X%d", reward.rewardNum));
                            }
                        }

                    } catch (Exception e) {
                        // Any exception, such as from a null reward list, is printed and the
                        // remaining updates for this page are skipped.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daily_benefits;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.back_layout);
        backIcon = findViewById(R.id.back_icon);
        levelPager = findViewById(R.id.level_pager);
        dayRewardCountText = findViewById(R.id.day_reward_count);
        countdownLayout = findViewById(R.id.countdown_layout);
        countdownText = findViewById(R.id.countdown_text);
        inviteRewardLayout = findViewById(R.id.invite_reward_layout);
        levelRewardStatusText = findViewById(R.id.level_reward_status);
        levelRewardButton = findViewById(R.id.level_reward_button);
        levelRewardCountText = findViewById(R.id.level_reward_count);
        // Each clickable view gets its own ActivityClickListener built on this activity; onClick
        // then separates them by id.
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backIcon.setOnClickListener(new ActivityClickListener(this));
        levelRewardButton.setOnClickListener(new ActivityClickListener(this));
        levelRewardCountText.setOnClickListener(new ActivityClickListener(this));
        prevArrow = findViewById(R.id.prev_arrow);
        nextArrow = findViewById(R.id.next_arrow);
        watchVideoCountText = findViewById(R.id.watch_video_count);
        prevArrow.setOnClickListener(new ActivityClickListener(this));
        nextArrow.setOnClickListener(new ActivityClickListener(this));
        inviteRewardLayout.setOnClickListener(new ActivityClickListener(this));
        levelRewardStatusText.setOnClickListener(new ActivityClickListener(this));

        loginDayProgress = findViewById(R.id.login_day_progress);
        adProgress = findViewById(R.id.ad_progress);
        inviteProgress = findViewById(R.id.invite_progress);
        // Titles are set once here; onPageSelected only changes the values.
        loginDayProgress.setTitle("\u767b\u5f55\u5929\u6570");
        adProgress.setTitle("\u5e7f\u544a\u6b21\u6570");
        inviteProgress.setTitle("\u9080\u8bf7\u597d\u53cb");
        upgradeHintText = findViewById(R.id.upgrade_hint);
        // Both page arrows start their animation as soon as they are bound.
        AnimHolder.startAnim(prevArrow);
        AnimHolder.startAnim(nextArrow);
    }
}
