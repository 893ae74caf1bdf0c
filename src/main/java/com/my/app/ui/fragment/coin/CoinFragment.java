/*
 * A fragment screen that shows the user's coin balance and card-pack count, a scrolling marquee of
 * round texts, and the selected skin card with its progress out of 3. initViews binds the views
 * and click listeners. onViewStateRestored subscribes to the view model's LiveData and posts to
 * each trigger, which starts the matching repository fetch. onResume draws the locally stored
 * selected card and then asks for a fresh copy by id. Results arrive as ApiResult; a round error
 * is shown as a toast, while user-info and card errors leave the screen unchanged.
 */
package com.my.app.ui.fragment.coin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.my.app.R;
import com.my.app.bean.Round;
import com.my.app.bean.UserInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.activity.select.SelectSkinActivity;
import com.my.app.ui.base.BaseFragment;
import com.my.app.ui.dialog.AddGoldDialog;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class CoinFragment extends BaseFragment<CoinFragmentViewModel> implements View.OnClickListener {
    public MarqueeView marqueeView;

    public ImageView addGoldButton;
    public TextView cardNumText;
    public TextView coinText;

    public ImageView skinButton;
    public TextView skinText;
    public TextView nameText;

    public TextView countText;
    public ProgressBar progressBar;
    public TextView progressText;
    public ImageView cardBackground;
    public ImageView cardButton;
    public RelativeLayout cardLayout;
    public ImageView cardImage;

    public static CoinFragment newInstance() {
        Bundle args = new Bundle();
        CoinFragment fragment = new CoinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        marqueeView = (MarqueeView) findView(R.id.marquee_view);
        cardBackground = (ImageView) findView(R.id.card_background);
        addGoldButton = (ImageView) findView(R.id.add_gold_button);
        cardNumText = (TextView) findView(R.id.card_num_text);
        coinText = (TextView) findView(R.id.coin_text);
        addGoldButton = (ImageView) findView(R.id.add_gold_button);
        countText = (TextView) findView(R.id.count_text);
        skinButton = (ImageView) findView(R.id.skin_button);
        skinText = (TextView) findView(R.id.skin_text);
        nameText = (TextView) findView(R.id.name_text);
        cardLayout = (RelativeLayout) findView(R.id.card_layout);
        progressBar = (ProgressBar) findView(R.id.progress_bar);
        progressText = (TextView) findView(R.id.progress_text);
        cardButton = (ImageView) findView(R.id.card_button);
        cardImage = (ImageView) findView(R.id.card_image);
        // skinButton and skinText both open SelectSkinActivity, so either one is an entry point
        // depending on which is visible.
        addGoldButton.setOnClickListener(this);
        skinButton.setOnClickListener(this);
        skinText.setOnClickListener(this);
        cardButton.setOnClickListener(this);
    }

    /**
     * Kept across deliveries and cleared before each refill, so a repeated rounds result replaces
     * the marquee list instead of appending to it.
     */
    public List<String> roundNames = new ArrayList<>();

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Observers use the view lifecycle owner, so they are dropped when the view is destroyed
        // and registered again each time the view is recreated.
        viewModel.roundsData.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<Round>>>() {
            @Override
            public void onChanged(ApiResult<List<Round>> result) {
            }
        });
        // The Void trigger carries no data; posting any value makes the switchMap call loadRounds
        // and switch to a new repository LiveData. postValue delivers later on the main thread, so
        // the value is set after this method returns.
        viewModel.roundTrigger.postValue(null);
        viewModel.roundsData.observe(getViewLifecycleOwner(), new Observer<ApiResult<List<Round>>>() {
            @Override
            public void onChanged(ApiResult<List<Round>> result) {
                ApiError error = result.getError();
                if (error != null) {
                    ToastUtils.show(error.getMessage());
                } else {
                    // getData must be non-null on the success path, because the for-each loop
                    // dereferences it.
                    List<Round> rounds = result.getData();
                    roundNames.clear();
                    for (Round round : rounds) {
                        roundNames.add(round.roundData);
                    }
                    marqueeView.startWithList(roundNames);
                }
            }
        });
        viewModel.roundTrigger.postValue(null);
        viewModel.userInfoData.observe(getViewLifecycleOwner(), new Observer<ApiResult<UserInfo>>() {
            @Override
            public void onChanged(ApiResult<UserInfo> result) {
                if (result.getError() == null) {
                    UserInfo userInfo = result.getData();
                    // The fetched user info is cached in the shared AppDataStore before wishCoin
                    // and cardNum are shown.
                    AppDataStore.getInstance().setUserInfo(userInfo);
                    coinText.setText("我的金币:" + userInfo.wishCoin);
                    cardNumText.setText("我的卡包:" + userInfo.cardNum);
                }
            }
        });
        viewModel.userInfoTrigger.postValue(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null selection hides the name, skin button and card layout, leaving skinText as the
        // way to pick a skin.
        AppCard selectCard = AppDataStore.getInstance().getSelectGameSkin();
        if (selectCard == null) {
            nameText.setVisibility(View.GONE);
            skinButton.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        }else {
            skinText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            skinButton.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.VISIBLE);
            // The stored card is drawn at once. A non-error cardData result then replaces it with
            // the fetched card. The observer of an earlier resume is removed first.
            showCard(selectCard);
            viewModel.cardData.removeObservers(getViewLifecycleOwner());
            viewModel.cardData.observe(getViewLifecycleOwner(), new Observer<ApiResult<AppCard>>() {
                @Override
                public void onChanged(ApiResult<AppCard> result) {
                    if (result.getError() == null) {
                        AppCard appCard = result.getData();
                        showCard(appCard);
                    }
                }
            });
            // The card id flows through cardTrigger to loadCard and then to fetchCard(cardId).
            viewModel.cardTrigger.postValue(selectCard.cardId);
        }
    }

    /**
     * Shows progress as a fraction of 3. For example, cardNumNow 2 gives "2/3", a bar at 2 of max
     * 3 and "66%". Any value other than 0, 1 or 2, including ones above 3 or below 0, shows
     * "100%". A null name is displayed as "null" because of the string concatenation.
     */
    public final void showCard(AppCard appCard) {
        nameText.setText("" + appCard.name);
        countText.setText(appCard.cardNumNow + "/3");
        progressBar.setMax(3);
        progressBar.setProgress(appCard.cardNumNow);
        if (appCard.cardNumNow == 0) {
            progressText.setText("0%");
        }else if (appCard.cardNumNow == 1) {
            progressText.setText("33%");
        }else if (appCard.cardNumNow == 2) {
            progressText.setText("66%");
        }else {
            progressText.setText("100%");
        }
        // The same picture is used for both the blurred-style background view and the foreground
        // card image.
        ImageLoader.loadBackground(cardBackground, appCard.picture);
        ImageLoader.loadImage(cardImage, appCard.picture);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coin;
    }

    @Override
    public CoinFragmentViewModel createViewModel() {
        // ViewModelProvider(this) scopes the view model to this fragment, so its LiveData and
        // triggers outlive view recreation.
        return new ViewModelProvider(this).get(CoinFragmentViewModel.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_gold_button) {
            HashMap<String, Object> params = new HashMap<>();
            // The dialog is given an empty parameter map.
            AddGoldDialog.showWishCoinDialog(getActivity(), params);
        }else if (id == R.id.skin_button) {
            startActivity(new Intent(getActivity(), SelectSkinActivity.class));
        }else if (id == R.id.skin_text) {
            startActivity(new Intent(getActivity(), SelectSkinActivity.class));
        }else if (id == R.id.card_button) {
            // Opens the page registered under the card-pack name, matching the "我的卡包" label.
            ActivityManager.startPageByName(getActivity(), "卡包");
        }
    }
}
