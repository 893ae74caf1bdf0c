/*
 * Each value posted to refreshTrigger makes collectResult switch to a new card list LiveData from
 * the repository, dropping the previous source.
 */
package com.my.app.ui.activity.my_collect;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class MyCollectActivityViewModel extends BaseViewModel<MyCollectRepository> {
    public MutableLiveData<Void> refreshTrigger;
    public LiveData<ApiResult<AppCardListResult>> collectResult;

    public MyCollectActivityViewModel() {
        super();
        refreshTrigger = new MutableLiveData();
        // switchMap runs loadCards only while collectResult has an active observer.
        collectResult = Transformations.switchMap(refreshTrigger, v -> loadCards(v));
    }

    /**
     * The Void argument is ignored; every trigger fetches the full list.
     */
    private LiveData loadCards(Void cursor) {
        return
                repository
                        .fetchCards();
    }

    @Override
    public MyCollectRepository createRepository() {
        return new MyCollectRepository();
    }
}
