package com.my.app.ui.fragment.home;

import androidx.lifecycle.LiveData;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.BaseRepository;

public class ItemRepository extends BaseRepository {
    /**
     * The first time the returned LiveData becomes active, it starts the request on its own thread;
     * becoming active again keeps that result. The result is posted back from that thread with
     * postValue.
     */
    public LiveData<ApiResult<AppCardListResult>> loadCards(final ItemFragmentViewModel.Params params){
        return new LiveData<ApiResult<AppCardListResult>>(){
            boolean started;

            @Override
            public void onActive() {
                if (started) {
                    return;
                }
                started = true;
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
