/*
 * Supplies the three LiveData sources the view model switches to. The channel list is a fixed list
 * of three items, built and posted each time its LiveData becomes active. Submit and reward info
 * call ApiClient on the AppExecutors executor and post the result back. Submit runs once per
 * LiveData, guarded by a flag. Reward info has no guard and fetches again on every activation.
 */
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
            // Per instance, so each new submit LiveData from switchMap sends once; onActive runs
            // on the main thread, so the flag needs no locking.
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
                        // postValue hands the result to the main thread, where the activity's
                        // observer reads it.
                        postValue(result);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        };
    }

    public LiveData<ApiResult<RewardInfo>> loadRewardInfo(Integer rewardId) {
        // The fetch itself runs on the executor, in RewardInfoLiveData.
        return new RewardInfoLiveData(this, rewardId);
    }

    static class RewardInfoLiveData extends LiveData<ApiResult<RewardInfo>> {
        public final PrizeInformationRepository repository;
        public final Integer rewardId;
        public RewardInfoLiveData(PrizeInformationRepository repository, Integer rewardId) {
            this.repository = repository;
            this.rewardId = rewardId;
        }

        @Override
        public void onActive() {
            AppExecutors.getInstance().execute(new FetchRewardInfoTask(this));
        }

        @SuppressWarnings("unchecked")
        public static void deliverResult(RewardInfoLiveData liveData, Object obj) {
            liveData.postValue((ApiResult<RewardInfo>) obj);
        }
    }

    static class FetchRewardInfoTask implements Runnable {
        public final RewardInfoLiveData liveData;
        public FetchRewardInfoTask(RewardInfoLiveData liveData) { this.liveData = liveData; }

        @Override
        public void run() {
            // Blocking call, run on the executor thread; rewardId may be -1 when the intent had no
            // extra.
            ApiResult<RewardInfo> result = ApiClient.getInstance().fetchRewardInfo(liveData.rewardId);
            RewardInfoLiveData.deliverResult(liveData, result);
        }
    }
}
