/*
 * Fetches prize records for one fixed status whenever it becomes active, running
 * ApiClient.getPrizeRecords on an AppExecutors thread and posting the result;
 * showPrizeRecordWithTabs creates one per status through switchMap.
 */
package com.my.app.ui.dialog;

import androidx.lifecycle.LiveData;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;

class PrizeRecordLiveData extends LiveData<ApiResult<AppCardListResult>> {

    private final Integer queryStatus;

    public PrizeRecordLiveData(Integer status) {
        super();
        queryStatus = status;
    }

    @Override
    public void onActive() {
        AppExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<AppCardListResult> result = ApiClient.getInstance().getPrizeRecords(queryStatus);
                postValue(result);
            }
        });
    }
}
