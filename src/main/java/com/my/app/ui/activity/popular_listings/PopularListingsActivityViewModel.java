/*
 * Turns each value posted to refreshTrigger into a fresh repository load, exposed as pageData.
 * When a new trigger arrives, switchMap drops the previous load's LiveData, so only the latest
 * load reaches observers.
 */
package com.my.app.ui.activity.popular_listings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.SinglePage;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

/**
 * 热门晒单页面 VM
 */
public class PopularListingsActivityViewModel extends BaseViewModel<PopularListingsRepository> {

    public MutableLiveData<Void> refreshTrigger;
    public LiveData<ApiResult<SinglePage>> pageData;

    public PopularListingsActivityViewModel() {
        refreshTrigger = new MutableLiveData<>();
        pageData = Transformations.switchMap(refreshTrigger, v -> loadListings(v));
    }

    @Override
    public PopularListingsRepository createRepository() {
        return new PopularListingsRepository();
    }


    /**
     * The trigger value is ignored; each call returns a new LiveData from the repository.
     */
    private LiveData loadListings(Void v) {
        return repository.getPopularListings();
    }

}
