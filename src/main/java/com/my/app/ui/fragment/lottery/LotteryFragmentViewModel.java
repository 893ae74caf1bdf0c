/*
 * Lottery tab view model built on the switchMap trigger pattern. Setting a request value makes
 * switchMap drop the previous source and ask the repository for a new LiveData, whose fetch starts
 * once the result is observed. A result stays empty until the view both observes it and posts to
 * its request. The lambdas read the inherited repository only when a request fires, not during
 * construction.
 */
package com.my.app.ui.fragment.lottery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.CardPackageInfo;
import com.my.app.bean.CardRotationContent;
import com.my.app.bean.WishPoolInfo;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

/**
 * Each request LiveData is a trigger: posting to it loads the matching result again. The wish pool
 * request carries the card package id.
 */
public class LotteryFragmentViewModel extends BaseViewModel<LotteryRepository> {
    /**
     * A Void trigger carries no data; setting or posting null is enough to reload.
     */
    public MutableLiveData<Void> cardPackagesRequest = new MutableLiveData<>();
    /**
     * The Integer set here is the package id handed to getWishPool. Setting the same id again
     * still refetches, because every change builds a new source.
     */
    public MutableLiveData<Integer> wishPoolRequest = new MutableLiveData<>();
    public MutableLiveData<Void> rotationRequest = new MutableLiveData<>();

    public LiveData<ApiResult<List<CardPackageInfo>>> cardPackagesResult;
    public LiveData<ApiResult<WishPoolInfo>> wishPoolResult;
    public LiveData<ApiResult<List<CardRotationContent>>> rotationResult;

    public LotteryFragmentViewModel() {
        cardPackagesResult = Transformations.switchMap(cardPackagesRequest, v -> repository.getCardPackages());
        wishPoolResult = Transformations.switchMap(wishPoolRequest, packId -> repository.getWishPool(packId));
        rotationResult = Transformations.switchMap(rotationRequest, v -> repository.getRotationContents());
    }

    @Override
    public LotteryRepository createRepository() {
        // Supplies the repository that the switchMap lambdas call.
        return new LotteryRepository();
    }
}
