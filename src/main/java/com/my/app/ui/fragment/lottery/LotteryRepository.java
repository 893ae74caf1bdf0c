/*
 * Lottery tab data source with the same shape as the home one: each getter returns a fresh
 * LiveData whose onActive starts a background ApiClient call and posts the ApiResult. Only the
 * rotation getter reshapes its data, mapping rounds to CardRotationContent on the background
 * thread before posting.
 */
package com.my.app.ui.fragment.lottery;

import androidx.lifecycle.LiveData;

import com.my.app.bean.CardPackageInfo;
import com.my.app.bean.CardRotationContent;
import com.my.app.bean.Round;
import com.my.app.bean.WishPoolInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

/**
 * Each getter returns a new LiveData that fetches on a background thread whenever it becomes
 * active.
 */
public class LotteryRepository extends BaseRepository {

    public LiveData<ApiResult<List<CardPackageInfo>>> getCardPackages() {
        return new LiveData<ApiResult<List<CardPackageInfo>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        postValue(ApiClient.getInstance().getCardPackages());
                    }
                });
            }
        };
    }

    /**
     * packId is captured as final, so each activation of this LiveData refetches the same package;
     * another id needs a new call.
     */
    public LiveData<ApiResult<WishPoolInfo>> getWishPool(final Integer packId) {
        return new LiveData<ApiResult<WishPoolInfo>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        postValue(ApiClient.getInstance().getWishPool(packId));
                    }
                });
            }
        };
    }

    /**
     * The marquee lines are the draw rounds, as on the other tabs; each round's text becomes one
     * line.
     */
    public LiveData<ApiResult<List<CardRotationContent>>> getRotationContents() {
        return new LiveData<ApiResult<List<CardRotationContent>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<List<Round>> rounds = ApiClient.getInstance().getRounds();
                        // An error is rewrapped as a rotation-list error, so marquee observers see
                        // the failure rather than an empty list.
                        if (rounds.getError() != null) {
                            postValue(new ApiResult<>(rounds.getError()));
                            return;
                        }
                        List<CardRotationContent> contents = new ArrayList<>();
                        // Null data without an error gives an empty list, not an error. Example:
                        // three rounds give three items in the same order, each with content set
                        // to that round's roundData.
                        if (rounds.getData() != null) {
                            for (Round round : rounds.getData()) {
                                CardRotationContent content = new CardRotationContent();
                                content.content = round.roundData;
                                contents.add(content);
                            }
                        }
                        postValue(new ApiResult<>(contents));
                    }
                });
            }
        };
    }
}
