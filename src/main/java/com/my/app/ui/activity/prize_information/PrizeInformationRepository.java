package com.my.app.ui.activity.prize_information;

import androidx.lifecycle.LiveData;

import com.my.app.bean.RewardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class PrizeInformationRepository extends BaseRepository {
    public PrizeInformationRepository() {

    }

    /**
     * A fixed list with the first item preselected, so confirm works without a tap. A fresh list
     * is posted on every activation, which resets the user's choice when the screen becomes active
     * again.
     */
    public LiveData<ApiResult<List<Adapter.Item>>> loadChannelItems() {
        return new LiveData<ApiResult<List<Adapter.Item>>>() {
            @Override
            public void onActive() {
                List<Adapter.Item> items = new ArrayList<>();
                items.add(new Adapter.Item("微信区", true, 1));
                items.add(new Adapter.Item("QQ区", false, 2));
                items.add(new Adapter.Item("官方渠道", false, 3));
                postValue(new ApiResult<>(items));
            }
        };
    }

    /**
     * The submit runs off the main thread the first time this LiveData becomes active; a later
     * activation only gets the result again. If reading the fields or the call throws, nothing is
     * posted and the observer gets no result.
     */
    public LiveData<ApiResult<Boolean>> submitReward(JSONObject object) {
        return new LiveData<ApiResult<Boolean>>() {
            boolean sent;

            @Override
            public void onActive() {
                if (sent) {
                    return;
                }
                sent = true;
                AppExecutors.getInstance().execute(() -> {
                    try {
                        int rewardId = object.getInt("rewardId");
                        int sourceType = object.getInt("sourceType");
                        ApiResult<Boolean> result = ApiClient.getInstance().submitReward(rewardId, sourceType);
                        postValue(result);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<RewardInfo>> loadRewardInfo(Integer rewardId) {
        // The fetch itself runs on the executor, in PrizeInformationRepository$3.
        return new PrizeInformationRepository$3(this, rewardId);
    }
}
