/*
 * Shows the user's welfare levels as ViewPager2 pages and lets them claim a daily reward and a
 * per-level reward. init() loads the welfare info on an IO thread, then on the main thread it
 * refills the page list and level map, sets the daily button and countdown, and moves the pager to
 * the user's level. onPageSelected fills the progress bars, reward buttons and coin texts for the
 * chosen page. It also records the page in currentLevel and selectedVo, which the level-reward
 * click sends to the repository. Every successful claim calls init() again and shows one
 * congratulation dialog per returned reward.
 */
package com.my.app.ui.activity.daily_benefits;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.my.app.R;
import com.my.app.bean.Reward;
import com.my.app.bean.WelfareInfo;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.CongratsOnTheRewardDialog;
import com.my.app.ui.dialog.utils.LoadingUtils;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RewardAdListener;
import unnamed.TaskQueue;
import unnamed.AdManager;
import unnamed.AdSlotProvider;
import unnamed.DataResource;
import unnamed.AdShowTracker;
import unnamed.RewardedVideoAd;
import unnamed.ToastUtils;
import unnamed.WelfareRepository;
import unnamed.LogUtils;
import unnamed.UserManager;
import unnamed.AdType;
import unnamed.TimeUtils;
import unnamed.ResultError;
import unnamed.TipsUtils;
import unnamed.GsonProvider;
import unnamed.AppConfig;

public class DailyBenefitsNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * At 23 characters the tag fits the length limit that older Android versions place on log
     * tags.
     */
    public static final String TAG = "DailyBenefitsNewActivit";
    public LinearLayout backLayout;
    public ImageView backButton;
    /**
     * The three progress bars each show one requirement for reaching the next level. Each is
     * filled with the next level's target first and the user's current total second.
     */
    public FunProgressNewView loginDayProgress;
    public FunProgressNewView adCountProgress;
    public FunProgressNewView inviteProgress;
    public ImageView levelCoinIcon;
    public TextView levelCoinText;
    public TextView subtitleText;
    public TextView countdownText;
    public ImageView levelStatusIcon;
    public TextView hintText;
    public TextView dayCoinText;
    public LinearLayout countdownLayout;
    public ImageView dayRewardButton;
    public ImageView levelRewardButton;

    public NewAdapter adapter;
    public ViewPager2 pager;
    /**
     * Holds only the levels the user has reached, in server order, so a pager position indexes
     * this list and not a level number. init() refills it in place and then notifies the adapter
     * that was built with it.
     */
    public List<WelfareInfo.WelfareListVo> welfareVoList = new ArrayList<>();

    public WelfareInfo welfareInfo;

    /**
     * Kept in a field because the ad listener's onLoaded and onClose callbacks read it after the
     * load call has returned.
     */
    public RewardedVideoAd rewardedAd;

    /**
     * Holds every level from the server, reached or not, keyed by level number. onPageSelected
     * uses it to look up the level after the selected one, which welfareVoList may not contain. A
     * duplicate level keeps the last entry seen.
     */
    public Map<Integer, WelfareInfo.WelfareListVo> levelVoMap = new HashMap<>();
    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    /**
     * Each call emits one repository result from an IO thread and handles it on the main thread.
     * The click handlers call it again after each successful claim to reload the page state. A
     * result with an error is only logged, so the list, buttons and pager keep what they showed
     * before.
     */
    public final void init() {
        Flowable.create((FlowableOnSubscribe<DataResource<WelfareInfo>>) emitter -> emitter.onNext(WelfareRepository.getInstance().getWelfareInfo()), BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(welfareInfoDataResourcesRxObserver -> {
                    LogUtils.d(TAG, "onChanged");
                    ResultError error = welfareInfoDataResourcesRxObserver.getError();
                    if (error != null) {
                        LogUtils.d(TAG, error.toString());
                    }else {
                        welfareInfo = welfareInfoDataResourcesRxObserver.getData();
                        LogUtils.d(TAG, UserManager.getInstance().getUserInfo().accountCode + "");
                        LogUtils.d(TAG, "onChanged" + GsonProvider.getInstance().getGson().toJson(welfareInfo));
                        welfareVoList.clear();
                        if (welfareInfo.welfareListVos != null) {
                            for (WelfareInfo.WelfareListVo welfareListVo : welfareInfo.welfareListVos) {
                                // Locked levels are left out of the pages. Example: with the user
                                // at level 2 and entries for levels 0 to 5, the list gets 0, 1 and
                                // 2, while the map gets all six.
                                if (welfareListVo.level <= welfareInfo.level) {
                                    welfareVoList.add(welfareListVo);
                                }
                                levelVoMap.put(welfareListVo.level, welfareListVo);
                            }
                        }
                        // The list is changed in place, so the adapter must be notified here or
                        // the pages keep showing the old levels.
                        adapter.notifyDataSetChanged();

                        if (welfareInfo.isReceiveDayReward == 1) {
                            dayRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_day_reward_received));
                            // Milliseconds left until the next daily claim. Example: with
                            // nextReceiveTime 90 seconds ahead, beginTime is 90000, and the timer
                            // ticks once a second for 90 seconds. Zero or a negative value means
                            // the wait is over, so the countdown is hidden.
                            final long beginTime = welfareInfo.nextReceiveTime - System.currentTimeMillis();
                            if (beginTime > 0) {
                                countdownLayout.setVisibility(View.VISIBLE);
                                // Cancelling the previous timer keeps a single countdown writing
                                // to countdownText when init() or a page change starts another.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(beginTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Each tick recomputes from the wall clock instead of
                                        // using millisUntilFinished, so the text follows
                                        // nextReceiveTime even if ticks arrive late.
                                        String text = TimeUtils.formatDuration(welfareInfo.nextReceiveTime - System.currentTimeMillis());
                                        countdownText.setText(text);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                }.start();
                            }else {
                                countdownLayout.setVisibility(View.GONE);
                            }
                        }else {
                            dayRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_day_reward_receive));
                            countdownLayout.setVisibility(View.GONE);
                        }

                        // The user's level is used as a pager position. This lands on that level's
                        // page only when the list's levels run 0, 1, 2 and so on in order.
                        // smoothScroll is false, so the pager jumps there without animating
                        // through the pages in between.
                        pager.setCurrentItem(welfareInfo.level, false);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_layout) {
            finish();
        }else if (id == R.id.iv_back) {
            finish();
        }else if (id == R.id.iv_level_reward && selectedVo != null) {
            LogUtils.d(TAG, "" + GsonProvider.getInstance().getGson().toJson(selectedVo));
            if (selectedVo.isReceiveLevelReward == 1) {
                TipsUtils.showTip("已经领取奖励");
            }else {
                // currentLevel belongs to the page shown when the button was tapped, so the claim
                // is for that page's level, not necessarily the user's highest one.
                Flowable.create((FlowableOnSubscribe<DataResource<List<Reward>>>) emitter -> emitter.onNext(WelfareRepository.getInstance().receiveLevelReward(currentLevel)), BackpressureStrategy.DROP)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(listDataResourcesRxObserver -> {
                            ResultError error = listDataResourcesRxObserver.getError();
                            if (error != null) {
                                ToastUtils.show(error.getMessage());
                            }else {
                                List<Reward> rewardList = listDataResourcesRxObserver.getData();
                                levelRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_level_reward_received));
                                // The page object is marked claimed at once, so a second tap shows
                                // the tip instead of sending another request while init() reloads.
                                selectedVo.isReceiveLevelReward = 1;
                                init();
                                for (Reward reward : rewardList) {
                                    // Each dialog is posted to the shared task queue instead of
                                    // shown directly, so several rewards can be shown one after
                                    // another.
                                    TaskQueue.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, Object> params = new HashMap<>();
                                            // The source page is reported as
                                            // DailyBenefitsActivity's class name, not this
                                            // class's.
                                            params.put("page_source", DailyBenefitsActivity.class.getCanonicalName());
                                            CongratsOnTheRewardDialog.show(DailyBenefitsNewActivity.this, params, reward);
                                        }
                                    });
                                }
                            }
                        });
            }
        }else if (id == R.id.iv_day_reward && welfareInfo != null) {
            // Only 0 starts a claim. A value of 1, or any other value, shows the already-claimed
            // tip.
            if (welfareInfo.isReceiveDayReward == 1) {
                TipsUtils.showTip("已经领取奖励");
            }else if (welfareInfo.isReceiveDayReward == 0) {
                // This path claims without an ad on a plain background thread.
                if (AppConfig.skipRewardAd) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This repository call runs directly on the new thread, and so do the
                            // error toast and the init() call, which then moves its own work onto
                            // the IO thread.
                            DataResource<List<Reward>> listDataResourcesRxObserver = WelfareRepository.getInstance().receiveDayReward();
                            ResultError error = listDataResourcesRxObserver.getError();
                            if (error != null) {
                                ToastUtils.show(error.getMessage());
                            }else {
                                List<Reward> rewardList = listDataResourcesRxObserver.getData();
                                init();
                                for (Reward reward : rewardList) {
                                    TaskQueue.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("page_source", DailyBenefitsActivity.class.getCanonicalName());
                                            CongratsOnTheRewardDialog.show(DailyBenefitsNewActivity.this, params, reward);
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }else {
                    // One listener serves both cases below. When the ad is not ready yet, onLoaded
                    // closes the loading dialog and shows the ad. In either case onClose decides
                    // whether to claim.
                    RewardAdListener adListener = new RewardAdListener() {
                        @Override
                        public void onLoaded() {
                            LoadingUtils.getInstance().dismiss();
                            Map<String, Object> params = new HashMap<>();
                            params.put("target", "每日福利一键领取");
                            rewardedAd.setExtras(params);
                            rewardedAd.show(DailyBenefitsNewActivity.this);
                            ToastUtils.show("看完视频即可领取奖励");
                            AdShowTracker.getInstance().onAdShown();
                        }

                        @Override
                        public void onLoadFailed() {
                            ToastUtils.show("广告加载失败");
                            LoadingUtils.getInstance().dismiss();
                        }

                        @Override
                        public void onClose() {
                            // The daily reward is requested only when the ad reports the user
                            // earned it. Closing the ad early gives a toast and no claim.
                            if (rewardedAd.isRewarded()) {
                                Flowable.create((FlowableOnSubscribe<DataResource<List<Reward>>>) emitter -> emitter.onNext(WelfareRepository.getInstance().receiveDayReward()), BackpressureStrategy.DROP)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(listDataResourcesRxObserver -> {
                                            ResultError error = listDataResourcesRxObserver.getError();
                                            if (error != null) {
                                                ToastUtils.show(error.getMessage());
                                            }else {
                                                List<Reward> rewardList = listDataResourcesRxObserver.getData();
                                                init();
                                                // Unlike the other claim paths, these dialogs are
                                                // shown straight away in a loop, without the task
                                                // queue.
                                                for (Reward reward : rewardList) {
                                                    Map<String, Object> params = new HashMap<>();
                                                    params.put("page_source", DailyBenefitsActivity.class.getCanonicalName());
                                                    CongratsOnTheRewardDialog.show(DailyBenefitsNewActivity.this, params, reward);
                                                }
                                            }
                                        });
                            }else {
                                ToastUtils.show("看完视频才可领取奖励～");
                            }
                        }
                    };

                    // The load call may return an ad that is already cached, one that is still
                    // loading, or null. The three branches below handle those cases in that order.
                    rewardedAd = AdManager.getInstance().loadRewardedVideo(this, AdSlotProvider.getInstance().getSlot(AdType.REWARDED_VIDEO, "每日福利"), adListener);
                    if (rewardedAd != null) {
                        // A cached ad is shown at once. Its extras and the listener are set here
                        // because onLoaded will not run for it.
                        if (rewardedAd.isReady()) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("target", "每日福利一键领取");
                            rewardedAd.setExtras(params);
                            rewardedAd.setListener(adListener);
                            ToastUtils.show("看完视频即可领取奖励");
                            rewardedAd.show(this);
                        }else {
                            // While the ad loads, a loading dialog covers the screen until
                            // onLoaded or onLoadFailed dismisses it.
                            LoadingUtils.getInstance().show(this);
                        }
                    }else {
                        ToastUtils.show("广告加载失败");
                    }
                }
            }else {
                TipsUtils.showTip("已经领取奖励");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pager is assigned only in initViews, so initViews must already have run inside
        // super.onCreate before this line.
        adapter = new NewAdapter(this, welfareVoList);
        pager.setAdapter(adapter);
        // init() delivers its result through the main thread later, so the page callback
        // registered next is already in place when that result arrives.
        init();
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Before the first load welfareInfo is null and the list is empty, so page changes
                // at that point are ignored.
                if (welfareInfo != null) {
                    WelfareInfo.WelfareListVo welfareVo = welfareVoList.get(position);
                    // These two fields are the state the level-reward click reads. Without them
                    // that button could not tell which page it belongs to.
                    currentLevel = welfareVo.level;
                    selectedVo = welfareVo;
                    try {
                        // 显示下一个
                        WelfareInfo.WelfareListVo welfareListVo = levelVoMap.get(welfareVo.level + 1);
                        // The progress bars compare the next level's targets with the user's
                        // current totals. On the top level there is no next entry, so the bars
                        // keep the values from the page shown before; the rest shows this page.
                        if (welfareListVo != null) {
                            loginDayProgress.updateProgress(welfareListVo.loginDayNum, welfareInfo.loginDayNum);
                            adCountProgress.updateProgress(welfareListVo.watchVideoNum, welfareInfo.watchVideoNum);
                            inviteProgress.updateProgress(welfareListVo.inviteNum, welfareInfo.inviteNum);

                            // The invite bar shows only when the next level needs at least one
                            // invite. A null or zero invite target hides it.
                            if (welfareListVo.inviteNum != null && welfareListVo.inviteNum != 0) {
                                inviteProgress.setVisibility(View.VISIBLE);
                            }else {
                                inviteProgress.setVisibility(View.GONE);
                            }
                        }
                        Integer level = welfareInfo.level;
                        // The level button reflects the page being viewed, while the daily section
                        // below depends on the whole welfareInfo. That is why it repeats what
                        // init() shows.
                        if (welfareVo.isReceiveLevelReward == 1) {
                            levelRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_level_reward_received));
                        }else {
                            levelRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_level_reward_receive));
                        }

                        if (welfareInfo.isReceiveDayReward == 1) {
                            dayRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_day_reward_received));
                            final long beginTime = welfareInfo.nextReceiveTime - System.currentTimeMillis();
                            if (beginTime > 0) {
                                countdownLayout.setVisibility(View.VISIBLE);
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                countDownTimer = new CountDownTimer(beginTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        String text = TimeUtils.formatDuration(welfareInfo.nextReceiveTime - System.currentTimeMillis());
                                        countdownText.setText(text);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                }.start();
                            }else {
                                countdownLayout.setVisibility(View.GONE);
                            }
                        }else {
                            dayRewardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_day_reward_receive));
                            countdownLayout.setVisibility(View.GONE);
                        }

                        List<Reward> rewardList = welfareVo.levelRewardList;
                        // If several rewards have the key "wish_coin", the last one sets the text.
                        // Example: a rewardNum of 50 shows "X50". Rewards with other keys are not
                        // shown here.
                        for (Reward reward : rewardList) {
                            if ("wish_coin".equals(reward.rewardKey)) {
                                levelCoinText.setText(String.format("X%d", reward.rewardNum));
                            }
                        }

                        // 每日福利
                        List<Reward> dayRewardList = welfareVo.dayRewardList;
                        // The daily coin amount shown is taken from the page being viewed, so it
                        // changes as the user swipes between levels.
                        for (Reward reward : dayRewardList) {
                            if ("wish_coin".equals(reward.rewardKey)) {
                                dayCoinText.setText(String.format("X%d", reward.rewardNum));
                            }
                        }

                    }catch (Exception e) {
                        // Any exception, such as a null reward list, is printed and skips the
                        // remaining steps. For example, a null levelRewardList leaves both coin
                        // texts showing the previous page's values.
                        e.printStackTrace();
                    }
                }
            }
        });

        // This runs while welfareInfo is still null, so any page callback it triggers is ignored
        // by the guard above.
        pager.setCurrentItem(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daily_benefits_new;
    }

    @Override
    public void initViews() {
        // The views are looked up here and wired to this activity as the click listener, and
        // onClick tells the buttons apart by view id.
        backLayout = findViewById(R.id.back_layout);
        backButton = findViewById(R.id.iv_back);
        pager = findViewById(R.id.view_pager);

        backLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        loginDayProgress = findViewById(R.id.progress_login_day);
        adCountProgress = findViewById(R.id.progress_ad_count);
        inviteProgress = findViewById(R.id.progress_invite);
        countdownLayout = findViewById(R.id.ll_countdown);
        // The titles and icons are set once here. Page changes later update only the numbers and
        // the invite bar's visibility.
        loginDayProgress.setTitle("登录天数");
        adCountProgress.setTitle("广告次数");
        inviteProgress.setTitle("邀请好友");
        loginDayProgress.setIcon(R.mipmap.ic_login_day);
        adCountProgress.setIcon(R.mipmap.ic_ad_count);
        inviteProgress.setIcon(R.mipmap.ic_invite);


        countdownText = findViewById(R.id.tv_countdown);
        levelCoinIcon = findViewById(R.id.iv_level_coin);
        levelCoinText = findViewById(R.id.tv_level_coin);
        subtitleText = findViewById(R.id.tv_subtitle);
        levelStatusIcon = findViewById(R.id.iv_level_status);
        dayCoinText = findViewById(R.id.tv_day_coin);
        hintText = findViewById(R.id.tv_hint);
        dayRewardButton = findViewById(R.id.iv_day_reward);
        levelRewardButton = findViewById(R.id.iv_level_reward);

        // Both reward buttons share onClick, which checks its own preconditions before doing
        // anything: selectedVo for the level button and welfareInfo for the daily button.
        dayRewardButton.setOnClickListener(this);
        levelRewardButton.setOnClickListener(this);
    }

    /**
     * Defaults to 0 until a page is selected. It is sent as-is to receiveLevelReward.
     */
    public int currentLevel;

    /**
     * The same object as the list entry for the page, so marking it claimed after a level claim
     * also changes that entry until init() reloads the list.
     */
    public WelfareInfo.WelfareListVo selectedVo;

    /**
     * The running daily countdown; a new one replaces it, and it stops with the screen.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ticks write to countdownText, so it is cancelled here to stop updates
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
