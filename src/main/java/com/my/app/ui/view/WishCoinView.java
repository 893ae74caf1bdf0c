/*
 * Every constructor ends in initView, which sets the icon, the click handler, the store
 * registration and the first value, in that order. The number shown always comes from the stored
 * user info, never straight from the network. refreshCoins only updates the store, so the text
 * changes when the store rewrites its registered views.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.my.app.R;
import com.my.app.bean.UserInfo;
import com.my.app.ui.dialog.AddGoldDialog;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;

/**
 * The user's wish-coin balance with the coin icon. It is registered with the data store, so every
 * stored user info rewrites it. Tapping it offers more coins, tagged with the page source.
 */
public class WishCoinView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Stays null until setSource is called. The dialog map then carries a null page_source.
     */
    public String source;

    public WishCoinView(Context context) {
        super(context);
        initView();
    }

    public WishCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // Draws the coin at the left of the text, at its intrinsic size, vertically centred with
        // the text.
        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_wish_coin, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(new ActivityClickListener(this));
        // Registration comes before the first loadCoins, so store updates from this point on reach
        // the view.
        AppDataStore.getInstance().addWishCoinView(this);
        loadCoins();
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Shows the stored balance.
     */
    public void loadCoins() {
        UserInfo userInfo = AppDataStore.getInstance().getUserInfo();
        // With no stored user yet the value is null, which setWishCoinValue turns into 0.
        setWishCoinValue(userInfo == null ? null : userInfo.wishCoin);
    }

    /**
     * A null value shows 0.
     */
    public void setWishCoinValue(Integer wishCoin) {
        // Example: 25 shows "25"; null shows "0".
        setText(String.valueOf(wishCoin == null ? 0 : wishCoin));
    }

    /**
     * Fetches the user and stores it; storing rewrites this view and every other registered one.
     */
    public void refreshCoins() {
        AppExecutors.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                ApiResult<UserInfo> result = ApiClient.getInstance().getUserInfo();
                // On error nothing is stored, so the text keeps the old balance and no retry
                // follows.
                if (result.getError() == null) {
                    AppDataStore.getInstance().setUserInfo(result.getData());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> params = new HashMap<>();
        // HashMap accepts a null value, so page_source is present in the map even before setSource
        // is called.
        params.put("page_source", source);
        AddGoldDialog.showWishCoinDialog(getContext(), params);
    }
}
