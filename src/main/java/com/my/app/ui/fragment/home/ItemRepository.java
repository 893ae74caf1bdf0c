package com.my.app.ui.fragment.home;

import androidx.lifecycle.LiveData;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.BaseRepository;

public class ItemRepository extends BaseRepository {
    /**
     * Each time the returned LiveData becomes active, it starts a new request on its own thread.
     * The result is posted back from that thread with postValue.
     */
    public LiveData<ApiResult<AppCardListResult>> loadCards(final ItemFragmentViewModel.Params params){
        return new LiveData<ApiResult<AppCardListResult>>(){
            @Override
            public void onActive() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<AppCardListResult> result = ApiClient.getInstance().getAppCards(String.valueOf(params.cardTypeId),
                                params.page, params.pageSize);
                        postValue(result);
                    }
                }).start();
            }
        };
    }
}
