/*
 * Runs the "my" profile tab: it binds a set of icons, texts and layouts to one click handler, and
 * refreshes the user's coin, nickname, avatar and card count from the server. A tap either opens a
 * page by name through ActivityManager, shows the add-gold dialog, or, for the avatar, checks the
 * cached user's WeChat binding flag and may start a WeChat login and bind. Both refresh methods
 * run their request on the io scheduler and handle the result on the main thread, storing it in
 * AppDataStore's shared user record. The view fields are filled from that record, so initViews
 * must have bound them before any refresh result arrives.
 */
package com.my.app.ui.new_fragments.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.app.R;
import com.my.app.bean.UserInfo;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.AddGoldDialog;
import com.my.app.ui.dialog.ConfirmLoginDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import unnamed.UserInfoApi;
import unnamed.ApiResult;
import unnamed.ImageLoader;
import unnamed.ApiClient;
import unnamed.Logger;
import unnamed.AppDataStore;
import unnamed.WechatLoginCallback;
import unnamed.WechatLoginHelper;
import unnamed.ApiError;
import unnamed.ToastUtils;
import unnamed.JsonHelper;

/**
 * The fragment is its own click listener, so every bound view is routed through onClick by its id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MyFragment";


    public TextView coinText, nicknameText, cardCountText, signInText;
    public ImageView welfareIcon, signInImage, favoriteIcon, inviteIcon, feedbackIcon,
            serviceIcon, aboutIcon, avatarView, cardBagIcon, checkinIcon;
    /**
     * Set after the first avatar load, so later refreshes of this instance leave the image alone
     * even if headAvatar changes.
     */
    public boolean avatarLoaded = false;
    public LinearLayout signInContainer;
    public RelativeLayout signInLayout, cardBagLayout, addGoldLayout;


    /**
     * Attaches an empty Bundle so the fragment has an arguments object even though it reads none.
     */
    public static MyFragment newInstance() {
        Bundle bundle = new Bundle();
        MyFragment myFragment = new MyFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Looks up each view by id and registers this fragment as its click listener; the coin text
     * shows "0" until a refresh writes the real balance.
     */
    @Override
    public void initViews() {
        coinText = (TextView) findView(R.id.〇O〇O〇0oo8); // 金币文本引用
        coinText.setOnClickListener(this);
        coinText.setText("0");
        welfareIcon = (ImageView) findView(R.id.o0);
        signInImage = (ImageView) findView(R.id.〇8〇〇00);
        favoriteIcon = (ImageView) findView(R.id.o〇0);
        inviteIcon = (ImageView) findView(R.id.o〇ooo〇〇〇);
        feedbackIcon = (ImageView) findView(R.id.〇8o00〇);
        serviceIcon = (ImageView) findView(R.id.〇0);
        aboutIcon = (ImageView) findView(R.id.o〇8o〇0〇O);

        nicknameText = (TextView) findView(R.id.ooo880〇oO);
        avatarView = (ImageView) findView(R.id.〇O8O00oo〇);
        cardCountText = (TextView) findView(R.id.O0〇O);
        cardBagIcon = (ImageView) findView(R.id.〇oO00O); // 卡包图标引用

        signInContainer = (LinearLayout) findView(R.id.o80〇008); // 签到布局引用
        checkinIcon = (ImageView) findView(R.id.OO0O);
        signInText = (TextView) findView(R.id.〇088〇oO);
        addGoldLayout = (RelativeLayout) findView(R.id.O0〇8〇0); // 初始化增加金币布局
        welfareIcon.setOnClickListener(this);
        signInImage.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        inviteIcon.setOnClickListener(this);
        feedbackIcon.setOnClickListener(this);
        serviceIcon.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        cardCountText.setOnClickListener(this); // 卡包计数点击事件
        cardBagIcon.setOnClickListener(this); // 卡包图标点击事件
        signInText.setOnClickListener(this);
        checkinIcon.setOnClickListener(this);
        signInContainer.setOnClickListener(this);
        addGoldLayout.setOnClickListener(this); // 增加金币布局点击事件
        // These two layouts share click targets with the card bag icon, the card count text and
        // the sign-in views, as grouped in onClick.
        cardBagLayout = (RelativeLayout) findView(R.id.OOoO〇O0〇);
        signInLayout = (RelativeLayout) findView(R.id.O〇00);
        cardBagLayout.setOnClickListener(this);
        signInLayout.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.OO〇o880;
    }

    /**
     * initData runs only after the base class has finished its own view setup.
     */
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * Compares the tapped view's id against each branch in order, and the first match wins;
     * several ids share one target page.
     */
    @Override
    public void onClick(View v) {
        // Taps on the coin text stop here with no action.
        if (v.getId() == R.id.〇O〇O〇0oo8) {
            return;
        } else if (v.getId() == R.id.o0) {
            ActivityManager.startPageByName(getActivity(), "福利");
        } else if (v.getId() == R.id.〇8〇〇00) {
            ActivityManager.startPageByName(getActivity(), "奖品记录");
        } else if (v.getId() == R.id.o〇0) {
            ActivityManager.startPageByName(getActivity(), "收藏");
        } else if (v.getId() == R.id.o〇ooo〇〇〇) {
            ActivityManager.startPageByName(getActivity(), "邀请好友");
        } else if (v.getId() == R.id.〇8o00〇) {
            ActivityManager.startPageByName(getActivity(), "问题反馈");
        } else if (v.getId() == R.id.〇0) {
            ActivityManager.startPageByName(getActivity(), "联系客服");
        } else if (v.getId() == R.id.o〇8o〇0〇O) {
            ActivityManager.startPageByName(getActivity(), "关于");
        } else if (v.getId() == R.id.OOoO〇O0〇 || v.getId() == R.id.〇oO00O || v.getId() == R.id.O0〇O) {
            ActivityManager.startPageByName(getContext(), "卡包");
        } else if (v.getId() == R.id.O〇00 ||
                v.getId() == R.id.o80〇008 ||
                v.getId() == R.id.〇088〇oO ||
                v.getId() == R.id.OO0O) {
            ActivityManager.startPageByName(getContext(),"签到");
        } else if (v.getId() == R.id.O0〇8〇0 || v.getId() == R.id.〇O〇O〇0oo8) { // 增加金币布局的点击事件处理
            // The dialog receives an empty parameter map; its onRefresh callback reloads the user
            // views so a changed coin balance shows up.
            HashMap<String, Object> params = new HashMap<>();
            AddGoldDialog.showWithListener(getActivity(), params, new AddGoldDialog.Listener() {
                @Override
                public void onRefresh() {
                    updateUserViews();
                }
            });
        } else if (v.getId() == R.id.〇O8O00oo〇) {

            // The avatar tap works from the cached user record, not a fresh request; a missing
            // record or a null binding flag shows a toast and does nothing else.
            UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
            if (userInfo == null) {
                ToastUtils.show("获取用户信息失败");
                return;
            }
            Integer isBindingWechatAccount = userInfo.isBindingWechatAccount;
            if (isBindingWechatAccount == null) {
                ToastUtils.show("获取用户状态失败");
                return;
            }

            // 判断 isBindingWechatAccount == 0 表示未绑定
            if (isBindingWechatAccount == 0) {
                // page_source carries a class's canonical name to the login confirmation dialog.
                Map<String, Object> params = new HashMap<>();
                params.put("page_source", com.my.app.ui.fragment.my.MyFragment.class.getCanonicalName());
                ConfirmLoginDialog.show(getActivity(), params, new ConfirmLoginDialog.Listener() {
                    @Override
                    public void onAgree() {
                        // Only after the user agrees does the WeChat login start; on success it
                        // returns an auth code.
                        WechatLoginHelper.login(getContext(), new WechatLoginCallback() {
                            @Override
                            public void onSuccess(String code) {
                                Logger.d(TAG, "code : " + code);
                                // bindWechat is called synchronously and returns its result, so it
                                // runs on a new plain thread rather than the caller's.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 绑定微信
                                        ApiError error = ApiClient.getInstance().bindWechat(code).getError();
                                        if (error != null) {
                                            ToastUtils.show(error.getMessage());
                                            return;
                                        } else {
                                            ToastUtils.show("绑定成功");
                                            // A successful bind reloads the user info so the
                                            // stored binding flag and the views change.
                                            fetchUserInfo();

                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public void onError(ApiError error) {
                                Logger.d(TAG, "e:" + error.getMessage());
                            }
                        });
                    }
                });
            } else {
                // Any non-zero binding flag opens the personal info page instead of logging in.
                ActivityManager.startPageByName(getContext(), "个人信息");
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, both refreshes start at once; they write the same
        // AppDataStore record, and either may finish first.
        if (!hidden) {
            updateUserViews();
            fetchUserInfo();
        }
    }

    public final void fetchUserInfo() {
        // Emits exactly one result from UserInfoApi and never calls onComplete; the DROP strategy
        // discards items that arrive with no outstanding request.
        Flowable.create((FlowableOnSubscribe<ApiResult<UserInfo>>) emitter -> emitter.onNext(UserInfoApi.getInstance().fetchUserInfo()), BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // On failure only a toast appears and the stored user is left unchanged.
                    if (r.getError() != null) {
                        ToastUtils.show("用户信息获取失败");
                    } else {
                        // 成功获取用户信息后更新 AppDataStore
                        UserInfo userInfo = r.getData();
                        Logger.d(TAG, JsonHelper.getInstance().getGson().toJson(userInfo));

                        // The stored user is replaced before updateUserViews runs, but that method
                        // sends its own request and overwrites the record again.
                        AppDataStore.getInstance().setUserInfo(userInfo);
                        // 更新 UI
                        updateUserViews();
                    }
                });
    }

    /**
     * Fetches the user through ApiClient, stores it, and then reads each field back from
     * AppDataStore; if the request fails, nothing is stored and no view changes.
     */
    public final void updateUserViews() {
        // 更新用户信息
        Flowable.create((FlowableOnSubscribe<ApiResult<UserInfo>>) emitter -> emitter.onNext(ApiClient.getInstance().getUserInfo()), BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (r.getError() == null) {
                        UserInfo data = r.getData();
                        AppDataStore.getInstance().setUserInfo(data);
                        // Each field is set in its own try block, so one failing read, such as a
                        // null user, does not stop the remaining views from updating.
                        try {
                            coinText.setText("" + AppDataStore.getInstance().getUserInfo().wishCoin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            nicknameText.setText(AppDataStore.getInstance().getUserInfo().nickname);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The avatar flag is set only if ImageLoader.load returns without
                            // throwing, so a failed load is retried on the next refresh.
                            if (!avatarLoaded) {
                                ImageLoader.load(avatarView, AppDataStore.getInstance().getUserInfo().headAvatar);
                                avatarLoaded = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // If reading cardNum throws, for example because the stored user is
                            // null, the catch still fills the text, showing a count of 0 in the
                            // same format.
                            int cardNum = AppDataStore.getInstance().getUserInfo().cardNum;
                            cardCountText.setText(String.format("卡盒： %d", cardNum));
                        } catch (Exception e) {
                            int cardNum = 0;
                            cardCountText.setText(String.format("卡盒： %d", cardNum));
                        }
                    }
                });
    }


}
