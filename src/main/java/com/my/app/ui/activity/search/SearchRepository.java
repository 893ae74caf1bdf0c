/*
 * Wraps the card search call in a LiveData that runs it on the AppExecutors pool once observed and
 * posts the ApiResult back.
 */
package com.my.app.ui.activity.search;

import androidx.lifecycle.LiveData;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class SearchRepository extends BaseRepository {
    public LiveData<ApiResult<AppCardListResult>> search(String keyword) {
        return new LiveData<ApiResult<AppCardListResult>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult<AppCardListResult> apiResult = ApiClient.getInstance().searchCards(keyword);
                        postValue(apiResult);
                    }
                });
            }
        };
    }
}
