/*
 * Offers the card holder's three loads as LiveData: the per-grade counts turned into Adapter1
 * items, the cards of one type, and the card types. Each method returns a new LiveData whose fetch
 * starts in onActive on the AppExecutors pool and posts one ApiResult. An ApiError is passed on
 * inside a result, so observers check getError the same way for all three. onActive runs each time
 * the LiveData gains its first active observer, so the fetch repeats whenever observation resumes.
 */
package com.my.app.ui.activity.card_holder;

import androidx.lifecycle.LiveData;

import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.CardType;
import com.my.app.bean.MineCardInfo;
import com.my.app.dto.AppCard;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class CardHolderRepository extends BaseRepository {

    public LiveData<ApiResult<List<Adapter1.Item>>> getMineCardItems() {
        return new LiveData<ApiResult<List<Adapter1.Item>>>() {
            @Override
            public void onActive() {
                // onActive runs on the main thread, so the blocking API call is moved to the
                // executor. postValue is used because run executes off the main thread.
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<MineCardInfo> response = ApiClient.getInstance().getMineCardInfo();

                        ApiError error = response.getError();
                        // The error is wrapped in a new result of the item-list type, and the
                        // early return keeps getData from being read.
                        if (null != error) {
                            ApiResult<List<Adapter1.Item>> r = new ApiResult<>(error);
                            postValue(r);
                            return;
                        }

                        MineCardInfo info = response.getData();

                        // Builds the same four items, in the same order, as the activity's
                        // loadMineCards.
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

                        ApiResult<List<Adapter1.Item>> r = new ApiResult<>(list);
                        postValue(r);
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<List<AppCard>>> getCardsByType(Integer typeId) {
        return new LiveData<ApiResult<List<AppCard>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<AppCard> cards = new ArrayList<>();

                        // typeId may be null, exactly as in the activity's loadCards.
                        ApiResult<AppCardListResult> response = ApiClient.getInstance().getCardList(typeId, 0);

                        ApiError error = response.getError();
                        if (null != error) {
                            ApiResult<List<AppCard>> r = new ApiResult<>(error);
                            postValue(r);
                            return;
                        }

                        List<AppCard> list = response.getData().list;
                        // A null list from the server becomes an empty list, so a successful
                        // result always carries non-null data.
                        if (null != list) {
                            cards.addAll(list);
                        }

                        ApiResult<List<AppCard>> r = new ApiResult<>(cards);
                        postValue(r);

                    }
                });
            }
        };
    }

    public LiveData<ApiResult<List<CardType>>> getCardTypes() {
        return new LiveData<ApiResult<List<CardType>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<CardType> cards = new ArrayList<>();

                        ApiResult<List<CardType>> response = ApiClient.getInstance().getCardTypes();

                        // The response is posted unchanged, including any ApiError, since its type
                        // already matches what observers expect.
                        postValue(response);

                    }
                });
            }
        };

    }

}
