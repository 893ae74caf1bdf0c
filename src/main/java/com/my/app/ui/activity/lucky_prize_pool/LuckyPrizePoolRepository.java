/*
 * Builds a LiveData that fetches turntable info through AppExecutors each time it gains an active
 * observer, then posts the ApiClient result.
 */
package com.my.app.ui.activity.lucky_prize_pool;

import androidx.lifecycle.LiveData;

import com.my.app.bean.TurntableInfo;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class LuckyPrizePoolRepository extends BaseRepository {

    public LiveData<ApiResult<TurntableInfo>> loadTurntableInfo(){
        return new LiveData<ApiResult<TurntableInfo>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        postValue(ApiClient.getInstance().getTurntableInfo());
                    }
                });
            }
        };
    }
}
