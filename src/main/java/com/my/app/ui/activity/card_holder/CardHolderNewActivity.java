/*
 * Shows the user's card holder screen: a four-column row of per-grade card counts, a strip of
 * card-type filters, and a two-column grid of cards. onCreate hands each grid a list owned by this
 * activity, then starts three background requests. Each result comes back on the main thread,
 * where the matching list is refilled in place and its adapter notified. Tapping a type view
 * reloads the card grid for that type, and the requestedTypeId field keeps an older, slower
 * response from overwriting a newer one. A static reference to the live instance lets other code
 * reach refreshData.
 */
package com.my.app.ui.activity.card_holder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.CardType;
import com.my.app.bean.MineCardInfo;
import com.my.app.dto.AppCard;
import com.my.app.ui.base.BaseActivity;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class CardHolderNewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private LinearLayout closeButton;
    private RecyclerView itemRecycler;

    private LinearLayout typeContainer;
    private RecyclerView cardRecycler;

    /**
     * Assigned in onCreate to the newest instance, and cleared when that instance is destroyed.
     */
    private static CardHolderNewActivity instance;

    /**
     * Returns null before the first onCreate and after the current instance is destroyed, so
     * callers must check for null before calling refreshData.
     */
    public static CardHolderNewActivity getInstance() {
        return instance;
    }

    /**
     * Reloads the per-grade counts and the cards, with a null type id, after a pack is opened.
     */
    public void refreshData() {
        loadMineCards();
        loadCards(null);
    }

    @Override
    public void setStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_card_holder_new;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.iv_back);
        closeButton = findViewById(R.id.ll_close);
        itemRecycler = findViewById(R.id.rv_card_num);

        typeContainer = findViewById(R.id.ll_card_type);
        cardRecycler = findViewById(R.id.rv_card);


        // Only these two views use this activity as their click listener; each type view gets its
        // own listener in loadCardTypes.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    /**
     * Handed to Adapter1 in onCreate and never reassigned: loadMineCards clears and refills this
     * same list, then notifies itemAdapter.
     */
    private List<Adapter1.Item> items = new ArrayList<>();
    private Adapter1 itemAdapter;

    private Adapter2New cardAdapter;
    /**
     * Same pattern as items: loadCards refills this list in place and then notifies cardAdapter.
     */
    private List<AppCard> cards = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so a newly created instance replaces any older one that has
        // not yet been destroyed.
        instance = this;

        itemAdapter = new Adapter1(this, items);
        // Four columns match the four grade items that loadMineCards builds, so they fill exactly
        // one row.
        itemRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        itemRecycler.setAdapter(itemAdapter);

        cardAdapter = new Adapter2New(this, cards);
        cardRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        cardRecycler.setAdapter(cardAdapter);

        // The three requests are independent and their responses may arrive in any order. Each
        // touches only its own list and views.
        loadMineCards();
        loadCardTypes();
        loadCards(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check stops a destroyed older instance from clearing the reference to a newer one.
        // This covers a recreated activity whose new onCreate runs before the old onDestroy.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_close || id == R.id.iv_back) {
            finish();
        }
    }

    public void loadMineCards() {
        // Each call emits one result. The API call runs on the io scheduler, and observeOn moves
        // delivery to the main thread because accept changes views and adapters.
        Flowable.create(new FlowableOnSubscribe<ApiResult<MineCardInfo>>() {
                    @Override
                    public void subscribe(@NonNull FlowableEmitter<ApiResult<MineCardInfo>> emitter) throws Throwable {
                        ApiResult<MineCardInfo> result = ApiClient.getInstance().getMineCardInfo();
                        emitter.onNext(result);
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<MineCardInfo>>() {
                    @Override
                    public void accept(ApiResult<MineCardInfo> result) throws Throwable {
                        ApiError error = result.getError();
                        if (error == null) {
                            MineCardInfo info = result.getData();

                            // The order is fixed as normal, precious, rare, super, and each item
                            // pairs an icon and a title image with that grade's count.
                            List<Adapter1.Item> list = new ArrayList<>();
                            list.add(new Adapter1.Item(
                                    R.mipmap.ic_card_normal,
                                    R.mipmap.ic_card_normal_title,
                                    info.normalCardNum
                            ));
                            list.add(new Adapter1.Item(
                                    R.mipmap.ic_card_precious,
                                    R.mipmap.ic_card_precious_title,
                                    info.preciousCardNum
                            ));
                            list.add(new Adapter1.Item(
                                    R.mipmap.ic_card_rare,
                                    R.mipmap.ic_card_rare_title,
                                    info.rareCardNum
                            ));
                            list.add(new Adapter1.Item(
                                    R.mipmap.ic_card_super,
                                    R.mipmap.ic_card_super_title,
                                    info.superCardNum
                            ));

                            // Clearing and refilling keeps the list reference the adapter was
                            // given, so notifyDataSetChanged shows the new counts.
                            items.clear();
                            items.addAll(list);
                            itemAdapter.notifyDataSetChanged();

                        } else {
                            // On an ApiError, items and the grid keep their previous contents and
                            // only a toast is shown.
                            ToastUtils.show("获取失败");
                        }
                    }
                });

    }

    /**
     * Holds every inflated type view so a tap on any one of them can hide the check mark on all of
     * them.
     */
    private List<View> typeViews = new ArrayList<>();

    public void loadCardTypes() {
        Flowable.create(new FlowableOnSubscribe<ApiResult<List<CardType>>>() {
                    @Override
                    public void subscribe(@NonNull FlowableEmitter<ApiResult<List<CardType>>> emitter) throws Throwable {
                        ApiResult<List<CardType>> result = ApiClient.getInstance().getCardTypes();
                        emitter.onNext(result);
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<List<CardType>>>() {
                    @Override
                    public void accept(ApiResult<List<CardType>> result) {
                        ApiError error = result.getError();
                        if (error == null) {
                            List<CardType> list = result.getData();
                            // Views are appended to typeContainer in the order the server returns
                            // the types.
                            for (int j = 0; j < list.size(); j++) {
                                CardType cardType = list.get(j);
                                // The view is inflated with attachToRoot false so its layout
                                // params come from typeContainer, and it is then added explicitly.
                                View view = LayoutInflater.from(CardHolderNewActivity.this).inflate(R.layout.item_card_type, typeContainer, false);
                                typeViews.add(view);
                                typeContainer.addView(view);

                                ImageView imgImageView = view.findViewById(R.id.iv_img);
                                ImageView checkImageView = view.findViewById(R.id.iv_check);
                                TextView nameTextView = view.findViewById(R.id.tv_name);

                                // Only the first entry starts checked, and it shows a fixed
                                // drawable instead of its image. Its name still comes from the
                                // data.
                                if (j == 0) {
                                    checkImageView.setVisibility(View.VISIBLE);
                                    imgImageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_card_type_all));

                                } else {
                                    checkImageView.setVisibility(View.GONE);
                                    ImageLoader.load(imgImageView, cardType.image);
                                }
                                nameTextView.setText(cardType.cardType);

                                // A tap unchecks every type view, requests that type's cards and
                                // checks only the tapped view. Each tap starts its own request, and
                                // only the newest request's response fills the grid.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 展示该类型卡片
                                        for (int i = 0; i < typeViews.size(); i++) {
                                            typeViews.get(i).findViewById(R.id.iv_check).setVisibility(View.GONE);
                                        }
                                        loadCards(cardType.cardTypeId);
                                        checkImageView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        }
                    }
                });
    }

    /**
     * The type id of the newest cards request.
     */
    private Integer requestedTypeId;

    /**
     * typeId may be null. On success the whole card grid is replaced, unless another type was
     * requested since. On an ApiError result the previous cards stay and nothing is shown.
     */
    public void loadCards(Integer typeId) {
        // Set on the main thread before the request starts. The comparison in accept also runs on
        // the main thread, so both touch requestedTypeId from one thread.
        requestedTypeId = typeId;
        Flowable.create(new FlowableOnSubscribe<ApiResult<AppCardListResult>>() {
                    @Override
                    public void subscribe(@NonNull FlowableEmitter<ApiResult<AppCardListResult>> emitter) throws Throwable {
                        // typeId is captured by this call's closures, so each response can be
                        // matched against the id it was requested for.
                        ApiResult<AppCardListResult> result = ApiClient.getInstance().getCardList(typeId, 0);
                        emitter.onNext(result);
                    }
                }, BackpressureStrategy.DROP)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<AppCardListResult>>() {
                    @Override
                    public void accept(ApiResult<AppCardListResult> result) throws Throwable {
                        ApiError error = result.getError();
                        // Example: tapping type 3 and then type 5 sets requestedTypeId to 5. If
                        // type 3's response arrives last, 3 does not equal 5 and it is dropped.
                        // Objects.equals compares the Integers by value and treats null as equal
                        // to null, so the initial loadCards(null) passes.
                        if (null == error && Objects.equals(typeId, requestedTypeId)) {
                            List<AppCard> list = result.getData().list;
                            cards.clear();
                            cards.addAll(list);
                            cardAdapter.notifyDataSetChanged();

                        }
                    }
                });


    }
}
