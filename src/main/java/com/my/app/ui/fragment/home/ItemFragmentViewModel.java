/*
 * Turns each Params posted by the fragment into a repository load. switchMap moves resultLiveData
 * onto the LiveData returned for the newest Params, so a result from a request it has left is not
 * delivered.
 */
package com.my.app.ui.fragment.home;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class ItemFragmentViewModel extends BaseViewModel<ItemRepository> {

    /**
     * One page request; the fragment sets all three fields, which the repository reads as card
     * type, page number and page size.
     */
    public static class Params {
        public Integer cardTypeId;
        public Integer page;
        public Integer pageSize;
    }

    public MutableLiveData<Params> paramsLiveData;
    public LiveData<ApiResult<AppCardListResult>> resultLiveData;

    public ItemFragmentViewModel() {
        paramsLiveData = new MutableLiveData<>();
        resultLiveData=Transformations.switchMap(paramsLiveData, new Function<Params, LiveData<ApiResult<AppCardListResult>>>() {
            @Override
            public LiveData apply(Params input) {
                return fetchCards(input);
            }
        });
    }

    private LiveData fetchCards(Params params){
        return repository.loadCards(params);
    }

    @Override
    public ItemRepository createRepository() {
        return new ItemRepository();
    }
}
