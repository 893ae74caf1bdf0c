/*
 * initViews looks up the views and sets the back handlers. onResume then reads the current
 * UserInfo from AppDataStore and writes the avatar, nickname, ID, wish coin and card count into
 * those views. When the store has no user, the views keep whatever they last showed. Both back
 * views close the screen.
 */
package com.my.app.ui.activity.user_info;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.UserInfo;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import unnamed.ActivityClickListener;
import unnamed.AppDataStore;
import unnamed.ImageLoader;

/**
 * 个人信息: the signed-in user as the data store holds it.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backLayout;
    public ImageView backImage;
    public ImageView avatarImage;
    public TextView nicknameText;
    public TextView accountCodeText;
    public TextView wishCoinText;
    public TextView cardNumText;

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backImage = findViewById(R.id.iv_back);
        avatarImage = findViewById(R.id.iv_avatar);
        nicknameText = findViewById(R.id.tv_nickname);
        accountCodeText = findViewById(R.id.tv_account_code);
        wishCoinText = findViewById(R.id.tv_wish_coin);
        cardNumText = findViewById(R.id.tv_card_num);
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backImage.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, so a change made on another screen shows here.
        UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
        // Checked first because every line below dereferences userInfo.
        if (userInfo == null) {
            return;
        }
        ImageLoader.loadAvatar(avatarImage, userInfo.headAvatar);
        nicknameText.setText(userInfo.nickname);
        accountCodeText.setText("ID：" + userInfo.accountCode);
        // wishCoin is boxed and may be null, which shows as 0; cardNum is an int and needs no
        // check.
        wishCoinText.setText(String.valueOf(userInfo.wishCoin == null ? 0 : userInfo.wishCoin));
        // String.valueOf passes text, so setText does not take the int as a resource id.
        cardNumText.setText(String.valueOf(userInfo.cardNum));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back || id == R.id.iv_back) {
            finish();
        }
    }
}
