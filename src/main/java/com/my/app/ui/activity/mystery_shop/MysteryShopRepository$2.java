package com.my.app.ui.activity.mystery_shop;

import androidx.lifecycle.LiveData;

import java.util.List;

import unnamed.ApiResult;
import unnamed.AppExecutors;

/**
 * Items LiveData that starts a fresh asset read whenever it becomes active.
 */
class MysteryShopRepository$2 extends LiveData<ApiResult<List<Adapter.Item>>> {
    public final MysteryShopRepository repository;

    public MysteryShopRepository$2(MysteryShopRepository repository) {
        this.repository = repository;
    }

    /**
     * postValue is protected in LiveData, so the runnable posts through this helper.
     */
    public static void postItems(MysteryShopRepository$2 liveData, Object value) {
        liveData.postValue((ApiResult<List<Adapter.Item>>) value);
    }

    @Override
    public void onActive() {
        AppExecutors.getInstance().execute(new MysteryShopRepository$2$1(this));
    }
}
