/*
 * Gives the activity two LiveData results, each built by switchMap from a Void trigger. Posting to
 * a trigger calls the repository for a new source LiveData, and the result then follows that
 * source. Every post loads again, so posting a trigger twice asks for the data twice.
 */
package com.my.app.ui.activity.mystery_shop;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class MysteryShopActivityViewModel extends BaseViewModel<MysteryShopRepository> {

    public LiveData<ApiResult<List<Adapter.Item>>> itemsLiveData;
    public MutableLiveData<Void> loadItemsTrigger = new MutableLiveData<>();

    public LiveData<ApiResult<RefreshBean>> refreshLiveData;
    public MutableLiveData<Void> loadRefreshTrigger = new MutableLiveData<>();

    public MysteryShopActivityViewModel() {
        // switchMap stops following the previous source when a new one arrives, so only the latest
        // load reaches observers.
        itemsLiveData = Transformations.switchMap(loadItemsTrigger, input -> loadItemsData(input));
        refreshLiveData = Transformations.switchMap(loadRefreshTrigger, input -> loadRefreshData(input));
    }

    private LiveData<ApiResult<RefreshBean>> loadRefreshData(Void input) {
        return repository.getRefreshData();
    }

    private LiveData<ApiResult<List<Adapter.Item>>> loadItemsData(Void input) {
        return repository.getItemsData();
    }

    @Override
    public MysteryShopRepository createRepository() {
        return new MysteryShopRepository();
    }
}
