/*
 * Fetches sign-in data from ApiClient on a background executor and hands the result to observers
 * through LiveData.postValue.
 */
package com.my.app.ui.activity.signin;

import androidx.lifecycle.LiveData;

import com.my.app.bean.SigninData;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class SigninRepository extends BaseRepository {
    // 获取签到数据
    public LiveData<ApiResult<SigninData>> getSigninData() {
        // Each call returns a new LiveData that fetches off the main thread once it is observed.
        return new LiveData<ApiResult<SigninData>>() {
            @Override
            public void onActive() {
                // onActive runs whenever this LiveData goes from no active observers to one, so an
                // observer that comes back after being inactive starts another fetch.
                AppExecutors.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // postValue and not setValue, because this runs off the main thread.
                        postValue(ApiClient.getInstance().getSigninData());
                    }
                });
            }
        };
    }
}
