/*
 * Hosts the main screen. Three tab fragments are kept in a map keyed by their titles, and a
 * BottomNavigationView shows the matching fragment when a tab is chosen. onCreate fills the map,
 * reusing fragments restored under the same tags, and adds them to the container. It then shows
 * 福利, builds the tabs and starts background requests for user info, global info and sign-in state,
 * which either store their results in AppDataStore or open the sign-in screen. The back key is
 * consumed and leads either to a press-twice-to-exit check or to an exit dialog that can grant a
 * reward, possibly after an ad. Other code can reach the live activity through the static instance
 * and change tabs by name with switchTab.
 */
package com.my.app.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.bean.GlobalInfo;
import com.my.app.bean.Reward;
import com.my.app.bean.SigninData;
import com.my.app.bean.UserInfo;
import com.my.app.ui.activity.signin.SigninActivityNew;
import com.my.app.ui.activity.update.UpgradeActivity;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.CongratsOnTheRewardDialog;
import com.my.app.ui.dialog.ExitDialog;
import com.my.app.ui.dialog.HowToPlayDialog;
import com.my.app.ui.dialog.NetworkErrorDialog;
import com.my.app.ui.dialog.NewUserRewardDialog;
import com.my.app.ui.new_fragments.draw_card.DrawCardFragment;
import com.my.app.ui.new_fragments.my.MyFragment;
import com.my.app.ui.new_fragments.welfare.WelfareFragment;
import com.tencent.bugly.beta.Beta;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.AppInitializer;
import unnamed.DeviceInfoManager;
import unnamed.Logger;
import unnamed.MainThreadHelper;
import unnamed.NetworkUtils;
import unnamed.RewardAdListener;
import unnamed.RewardedAd;
import unnamed.SoundManager;
import unnamed.StartupHelper;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

// 主界面
public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";
    public BottomNavigationView bottomNavigation;
    public RelativeLayout layout;
    /**
     * The tab titles are the keys. The same strings serve as fragment manager tags and are looked
     * up by the select listener and switchTab. A key that onCreate never put returns null, and
     * showFragment ignores null.
     */
    public Map<String, Fragment> fragments = new HashMap<>();


    /**
     * Holds the newest MainActivity, assigned at the start of onCreate; it is null until the first
     * one has been created.
     */
    public static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * 检测网络，如果没有网络，显示提示弹窗
     */
    public final void checkNetwork() {
        // Confirming the dialog calls this method again, so while the network stays down the
        // dialog keeps coming back. When a network is available, nothing is shown.
        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            // 如果没有网络，显示提示弹窗

            NetworkErrorDialog.showWithConfirm(this, new HashMap<>(), new
                    NetworkErrorDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            // 重新检测网络
                            checkNetwork();
                        }
                    });
        }
    }


    @Override
    public void initData() {
    }

    @Override
    public boolean isAdSuppressed() {
        // Returns true unconditionally for this screen; BaseActivity decides what that means.
        return true;
    }

    /**
     * 显示Fragment
     *
     * @param fragment 要显示的Fragment
     */
    public void showFragment(Fragment fragment) {
        // A null fragment, for example from a map key that was never added, leaves every fragment
        // as it was, because the hide step is skipped as well.
        if (fragment == null) {
            return;
        }
        //隐藏所有fragment
        hideAllFragments();
        // Hiding and showing use separate transactions. commit schedules them in the order they
        // were committed, so this show is applied after the hides. An exception such as a commit
        // after the state has been saved is caught and only printed.
        try {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏所有fragment
     */
    public final void hideAllFragments() {
        // Every fragment gets its own hide transaction, including the one about to be shown.
        // showFragment's later show undoes that hide.
        for (final String s : fragments.keySet()) {
            final Fragment fragment = fragments.get(s);
            if (fragment != null) {
                try {
                    getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned first so that getInstance returns this activity even to code started during the
        // rest of onCreate.
        instance = this;

        AdManager.getInstance().init(MainActivity.this);
        super.onCreate(savedInstanceState);
        // 开始循环播放背景音乐
        SoundManager.getInstance().startBackgroundMusic();


        AppInitializer.getInstance().initialize();
        StartupHelper.getInstance().start();

        // When upgrade info exists, the upgrade screen opens on top while the setup below carries
        // on.
        if (Beta.getAppUpgradeInfo() != null) {
            startActivity(new Intent(this, UpgradeActivity.class));
        }
        // The keys are the tab titles. The select listener and switchTab both look fragments up by
        // these strings. A recreated activity takes back the fragments restored under these tags.
        Fragment welfare = getSupportFragmentManager().findFragmentByTag("福利");
        Fragment drawCard = getSupportFragmentManager().findFragmentByTag("抽卡");
        Fragment my = getSupportFragmentManager().findFragmentByTag("我的");
        // Reusing restored fragments keeps a recreated activity from attaching new copies next to
        // the restored ones.
        fragments.put("福利", welfare != null ? welfare : WelfareFragment.newInstance());
        fragments.put("抽卡", drawCard != null ? drawCard : DrawCardFragment.newInstance());
        fragments.put("我的", my != null ? my : MyFragment.newInstance());

        // All fragments not yet added are added first, and then every one except 福利 is hidden.
        // This has to come after the map is filled.
        addFragmentsToContainer();
        // The fragment is shown directly because setSelect below does not call the select
        // listener.
        showFragment(fragments.get("福利"));
        // The order of addItem calls fixes the indices that setSelect uses here and in switchTab:
        // 福利 is 0, 抽卡 is 1 and 我的 is 2.
        bottomNavigation.addItem(new BottomNavigationView.Item(R.drawable.O〇o8ooOo〇, "福利"));
        bottomNavigation.addItem(new BottomNavigationView.Item(R.drawable.o0o8〇, "抽卡"));
        bottomNavigation.addItem(new BottomNavigationView.Item(R.drawable.〇O8O00oo〇, "我的"));
        bottomNavigation.setOnItemSelectListener(new BottomNavigationView.OnItemSelectListener() {
            @Override
            public void onItemSelect(BottomNavigationView.Item item) {
                // Chooses what to do from the tapped Item's title. Only 福利, 抽卡 and 我的 are tabs
                // added above. Any branch whose key is not in fragments passes null to
                // showFragment, which then does nothing.
                if ("商城".equals(item.title)) {
                    showFragment(fragments.get("商城"));
                } else if ("抽奖".equals(item.title)) {
                    showFragment(fragments.get("抽奖"));
                    // The flag is marked right after the dialog is shown, so the how-to-play
                    // dialog appears only once.
                    if (!AppDataStore.getInstance().isShowHowToPlayDialog()) {
                        final HashMap<String, Object> data = new HashMap<>();
                        HowToPlayDialog.show(MainActivity.this, data);
                        AppDataStore.getInstance().markHowToPlayDialogShown();
                    }
                } else if ("活动".equals(item.title)) {
                    showFragment(fragments.get("活动"));
                } else if ("我的".equals(item.title)) {
                    showFragment(fragments.get("我的"));
                } else if ("\u55ee\u5355".equals(item.title)) {
                    showFragment(fragments.get(4));
                } else if ("金币".equalsIgnoreCase(item.title)) {
                    showFragment(fragments.get(5));
                } else if ("福利".equalsIgnoreCase(item.title)) {
                    showFragment(fragments.get("福利"));
                } else if ("抽卡".equals(item.title)) {
                    showFragment(fragments.get("抽卡"));
                    //查询新用户是否领取过免费奖励金币
                    if (!DeviceInfoManager.getInstance().isNewUserRewardShown()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final ApiResult<Integer> result = ApiClient.getInstance().getNewUserReward();
                                if (result.getError() == null) {
                                    // A result of 0 shows the claim dialog and leaves the flag
                                    // unset, so the next visit to 抽卡 queries again. Any other
                                    // value marks the reward as shown and stops later queries. An
                                    // error response does neither.
                                    if (result.getData() == 0) {
                                        AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NewUserRewardDialog.showClaimDialog(MainActivity.this, new NewUserRewardDialog.Listener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        // The cast to DrawCardFragment lets coins refresh
                                                        // after claiming. Any failure, such as a different
                                                        // fragment stored under 抽卡, is caught and printed.
                                                        try {
                                                            ((DrawCardFragment) fragments.get("抽卡")).refreshCoins();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                    } else {
                                        //标记已弹出奖励弹窗
                                        DeviceInfoManager.getInstance().markNewUserRewardShown();
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        // Must come after every addItem call and after the listener is set. setSelect(0) then
        // highlights 福利, which matches the fragment already shown.
        bottomNavigation.inflateItems();
        bottomNavigation.setSelect(0);

        // Each of the three requests below runs its body on an io thread when subscribed. The
        // first two never emit, so their consumers never run and their only effect is writing to
        // AppDataStore. A failed user info fetch is only logged, and a failed global info fetch is
        // dropped without a trace.
        Flowable.create(new FlowableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<Object> emitter) throws Throwable {
                        //获取用户信息
                        final ApiResult<UserInfo> result = ApiClient.getInstance().getUserInfo();
                        if (result.getError() != null) {
                            Logger.e(TAG, "用户信息获取失败");
                        } else {
                            final UserInfo userInfo = result.getData();
                            AppDataStore.getInstance().setUserInfo(userInfo);
                        }
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {


                    @Override
                    public void accept(Object o) throws Throwable {
                    }
                });
        Flowable.create(new FlowableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<Object> emitter) throws Throwable {
                        //获取全局信息
                        final ApiResult<GlobalInfo> result = ApiClient.getInstance().getGlobalInfo();
                        if (result.getError() == null) {
                            final GlobalInfo globalInfo = result.getData();
                            AppDataStore.getInstance().setGlobalInfo(globalInfo);
                        }
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Throwable {

                    }
                });

        Flowable
                .create(new FlowableOnSubscribe<ApiResult<SigninData>>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull FlowableEmitter<ApiResult<SigninData>> emitter) throws Throwable {
                        // The whole ApiResult is emitted, so the error check runs on the main
                        // thread, where startActivity is called.
                        emitter.onNext((ApiClient.getInstance().getSigninData()));
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<SigninData>>() {
                    @Override
                    public void accept(ApiResult<SigninData> signinDataApiResult) throws Throwable {
                        // Only a successful result with isSign equal to 0 opens SigninActivityNew;
                        // an error or any other value does nothing.
                        if (signinDataApiResult.getError() == null
                                && signinDataApiResult.getData().isSign == 0) {
                            //未签到
                            startActivity(new Intent(MainActivity.this, SigninActivityNew.class));
                        }
                    }
                });
    }

    //再按一次退出
    public long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press ends with return true below, so the default back handling never
        // finishes the activity. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //双击退出
            if (AppDataStore.getInstance().isStoreReview()) {
                long currentTime = System.currentTimeMillis();
                // Example: a last press at 10000 ms and a new one at 11500 ms give 1500, which is
                // not over 2000, so the activity finishes. A press at 12500 ms would instead give
                // 2500, show the toast and restart the window. The first press always toasts,
                // because lastBackPressTime starts at 0.
                if (currentTime - lastBackPressTime > 2000) {
                    ToastUtils.show("再按一次退出程序");
                    lastBackPressTime = currentTime;
                } else {
                    finish();
                    return true;
                }
            } else {
                // The dialog's cancel action quits the whole application, while confirm tries to
                // grant a reward and keeps the app open.
                ExitDialog.showSimpleExitDialog(this, new HashMap<String, Object>(), new ExitDialog.Listener() {
                    @Override
                    public void onCancel() {
                        //退出程序
                        finish();
                        MainApplication.getInstance().quit();
                    }

                    @Override
                    public void onConfirm() {
                        // With rewardOnExit set, the reward is claimed right away and no ad is
                        // loaded; the return skips the ad path below.
                        if (AppConfig.rewardOnExit) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final ApiResult<Reward> result = ApiClient.getInstance().claimReward();
                                    final ApiError error = result.getError();
                                    if (error != null) {
                                        ToastHelper.show(error.getMessage());
                                    } else {
                                        MainThreadHelper.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Reward data = result.getData();
                                                HashMap<String, Object> data1 = new HashMap<>();
                                                // 显示奖励弹窗
                                                CongratsOnTheRewardDialog.show(MainActivity.this, data1, data);
                                            }
                                        });


                                    }
                                }
                            }).start();


                            return;
                        }
                        // The returned ad is kept in the field because the listener callbacks read
                        // rewardVideoAd to check the reward and to show the ad.
                        rewardVideoAd = AdManager.getInstance().loadRewardedAd(MainActivity.this, AdConfig.getInstance().getAdUnitId(AdType.REWARDED_VIDEO, "退出"), new RewardAdListener() {
                            @Override
                            public void onClose() {
                                // The reward is claimed only when the ad reports it was earned;
                                // closing early only shows a toast.
                                if (rewardVideoAd.isRewarded()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final ApiResult<Reward> result = ApiClient.getInstance().claimReward();
                                            final ApiError error = result.getError();
                                            if (error != null) {
                                                ToastHelper.show(error.getMessage());
                                            } else {
                                                MainThreadHelper.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final Reward data = result.getData();
                                                        HashMap<String, Object> data1 = new HashMap<>();
                                                        // 显示奖励弹窗
                                                        CongratsOnTheRewardDialog.show(MainActivity.this, data1, data);
                                                    }
                                                });


                                            }
                                        }
                                    }).start();
                                } else {
                                    ToastHelper.show("看完视频才可领取奖励～");
                                }
                            }

                            @Override
                            public void onAdReady() {
                                ToastHelper.show("看视频即可领取奖励～");
                                rewardVideoAd.show(MainActivity.this);
                            }

                            @Override
                            public void onAdFailed() {
                                ToastHelper.show("广告加载失败");
                            }
                        });
                        // Handles an ad that is already ready when loadRewardedAd returns.
                        if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                            ToastHelper.show("看视频即可领取奖励～");
                            rewardVideoAd.show(MainActivity.this);
                        }
                    }
                });
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to the app while offline brings the network
        // dialog up again.
        checkNetwork();
        // 恢复背景音乐
        SoundManager.getInstance().resumeBackgroundMusic();
    }

    /**
     * Adds each fragment not yet attached to the container, using its map key as the tag; those
     * tags are what findFragmentByTag looks up in onCreate after recreation. The isAdded check
     * skips restored fragments that are already attached.
     */
    public final void addFragmentsToContainer() {
        for (final String s : fragments.keySet()) {
            final Fragment fragment = fragments.get(s);
            if (fragment != null && !fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.Oo0, fragment, s).commit();
            }
        }

    }

    /**
     * Replaced on each reward-ad attempt from the exit dialog and read by that attempt's listener.
     */
    public RewardedAd rewardVideoAd;

    @Override
    public int getLayoutId() {
        return R.layout.Oo;
    }

    @Override
    public void initViews() {
        // onCreate uses bottomNavigation right after super.onCreate, so this lookup has to have
        // run by then.
        bottomNavigation = (BottomNavigationView) findViewById(R.id.〇Ooo);
        layout = (RelativeLayout) findViewById(R.id.OO8o〇);
    }

    /**
     * Maps a name to a tab: 商城 goes to 福利 at 0, 抽奖 to 抽卡 at 1, and both 活动 and 我的 to 我的 at 2; any
     * other string changes nothing. The fragment is shown directly because setSelect does not call
     * the select listener. setSelect skips its work when that tab is already highlighted.
     */
    public void switchTab(String shoucang) {
        if ("商城".equals(shoucang)) {
            showFragment(fragments.get("福利"));
            bottomNavigation.setSelect(0);
        } else if ("抽奖".equals(shoucang)) {
            showFragment(fragments.get("抽卡"));
            bottomNavigation.setSelect(1);
        } else if ("活动".equals(shoucang)) {
            showFragment(fragments.get("我的"));
            bottomNavigation.setSelect(2);
        } else if ("我的".equals(shoucang)) {
            showFragment(fragments.get("我的"));
            bottomNavigation.setSelect(2);
        }
    }
}
