/*
 * Fetches the popular listings page off the main thread and exposes the result through a LiveData
 * that starts the request once it has an active observer.
 */
package com.my.app.ui.activity.popular_listings;

import androidx.lifecycle.LiveData;

import com.my.app.bean.SinglePage;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class PopularListingsRepository extends BaseRepository {
    // 获取热门晒单列表
    public LiveData<ApiResult<SinglePage>> getPopularListings() {
        return new LiveData<ApiResult<SinglePage>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        ApiResult<SinglePage> result = ApiClient.getInstance().getSinglePage();

                        // 设置结果到主线程
                        postValue(result);
                    }
                });
            }
        };
    }
}
