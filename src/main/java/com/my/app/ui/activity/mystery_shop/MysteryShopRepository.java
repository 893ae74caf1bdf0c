package com.my.app.ui.activity.mystery_shop;

import androidx.lifecycle.LiveData;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseRepository;

public class MysteryShopRepository extends BaseRepository {

    /**
     * The items LiveData reads the JSON asset off the main thread whenever it becomes active.
     */
    public LiveData<ApiResult<List<Adapter.Item>>> getItemsData() {
        return new MysteryShopRepository$2(this);
    }

    public LiveData<ApiResult<RefreshBean>> getRefreshData() {
        return new LiveData<ApiResult<RefreshBean>>() {

            // onActive runs each time the LiveData gains an active observer, so the same fixed
            // values are posted again on every return.
            @Override
            public void onActive() {
                RefreshBean data = new RefreshBean();
                try {
                    data.remainingTimes = 1;
                    data.totalTimes = 5;
                    data.endTime = 1655456410000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postValue(new ApiResult<>(data));
            }

        };
    }

}
