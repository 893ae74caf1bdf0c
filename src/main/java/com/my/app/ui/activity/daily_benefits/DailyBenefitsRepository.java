/*
 * Wraps the blocking welfare API call in a LiveData that runs it off the main thread.
 */
package com.my.app.ui.activity.daily_benefits;

import androidx.lifecycle.LiveData;

import com.my.app.bean.WelfareInfo;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class DailyBenefitsRepository extends BaseRepository {
    public LiveData<ApiResult<WelfareInfo>> fetchWelfare() {
        return new LiveData<ApiResult<WelfareInfo>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final ApiResult<WelfareInfo> result = ApiClient.getInstance().getWelfare();
                        // postValue is used, not setValue, because this runs on an executor
                        // thread.
                        postValue(result);
                    }
                });
            }
        };
    }
}
