/*
 * Builds a LiveData that loads the collected card list from the API on a background thread and
 * posts the result, error or not, to its observers.
 */
package com.my.app.ui.activity.my_collect;

import androidx.lifecycle.LiveData;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class MyCollectRepository extends BaseRepository {
    public LiveData<ApiResult<AppCardListResult>> fetchCards() {
        return
                new LiveData<ApiResult<AppCardListResult>>() {
                    @Override
                    public void onActive() {
                        AppExecutors
                                .getInstance()
                                .runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        ApiResult<AppCardListResult> res =
                                                ApiClient
                                                        .getInstance()
                                                        .getCollectedCards();

                                        // postValue is used because this runs off the main thread;
                                        // the value reaches observers on the main thread.
                                        postValue(res);
                                    }
                                });
                    }
                };
    }

}
